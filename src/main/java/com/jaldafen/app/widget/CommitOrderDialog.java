/*
 * Confirms a new order before it is placed. A full-width dialog anchored to the bottom of the
 * screen lists the name, direction, volume, price, profit and loss prices and money, plus the
 * expiry for a pending order. Its commit button calls a caller listener and then dismisses.
 * setOrderData stores every value and renders at once if onCreate has already run; otherwise
 * onCreate renders them. setBuyPrice updates the price line alone.
 */
package com.jaldafen.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.util.AppUtils;

public class CommitOrderDialog extends AlertDialog {
  private TextView commitButton;
  private View.OnClickListener confirmListener;
  private String name;
  private boolean isBuy;
  private String volume;
  private double buyPrice;
  private String profitPrice;
  private String lossPrice;
  private String money;
  private TextView nameView;
  private TextView directionView;
  private TextView volumeView;
  private TextView buyPriceView;
  private TextView profitPriceView;
  private TextView lossPriceView;
  private TextView moneyView;
  private boolean hasPendingOrder;
  private View expireLayout;
  private TextView expireView;
  private TextView openTextView;
  private String expireText;
  private String currency;
  private Activity activity;

  public CommitOrderDialog(Context context) {
    super(context);
    // The context must be an Activity; any other Context makes this cast throw ClassCastException.
    activity = (Activity) context;
    getWindow().setGravity(Gravity.BOTTOM);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_commit_order);
    commitButton = (TextView) findViewById(R.id.order_commit);
    commitButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (null != confirmListener) {
          confirmListener.onClick(v);
        }
        CommitOrderDialog.this.dismiss();
      }

    });
    nameView = (TextView) findViewById(R.id.dialog_name);
    directionView = (TextView) findViewById(R.id.dialog_direction);
    volumeView = (TextView) findViewById(R.id.dialog_volume);
    buyPriceView = (TextView) findViewById(R.id.dialog_buyPrice);
    profitPriceView = (TextView) findViewById(R.id.dialog_profit_price);
    lossPriceView = (TextView) findViewById(R.id.dialog_loss_price);
    moneyView = (TextView) findViewById(R.id.dialog_money);
    openTextView = (TextView) findViewById(R.id.order_open_text);
    expireLayout = findViewById(R.id.dialog_expire_layout);
    expireView = (TextView) findViewById(R.id.dialog_expire_tv);

    // A non-null name marks that setOrderData ran before the views existed, so the stored data is
    // rendered now.
    if (null != name) {
      updateViews();
    }
  }

  public void setOnConfirmListener(View.OnClickListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  public void setOrderData(String name, boolean isBuy, String volume, double buyPrice,
      String profitPrice, String lossPrice, String money, boolean hasPendingOrder, String currency,
      String expireText) {
    this.name = name;
    this.isBuy = isBuy;
    this.volume = volume;
    this.buyPrice = buyPrice;
    this.profitPrice = profitPrice;
    this.lossPrice = lossPrice;
    this.money = money;
    this.hasPendingOrder = hasPendingOrder;
    this.currency = currency;
    this.expireText = expireText;
    // nameView is assigned only in onCreate, so a null here defers rendering until then.
    if (null != nameView) {
      updateViews();
    }
  }

  @Override public void show() {
    super.show();
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(params);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  private void updateViews() {
    // name, direction, volume, buyPrice, profitPrice, lossPrice, money, expire
    nameView.setText(name);
    // The direction text is one of two fixed labels, chosen by isBuy.
    directionView.setText(isBuy ? "买涨" : "买跌");
    volumeView.setText(volume);
    buyPriceView.setText(AppUtils.formatPriceBySymbol(buyPrice, currency));
    profitPriceView.setText(profitPrice);
    lossPriceView.setText(lossPrice);
    // The '$' prefix is added here, so callers pass the bare amount.
    moneyView.setText("$" + money);
    // When there is no pending order the expiry row is GONE rather than invisible, so it takes no
    // space.
    expireLayout.setVisibility(hasPendingOrder ? View.VISIBLE : View.GONE);
    expireView.setText(expireText);
    // For a pending order, the price label is HTML with its first word coloured in one of two
    // fixed hex colours chosen by isBuy; otherwise it is a plain label.
    if (hasPendingOrder) {
      String color = isBuy ? "#e23335" : "#5bc56f";
      openTextView.setText(Html.fromHtml("<font color='" + color + "'>挂单</font>价格"));
    } else {
      openTextView.setText("开仓价格");
    }
    // The button background is also picked by isBuy.
    commitButton.setBackgroundResource(isBuy ? R.drawable.corner_red_bottom : R.drawable.corner_green_bottom);
  }

  /**
   * This requires onCreate to have run, because buyPriceView is found only there. It formats with
   * the currency from the last setOrderData call.
   */
  public void setBuyPrice(double buyPrice) {
    this.buyPrice = buyPrice;
    buyPriceView.setText(AppUtils.formatPriceBySymbol(buyPrice, currency));
  }
}
