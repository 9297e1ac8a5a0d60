package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.fragment.ChargeFragment;
import com.jaldafen.app.fragment.DepositFragment;
import com.jaldafen.app.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值 (ChargeFragment) and 提现 (DepositFragment) in a tab strip and pager; extraPage picks the
 * page shown first. ChargeFragment reads its own extras from this activity's intent.
 */
public class ChargeDepositActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_deposit);

        // The order of this list sets the tab order and what each extraPage value means.
        List<BaseFragment> pages = new ArrayList<>();
        pages.add(new ChargeFragment());
        pages.add(new DepositFragment());
        ViewPager pager = (ViewPager) findViewById(R.id.charge_deposit_pager);
        pager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pages));
        // 0 opens 充值 and 1 opens 提现. Without the extra, 充值 opens.
        pager.setCurrentItem(getIntent().getIntExtra("extraPage", 0));
        ((PagerSlidingTabStrip) findViewById(R.id.charge_deposit_tabs)).setViewPager(pager);
    }
}
