/*
 * Shows one master's active or past trades in pages of 10, depending on orderType, for the user
 * code given through setUserCode; both setters must run before the view is created. loadOrders
 * picks the endpoint and offset, onResponse appends or replaces orders, and the adapter shows a
 * single empty-state row, order rows, or a footer that requests the next page when bound. The
 * loading, page, allLoaded and reloadPending fields keep only one request in flight and let a
 * pull-to-refresh discard a reply that is already under way. Tapping an order opens its detail
 * screen with the symbol, its Chinese name and the ticket.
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
import com.jaldafen.app.activity.OrderDetailActivity;
import com.jaldafen.app.adapter.DividerDecoration;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.entity.HistoryOrderEntity;
import com.jaldafen.app.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大神中心-当前交易/历史交易
 */
public class MasterOrderFragment extends BaseFragment {

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;

	private RecyclerView.Adapter adapter;
	private List<HistoryOrderEntity> orders;

	private View.OnClickListener itemClickListener;

	/**
	 * Read when the request URL is built, when the title is given and in each OrderViewHolder
	 * constructor, so changing it after rows exist would leave their close-price heading
	 * unchanged.
	 */
	private int orderType = 0;// 当前0 历史1

	private boolean allLoaded = false;
	/**
	 * Index of the last page received, or -1 when none has been received; loadOrders derives the
	 * offset from it and onResponse clears the list when it is -1.
	 */
	private int page = -1;
	/**
	 * Set by loadOrders and cleared by each reply with request code 1; while it is set, further
	 * loadOrders calls do nothing.
	 */
	private boolean loading = false;
	private boolean reloadPending = false;

	private String userCode;

