/*
 * Shows an order's ticket, open price, current price and profit in a dialog anchored to the bottom
 * of the screen and stretched to full width. Its commit button runs a caller-supplied listener and
 * then dismisses. Setters may be called before or after onCreate: values are kept in fields, and
 * the views are filled either at the end of onCreate or at once by the setter, depending on
 * whether the views exist yet. setPriceAndProfit refreshes only the price and profit part.
 */
package com.jaldafen.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.util.AppUtils;

public class CloseOrderDialog extends AlertDialog {
  private TextView commitButton;
  private View.OnClickListener confirmListener;
  private String ticket;
  private String openPrice;
  private String profit;
  private TextView ticketView;
  private TextView openPriceView;
  private TextView profitView;
  private String currency;
  private double currentPrice;
  private TextView currentPriceView;

  public CloseOrderDialog(Context context) {
    super(context);
    getWindow().setGravity(Gravity.BOTTOM);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_close_order);
    commitButton = (TextView) findViewById(R.id.order_commit);
    commitButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (null != confirmListener) {
          confirmListener.onClick(v);
        }
        // Dismissal follows the listener and happens even when no listener was set.
        CloseOrderDialog.this.dismiss();
      }

    });
    ticketView = (TextView) findViewById(R.id.dialog_ticket);
    openPriceView = (TextView) findViewById(R.id.dialog_open_price);
    currentPriceView = (TextView) findViewById(R.id.dialog_current_price);
    profitView = (TextView) findViewById(R.id.dialog_profit);

    // profit serves as the marker that data was set before creation; only then are the views
    // filled here.
    if (null != profit) {
      updateTexts();
    }
  }

  public void setOnConfirmListener(View.OnClickListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  public void setOrderData(String ticket, String openPrice, double currentPrice, String profit,
      String currency) {
    this.ticket = ticket;
    this.openPrice = openPrice;
    this.currentPrice = currentPrice;
    this.profit = profit;
    this.currency = currency;
    // ticketView is assigned only in onCreate, so a null here means the views cannot be filled yet
    // and onCreate will do it.
    if (null != ticketView) {
      updateTexts();
    }
  }

  @Override public void show() {
    super.show();
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // These attributes are set after super.show(), and they stretch the window to full width. The
    // transparent background leaves only the layout's own drawing visible.
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(params);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  private void updateTexts() {
    ticketView.setText(ticket);
    openPriceView.setText(openPrice);
    updateProfitStyle();
  }

  private void updateProfitStyle() {
    currentPriceView.setText(AppUtils.formatPriceBySymbol(currentPrice, currency));
    profitView.setText(profit);
    // profit must parse as a number once every '$' is removed, or parseDouble throws
    // NumberFormatException. For example, "$-12.5" gives -12.5 and takes the second branch, while
    // zero takes the first.
    double value = Double.parseDouble(profit.replace("$", ""));
    if (value >= 0) {
      profitView.setTextColor(getContext().getResources().getColor(R.color.tab_seleted));
      commitButton.setBackgroundResource(R.drawable.corner_red_bottom);
    } else if (value < 0) {
      profitView.setTextColor(getContext().getResources().getColor(R.color.green));
      commitButton.setBackgroundResource(R.drawable.corner_green_bottom);
    }
  }

  public void setPriceAndProfit(double currentPrice, String profit) {
    this.currentPrice = currentPrice;
    this.profit = profit;
    // This uses the same created check as setOrderData, and only the price and profit views are
    // touched.
    if (null != ticketView) {
      updateProfitStyle();
    }
  }
}
