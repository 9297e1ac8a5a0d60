/*
 * Dispatches every click on the order form to BuyFragment by view id. The two close ids finish the
 * activity, minus and plus step the quantity, the two mode tabs restyle each other and set the pay
 * mode, and the remaining ids hand off to fragment methods. The quantity is kept only in
 * quantityText, so each tap parses it back from the text.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.activity.ChargeFeeActivity;

/**
 * The order form's taps: close, one lot less or more (1 to 10), the coupon list, the pay mode,
 * top up, one of the three items, and the order itself.
 */
class OrderFormClickListener implements View.OnClickListener {
    /**
     * Upper bound on the lot count; the lower bound is 1 in the check below.
     */
    private static final int MAX_COUNT = 10;
    private final BuyFragment fragment;

    OrderFormClickListener(BuyFragment fragment, ImageView buyerImage) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyClose:
            case R.id.closeBuy:
                fragment.getActivity().finish();
                break;
            case R.id.minus:
            case R.id.plus:
                // Parsed from the text on each tap, so quantityText must always hold an integer.
                int count = Integer.parseInt(fragment.quantityText.getText().toString());
                count += v.getId() == R.id.plus ? 1 : -1;
                // Steps that leave the range are dropped: at 10, plus keeps 10 and does not call
                // updatePriceInfo; at 1, minus keeps 1.
                if (count >= 1 && count <= MAX_COUNT) {
                    fragment.quantityText.setText(String.valueOf(count));
                    fragment.updatePriceInfo();
                }
                break;
            case R.id.vouchers:
                fragment.openCouponList();
                break;
            case R.id.buy:
                fragment.submitOrder();
                break;
            case R.id.mode1:
            case R.id.mode2:
                // mode2 selects pay mode 1 and mode1 selects pay mode 0; both tabs are restyled so
                // that exactly one looks selected.
                boolean coupon = v.getId() == R.id.mode2;
                style(fragment.modeOneText, !coupon);
                style(fragment.modeTwoText, coupon);
                fragment.setPayMode(coupon ? 1 : 0);
                break;
            case R.id.refund:
                fragment.startActivity(new Intent(fragment.getActivity(), ChargeFeeActivity.class));
                break;
            // The three item rows map in order to indexes 0, 1 and 2.
            case R.id.layout_1:
                fragment.selectRow(0);
                break;
            case R.id.layout_2:
                fragment.selectRow(1);
                break;
            case R.id.layout_3:
                fragment.selectRow(2);
                break;
        }
    }

    private void style(TextView mode, boolean selected) {
        mode.setTextColor(selected ? fragment.selectedColor : fragment.defaultColor);
        if (selected) {
            mode.setBackgroundResource(fragment.selectedBackground);
        } else {
            // Resource id 0 removes the background.
            mode.setBackgroundResource(0);
        }
    }
}