	/**
	 * Text colours for positive, negative and zero profit, read from resources in bindViews before
	 * any row is bound.
	 */
	private int profitUpColor;
	private int profitDownColor;
	private int flatColor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_order, null);

		bindViews(view);

		// The first page is requested without switching on the refresh spinner.
		loadOrders();

		return view;
	}

	private void bindViews(View view) {
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.master_order_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting page makes the next response clear old orders. A page request still
				// running was sent for the old list: its reply is dropped and the first page is
				// asked for once it is in.
				page = -1;
				allLoaded = false;
				reloadPending = loading;
				loadOrders();
			}
		});

		recyclerView = (RecyclerView) view.findViewById(R.id.master_order_recycler);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);
		recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));

		profitUpColor = getResources().getColor(R.color.tab_seleted);
		profitDownColor = getResources().getColor(R.color.green);
		flatColor = getResources().getColor(R.color.color3);

		initAdapter();
		recyclerView.setAdapter(adapter);
	}

	private void loadOrders() {
		if (loading) {
			return;
		}
		loading = true;

		String url = "";
		// Type 0 asks for open trades; any other value asks for closed ones.
		if (orderType == 0) {// 当前
			url = "api/third/master/active/trades";
		} else {// 历史
			url = "api/third/master/past/trades";
		}

		Map<String, String> params = new HashMap<String, String>();
		// The offset counts whole pages of 10: page -1 gives 0, page 0 gives 10, page 1 gives 20.
		int offset = (page + 1) * 10;
		params.put("limit", "10");
		params.put("offset", offset + "");
		params.put("user_code", userCode);

		ApiClient.request(url, params, 1, this);
	}

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		super.onResponse(response, requestCode);
		// Only replies tagged with request code 1, the code loadOrders uses, change the list
		// state.
		if (requestCode == 1) {
			loading = false;
			swipeRefreshLayout.setRefreshing(false);

			// A refresh arrived while the old request ran; that reply is dropped and the first
			// page is asked for again, with the spinner shown, because page is already -1.
			if (reloadPending) {
				reloadPending = false;
				swipeRefreshLayout.setRefreshing(true);
				loadOrders();
			} else if (response.isFailed()) {// 出错
				showToast(response.getMessage());
			} else {
				try {
					if (orders == null) {
						orders = new ArrayList<HistoryOrderEntity>();
					}
					// A -1 page marks the first reply after a start or refresh, so old orders are
					// cleared instead of kept.
					if (page == -1) {
						orders.clear();
					}
					page++;

					JSONObject data = response.getData().optJSONObject("data");
					// With record_count missing, optInt gives 0 and the list counts as fully
					// loaded.
					int recordCount = data.optInt("record_count");
					int pageCount = data.optInt("page_count");

					JSONArray array = data.optJSONArray("records");
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						HistoryOrderEntity order = new HistoryOrderEntity(obj);
						orders.add(order);
					}
					// Paging stops once the number of rows held reaches the server's total; for
					// example, 20 of 23 keeps the footer spinning, and 23 of 23 shows the
					// all-loaded text.
					if (orders.size() >= recordCount) {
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
	}

	private void initAdapter() {
		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the HistoryOrderEntity stored by OrderViewHolder.bind, so only order
				// rows carry this listener.
				HistoryOrderEntity order = (HistoryOrderEntity) v.getTag();
				Intent i = new Intent(getActivity(), OrderDetailActivity.class);
				i.putExtra("extraSymbol", order.getSymbol());
				i.putExtra("extraSymbolCh", order.getSymbolCn());
				i.putExtra("extraTicket", order.getTicket() + "");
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

				RecyclerView.ViewHolder holder = null;
				// View types: 1 is the empty-state row, 2 is the footer and 3 is an order row, as
				// returned by getItemViewType.
				if (viewType == 2) {// footer
					View view = inflater.inflate(R.layout.list_end, parent, false);
					holder = new EndViewHolder(view);
				} else if (viewType == 1) {// 当前无订单/历史无订单
					View view = inflater.inflate(R.layout.order_empty, parent, false);
					holder = new EmptyViewHolder(view);
				} else if (viewType == 3) {// 当前订单/历史订单
					View view = inflater.inflate(R.layout.order_item, parent, false);
					holder = new OrderViewHolder(view);
				}
				return holder;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				if (holder instanceof OrderViewHolder) {
					((OrderViewHolder) holder).bind(position);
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

					// Binding the footer as the last row is what requests the next page;
					// loadOrders ignores the call while a request is still out.
					if (position == getItemCount() - 1) {// 最后一项
						if (!allLoaded) {
							loadOrders();
						}
					}
				}
			}

			@Override
			public int getItemViewType(int position) {
				// An empty list renders one placeholder row, matching the count of 1 from
				// getItemCount.
				if (orders.size() == 0) {
					return 1;
				}

				// The footer appears only once seven or more orders are held, at position
				// orders.size(); for example, 10 orders give rows 0 to 9 plus the footer at 10.
				if (orders.size() >= 7) {
					if (position == orders.size()) {
						return 2;
					} else {
						return 3;
					}
				}

				return 3;
			}

			@Override
			public int getItemCount() {
				// Before the first reply there are no rows at all, not even the empty-state row.
				if (orders == null) {
					return 0;
				}

				if (orders.size() == 0) {
					return 1;
				}

				// Fewer than seven orders show no footer, so no later page is requested by
				// scrolling.
				return orders.size() < 7 ? orders.size() : (orders.size() + 1);
			}
		};
	}

	/** 当前无订单 历史无订单 */
	class EmptyViewHolder extends RecyclerView.ViewHolder {

		ImageView emptyImage;
		TextView emptyText;

		public EmptyViewHolder(View view) {
			super(view);

			emptyImage = (ImageView) view.findViewById(R.id.order_empty_iv);
			emptyText = (TextView) view.findViewById(R.id.order_empty_tv);

			emptyImage.setImageResource(R.drawable.empty_list);
			emptyText.setText("暂无订单");
		}
	}

	/** 当前订单 历史订单 */
	class OrderViewHolder extends RecyclerView.ViewHolder {

		private TextView nameCnText;
		private TextView nameEnText;
		private TextView directionText;
		private TextView pendingFlagText;
		private TextView openPriceText;
		private TextView currentPriceText;
		private TextView profitText;
		private TextView positionTimeText;

		public OrderViewHolder(View view) {
			super(view);
			view.setClickable(true);
			// The click listener reads the order from the row tag set in bind.
			view.setOnClickListener(itemClickListener);
			nameCnText = (TextView) view.findViewById(R.id.order_name_cn);
			nameEnText = (TextView) view.findViewById(R.id.order_name_en);
			directionText = (TextView) view.findViewById(R.id.order_direction);
			pendingFlagText = (TextView) view.findViewById(R.id.order_pending_flag);
			openPriceText = (TextView) view.findViewById(R.id.order_open_price);
			currentPriceText = (TextView) view.findViewById(R.id.order_current_price);// 当是历史订单的时候为平仓价
			profitText = (TextView) view.findViewById(R.id.order_profit_moeny);

			TextView closeTitleText = (TextView) view.findViewById(R.id.order_title_close_tv);
			// Closed trades label the second price column as the close price; open trades keep the
			// layout's heading.
			if (orderType == 1) {// 历史
				closeTitleText.setText("平仓价");
			}
			positionTimeText = (TextView) view.findViewById(R.id.order_title_profit);
		}

		public void bind(int position) {
			HistoryOrderEntity order = orders.get(position);
			itemView.setTag(order);

			nameCnText.setText(order.getSymbolCn());
			nameEnText.setText(order.getSymbol());

			// Pending orders colour the direction badge by command: 2 and 4 use red, 3 and 5 use
			// green, and other commands get no new background here.
			if (order.isPendingOrder()) {// 是挂单
				pendingFlagText.setVisibility(View.VISIBLE);
				if (order.getCmd() == 2) {
					directionText.setBackgroundResource(R.drawable.corner_red2);
				} else if (order.getCmd() == 3) {
					directionText.setBackgroundResource(R.drawable.corner_green2);
				} else if (order.getCmd() == 4) {
					directionText.setBackgroundResource(R.drawable.corner_red2);
				} else if (order.getCmd() == 5) {
					directionText.setBackgroundResource(R.drawable.corner_green2);
				}
			} else {
				pendingFlagText.setVisibility(View.GONE);
				// For market orders, command 0 gets red and every other command gets green.
				int bg = order.getCmd() == 0 ? R.drawable.corner_red2 : R.drawable.corner_green2;
				directionText.setBackgroundResource(bg);
			}

			directionText.setText(order.getCmdName());
			openPriceText.setText(order.getOpenPrice());
			currentPriceText.setText(order.getClosePrice());
			positionTimeText.setText(formatDuration(order.getPositionTime()));
			// The profit arrives as a string; a value that Double.parseDouble cannot read throws,
			// and nothing in bind catches it.
			setProfitText(profitText, Double.parseDouble(order.getProfit()));
		}

		/**
		 * The sign is written by hand and the magnitude is formatted: -3.2 is negated to 3.2 and
		 * shown after "-$" in the down colour, while exactly 0 shows "$0.00" in the flat colour.
		 */
		private void setProfitText(TextView textView, double profit) {
			if (profit > 0) {
				textView.setTextColor(profitUpColor);
				textView.setText("+$" + AppUtils.formatPriceTwoDecimals(profit));
			} else if (profit < 0) {
				textView.setTextColor(profitDownColor);
				textView.setText("-$" + AppUtils.formatPriceTwoDecimals(-profit));
			} else {
				textView.setTextColor(flatColor);
				textView.setText("$0.00");
			}
		}
	}

	/** 格式化持仓时长 */
	private String formatDuration(long positionTime) {
		int minutes;
		int hours;
		int days;

		// The value is treated as seconds; for example, 93784 gives 1 day, 26 % 24 = 2 hours and
		// 184 / 60 = 3 minutes, so the result is "1天2小时3分".
		minutes = (int) (positionTime % (60 * 60)) / 60;
		hours = (int) (positionTime / (60 * 60)) % 24;
		days = (int) (positionTime / (24 * 60 * 60));

		// Zero parts are skipped and leftover seconds are dropped, so any value under 60 returns
		// an empty string.
		String time = "";
		if (days > 0) {
			time += days + "天";
		}
		if (hours > 0) {
			time += hours + "小时";
		}
		if (minutes > 0) {
			time += minutes + "分";
		}

		return time;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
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

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	@Override
	public String getTitle() {
		return orderType == 0 ? "当前交易" : "历史交易";
	}
}
