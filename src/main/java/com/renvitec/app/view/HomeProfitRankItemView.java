/*
 * Shows one row of a profit ranking. The inflated item layout holds the avatar, masked phone, name
 * and percent, while the rank number is painted straight onto the canvas over the children.
 * bindItem fills the child views, starts the avatar image load and stores the rank text that
 * dispatchDraw paints.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.model.ProfitRankItem;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeProfitRankItemView extends LeftTopBadgeFrameLayout {

	private String rankText;
	private Paint rankPaint;
	private int textX, textY;
	private ImageView avatarView;
	private TextView phoneView, nameView, percentView;

	public HomeProfitRankItemView(Context context) {
		this(context, null);
	}

	public HomeProfitRankItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeProfitRankItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		rankPaint = new Paint();
		rankPaint.setColor(Color.WHITE);
		rankPaint.setAntiAlias(true);
		rankPaint.setTextSize(getResources().getDimension(R.dimen.rank_text_size));
		rankPaint.setStyle(Paint.Style.FILL);

		// Rank text position and size come from dimension resources and are fixed for the view's
		// lifetime.
		textX = (int) getResources().getDimension(R.dimen.rank_text_x);
		textY = (int) getResources().getDimension(R.dimen.rank_text_y);

		setBackgroundResource(R.drawable.rank_item_bg);

		LayoutInflater.from(context).inflate(R.layout.item_profit_rank, this);

		avatarView = (ImageView) findViewById(R.id.profit_head);
		phoneView = (TextView) findViewById(R.id.profit_phone);
		nameView = (TextView) findViewById(R.id.profit_name);
		percentView = (TextView) findViewById(R.id.profit_percent);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// The rank is painted over the children and the badge after super.dispatchDraw; it stays
		// hidden until bindItem sets it.
		if (rankText != null) {
			canvas.drawText(rankText, textX, textY, rankPaint);
		}
	}

	public void bindItem(ProfitRankItem item, int rank) {
		this.rankText = "" + rank;

		// The shared image loader fills avatarView asynchronously from the item's URL.
		ImageLoader.getInstance().displayImage(item.avatarUrl, avatarView);
		String phone = item.phone;
		// Only an 11-character phone is masked, keeping the first 3 and last 4 characters:
		// 12345678901 shows as 123****8901. Any other length is shown whole.
		if (phone.length() == 11) {
			phoneView.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11));
		} else {
			phoneView.setText(phone);
		}

		nameView.setText(item.name);
		percentView.setText(item.percent + "%");

		// Redraw needed because the rank text is painted in dispatchDraw, not held by a child view.
		invalidate();

	}

}
