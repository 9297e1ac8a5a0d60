/*
 * Shows a paged list of trading masters sorted by the criterion chosen through setSortType, which
 * must be called before the view is created. onCreateView binds the views and asks for the first
 * page; each reply from onResponse is appended to entities, or replaces them after a refresh, and
 * the RecyclerView adapter redraws. When the footer row is bound, the next page is requested, so
 * scrolling drives paging. The loading, page, allLoaded and reloadPending fields are shared by
 * loadList, refresh, onResponse and the adapter, and they keep at most one request in flight.
 */
package com.jaldafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.activity.MasterDetailActivity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.ImageLoader;
import com.jaldafen.app.entity.MasterEntity;
import com.jaldafen.app.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟单社区 按排序类型的高手列表
 */
public class MasterFragment extends BaseFragment {

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;

	private RecyclerView.Adapter adapter;
	private List<MasterEntity> entities;
	private View.OnClickListener itemClickListener;

	/**
	 * True while a request is in flight; loadList returns early while it is set, so repeated
	 * footer binds never send a second request.
	 */
	private boolean loading = false;
	private boolean allLoaded = false;
	/**
	 * Index of the last page received, or -1 when none has been received for the current list; it
	 * drives both the request offset and whether the next reply clears the list.
	 */
	private int page = -1;
	private boolean reloadPending = false;

	/**
	 * Chosen before the view is created; getSortKey and getTitle both map 1, 2 and 3 and fall back
	 * for any other value, including the default 0.
	 */
	private int sortType = 0;// 收益1，稳健2，常胜3

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master, null);

		bindViews(view);

		// Queued on the view's message queue, so the spinner is switched on after the layout has
		// been attached rather than inside onCreateView.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});

		loadList();

		return view;
	}

	private void bindViews(View view) {
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.master_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		recyclerView = (RecyclerView) view.findViewById(R.id.master_recycler);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);

		// The adapter and the item click listener are created here, before setAdapter, because
		// ItemViewHolder reads itemClickListener in its constructor.
		initAdapter();
		recyclerView.setAdapter(adapter);
	}

	public void refresh() {
		// Resetting to -1 makes the next response clear the old entries instead of appending to
		// them. A request still out was sent for the old list, so its reply is dropped and the first
		// page is asked for once it is in.
		page = -1;
		allLoaded = false;
		reloadPending = loading;
		swipeRefreshLayout.setRefreshing(true);
		loadList();
	}

	/** 加载列表 */
	private void loadList() {
		if (loading) {
			return;
		}
		loading = true;

		Map<String, String> params = new HashMap<String, String>();
		// The page size is fixed at 10, so page -1 gives offset 0, and after the first reply (page
		// 0) the next request asks from offset 10.
		int offset = (page + 1) * 10;
		params.put("limit", "10");
		params.put("offset", offset + "");
		params.put("master_type", "0");
		params.put("sort_by", getSortKey());

		ApiClient.request("api/third/master/list", params, 1, this);
	}

	private String getSortKey() {
		if (sortType == 1) {
			return "thirty_profit_rate";
		} else if (sortType == 2) {
			return "thirty_max_retract";
		} else if (sortType == 3) {
			return "thirty_win_rate";
		} else {
			// Any sort type other than 1, 2 or 3 sends an empty sort_by value.
			return "";
		}
	}

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		super.onResponse(response, requestCode);
		swipeRefreshLayout.setRefreshing(false);
		loading = false;

		// A refresh came in while the previous request ran, so this reply belongs to the old list
		// and is dropped; refresh then sets reloadPending from loading, which is now false, so
		// exactly one first-page request follows.
		if (reloadPending) {
			refresh();
		} else if (response.isFailed()) {// 出错
			showToast(response.getMessage());
		} else {
			try {
				if (entities == null) {
					entities = new ArrayList<MasterEntity>();
				}
				// The first reply after a refresh replaces the list, and later replies append to
				// it.
				if (page == -1) {
					entities.clear();
				}
				page++;

				JSONObject data = response.getData().optJSONObject("data");
				// A missing record_count reads as 0, which makes any list count as fully loaded
				// and stops further paging.
				int recordCount = data.optInt("record_count", 0);// 总记录数
				JSONArray array = data.optJSONArray("records");
				if (array != null) {
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						MasterEntity entity = new MasterEntity(obj);
						entities.add(entity);
					}
				}

				if (entities.size() >= recordCount) {
					allLoaded = true;
				} else {
					allLoaded = false;
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initAdapter() {
		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the master's user code, set in ItemViewHolder.bind.
				String userCode = v.getTag().toString();
				Intent i = new Intent(getActivity(), MasterDetailActivity.class);
				i.putExtra("extraUserCode", userCode);
				startActivity(i);
			}
		};

		adapter = new RecyclerView.Adapter() {

			private LayoutInflater inflater;

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				if (inflater == null) {
					inflater = LayoutInflater.from(getActivity());
				}

				RecyclerView.ViewHolder holder;
				// Type 1 is the footer that shows either the loading spinner or the all-loaded
				// text.
				if (viewType == 1) {// footer
					View view = inflater.inflate(R.layout.list_end, parent, false);
					holder = new EndViewHolder(view);
				} else {
					View view = inflater.inflate(R.layout.item_master_rank, parent, false);
					holder = new ItemViewHolder(view);
				}
				return holder;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				if (holder instanceof ItemViewHolder) {
					((ItemViewHolder) holder).bind(position);
				} else if (holder instanceof EndViewHolder) {
					EndViewHolder evh = (EndViewHolder) holder;
					if (allLoaded) {
						evh.progress.stop();
						evh.bottomLayout.setVisibility(View.GONE);
						evh.allLoadedText.setVisibility(View.VISIBLE);
					} else {
						evh.progress.start();
						evh.bottomLayout.setVisibility(View.VISIBLE);
						evh.allLoadedText.setVisibility(View.GONE);
					}

					// Binding the footer at the last position is the only trigger for the next
					// page; the loading guard in loadList absorbs repeated binds.
					if (position == getItemCount() - 1) {// 最后一项
						if (!allLoaded) {
							loadList();
						}
					}
				}
			}

			@Override
			public int getItemViewType(int position) {
				// The footer sits at position entities.size() and exists only once there are six
				// or more entries; every other position is an item row.
				if (entities.size() >= 6) {
					if (position == entities.size()) {
						return 1;
					} else {
						return 2;
					}
				} else {
					return 2;
				}
			}

			@Override
			public int getItemCount() {
				// For example, 4 entries give 4 rows and no footer, so no further page is
				// requested from scrolling; 10 entries give 11 rows, with the footer at position
				// 10.
				if (entities == null || entities.size() == 0) {
					return 0;
				} else {
					return entities.size() < 6 ? entities.size() : (entities.size() + 1);
				}
			}
		};
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	@Override
	public String getTitle() {
		// Sort types without their own label use the base fragment's title.
		if (sortType == 1) {
			return "收益";
		} else if (sortType == 2) {
			return "稳健";
		} else if (sortType == 3) {
			return "常胜";
		} else {
			return super.getTitle();
		}
	}

	class EndViewHolder extends RecyclerView.ViewHolder {
		TextView endInfoText;
		View bottomLayout;
		TextView allLoadedText;
		ProgressImageView progress;

		public EndViewHolder(View view) {
			super(view);
			endInfoText = (TextView) view.findViewById(R.id.end_info_tv);
			bottomLayout = view.findViewById(R.id.end_bottom_layout);
			allLoadedText = (TextView) view.findViewById(R.id.end_all_loaded_tv);
			progress = (ProgressImageView) view.findViewById(R.id.end_progress);
		}
	}

	/** 每一项 */
	class ItemViewHolder extends RecyclerView.ViewHolder {

		private final TextView nameText;
		private final TextView profitRateText;
		private final TextView copyCountText;
		private final ImageView headImage;

		private final TextView maxRetractText;
		private final TextView winRateText;

		public ItemViewHolder(View view) {
			super(view);
			view.setOnClickListener(itemClickListener);

			nameText = (TextView) view.findViewById(R.id.master_name);
			profitRateText = (TextView) view.findViewById(R.id.master_profit_rate);
			copyCountText = (TextView) view.findViewById(R.id.master_copy_count);
			headImage = (ImageView) view.findViewById(R.id.master_head);

			maxRetractText = (TextView) view.findViewById(R.id.master_max_retract);
			winRateText = (TextView) view.findViewById(R.id.master_win_rate);
		}

		public void bind(int position) {
			MasterEntity entity = entities.get(position);
			nameText.setText(entity.getUserName());
			profitRateText.setText(AppUtils.formatPriceTwoDecimals(entity.getProfitRate()) + "%");
			copyCountText.setText(entity.getHistoryCopyCount() + "");

			itemView.setTag(entity.getUserCode());
			// The avatar address is built from the user code with an 80-size suffix.
			String url = "https://www.trading-site.example/avatar/" + entity.getUserCode() + "_80.jpg";
			ImageLoader.loadWithId(url, headImage, 0L);

			maxRetractText.setText(entity.getMaxRetract() + "");
			winRateText.setText(entity.getThirtyWinRate() + "%");
		}
	}
}
