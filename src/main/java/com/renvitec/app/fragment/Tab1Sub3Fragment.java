/*
 * Shows the account page: the balance, shortcuts that open the coupon, charge fee and withdrawal
 * screens, and two inner pages for order history and the charge list, switched by a pair of tabs.
 * refresh checks the session tokens and switches between the login hint and the content. When the
 * outer pager is on page 2, it reloads the balance and asks both child pages to refresh. The child
 * pages call back into refresh through a shared callback. setOuterPager must be called before the
 * view is created, because initViews passes that pager to both children and listens on it.
 */
package com.renvitec.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.activity.ChargeFeeActivity;
import com.renvitec.app.activity.CouponActivity;
import com.renvitec.app.activity.MainActivity;
import com.jaldafen.app.activity.WebViewActivity;
import com.renvitec.app.adapter.Touzi51FragmentAdapter;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;
import com.renvitec.app.view.LoginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Tab1Sub3Fragment extends BaseFragment {
    private FrameLayout contentContainer;
    private View emptyView;
    UserSession userSession;
    ViewPager contentPager;
    ViewPager outerPager;
    TextView balanceView;
    private TextView firstTab;
    private TextView secondTab;
    private OrderHistoryFragment orderHistoryFragment;
    private ChargeListFragment chargeListFragment;
    private LoginDialog loginDialog;
    /**
     * Set back to -1 whenever refresh finds no token.
     */
    float scrollOffset = -1f;
    /**
     * One listener serves all five clickable views and dispatches on the view id.
     */
    private View.OnClickListener tabClickListener;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_tab1_sub3, null );
        userSession = new UserSession( getActivity() );
        initViews( view );
        refresh();
        return view;
    }

    private void initViews( View view )
    {
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                switch ( v.getId() ) {
                    case R.id.tv_open_coupons:
                        openCoupon();
                        break;
                    case R.id.tv_charge_fee:
                        openChargeFee();
                        break;
                    case R.id.tv_withdraw:
                        openWithdraw();
                        break;
                    case R.id.tv_first_tab:
                        // Tapping a tab moves the inner pager and recolors the tabs at once; the
                        // pager's page listener also recolors them.
                        contentPager.setCurrentItem( 0 );
                        selectTab( 0 );
                        break;
                    case R.id.tv_second_tab:
                        contentPager.setCurrentItem( 1 );
                        selectTab( 1 );
                        break;
                }
            }
        };
        firstTab = (TextView) view.findViewById( R.id.tv_first_tab );
        secondTab = (TextView) view.findViewById( R.id.tv_second_tab );
        firstTab.setOnClickListener( tabClickListener );
        secondTab.setOnClickListener( tabClickListener );
        view.findViewById( R.id.tv_open_coupons ).setOnClickListener( tabClickListener );
        view.findViewById( R.id.tv_charge_fee ).setOnClickListener( tabClickListener );
        balanceView = (TextView) view.findViewById( R.id.tv_balance_amount );
        emptyView = view.findViewById( R.id.layout_account_login );
        view.findViewById( R.id.tv_withdraw ).setOnClickListener( tabClickListener );
        contentContainer = (FrameLayout) view.findViewById( R.id.layout_account_container );
        contentPager = (ViewPager) view.findViewById( R.id.viewpager_content );
        List<BaseFragment> pagerFragments = new ArrayList<BaseFragment>();
        // Both child pages share this callback, so a callback from either one reloads the whole
        // account page, whatever the tag or object.
        FragmentCallback callback = new FragmentCallback() {
            @Override
            public void onFragmentCallback( Fragment fragment, String tag, Object obj )
            {
                refresh();
            }
        };
        orderHistoryFragment = new OrderHistoryFragment();
        orderHistoryFragment.setCallback( callback );
        // The children receive the outer pager, not contentPager.
        orderHistoryFragment.setViewPager( outerPager );
        chargeListFragment = new ChargeListFragment();
        chargeListFragment.setCallback( callback );
        chargeListFragment.setViewPager( outerPager );
        pagerFragments.add( orderHistoryFragment );
        pagerFragments.add( chargeListFragment );
        // Inner page 0 is order history and page 1 is the charge list, matching the tab indices
        // used in selectTab.
        contentPager.setAdapter( new Touzi51FragmentAdapter( getActivity().getSupportFragmentManager(), pagerFragments ) );
        contentPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
            {

            }

            @Override
            public void onPageSelected( int i )
            {
                // Keeps the tab colors in step when the user swipes between inner pages.
                selectTab( i );
            }

            @Override
            public void onPageScrollStateChanged( int i )
            {

            }
        } );
        outerPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
            {
            }

            @Override
            public void onPageSelected( int i )
            {
                // Outer page 2 is this account page, and selecting it runs refresh.
                if ( i == 2 ) {
                    refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged( int i )
            {
            }
        } );
    }

    @Override
    public void onHiddenChanged( boolean hidden )
    {
        super.onHiddenChanged( hidden );
        // Showing the fragment again runs refresh; hiding it does nothing.
        if ( !hidden ) {
            refresh();
        }
    }

    final void openCoupon()
    {
        Intent intent = new Intent( getActivity(), CouponActivity.class );
        getActivity().startActivity( intent );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes only while the main activity is on tab 0 and the outer pager is on this page.
        // The cast requires a MainActivity host.
        if ( ( (MainActivity) getActivity() ).getCurrentTab() == 0 && outerPager.getCurrentItem() == 2 ) {
            refresh();
        }
        // A stored trade token means no login is needed, so any login dialog left open is
        // dismissed.
        if ( !TextUtils.isEmpty( userSession.getTradeToken() ) ) {
            if ( loginDialog != null ) {
                loginDialog.dismiss();
            }
        }
    }

    final void refresh()
    {
        // With no token, the inner pager goes back to its first page before the content is hidden,
        // so order history is the page shown once the content returns.
        if ( TextUtils.isEmpty( userSession.getToken() ) ) {
            scrollOffset = -1f;
            emptyView.setVisibility( View.VISIBLE );
            contentPager.setCurrentItem( 0 );
            contentContainer.setVisibility( View.GONE );
            showLoginDialog();
        } else {
            // A token without a trade token gets the same hint, and showLoginDialog picks the
            // status from the session.
            if ( TextUtils.isEmpty( userSession.getTradeToken() ) ) {
                emptyView.setVisibility( View.VISIBLE );
                contentPager.setCurrentItem( 0 );
                contentContainer.setVisibility( View.GONE );
                showLoginDialog();
            } else {
                emptyView.setVisibility( View.GONE );
                contentContainer.setVisibility( View.VISIBLE );
                // Data loads only after a full login and while page 2 is showing. History is
                // refreshed with refresh and the charge list with refreshIfReady.
                if ( userSession.isLoggedIn() && outerPager.getCurrentItem() == 2 ) {
                    loadBalance();
                    orderHistoryFragment.refresh();
                    chargeListFragment.refreshIfReady();
                }
            }
        }
    }

    private void showLoginDialog()
    {
        // The dialog is shown only while this page is current. It is created once, and its dismiss
        // listener does nothing.
        if ( outerPager.getCurrentItem() == 2 ) {
            if ( loginDialog == null ) {
                loginDialog = new LoginDialog( getActivity() );
                loginDialog.setFragment( Tab1Sub3Fragment.this );
                loginDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss( DialogInterface dialog )
                    {
                    }
                } );
            }
            // 0: not logged in, 2: no trading account opened, 1: trading account not logged in
            if ( ( TextUtils.isEmpty( userSession.getToken() ) ) ) {
                loginDialog.setStatus( 0 );
            } else if ( TextUtils.isEmpty( userSession.getTradeToken() ) ) {
                if ( !userSession.isAccountOpened() ) {
                    loginDialog.setStatus( 2 );
                } else {
                    loginDialog.setStatus( 1 );
                }
            }
            // show is skipped when the dialog is already visible, so repeated refreshes don't
            // stack it.
            if ( !loginDialog.isShowing() ) {
                loginDialog.show();
            }
        }
    }

    @Override
    public String getTitle()
    {
        return "资金";
    }

    final void openChargeFee()
    {
        Intent intent = new Intent( getActivity(), ChargeFeeActivity.class );
        getActivity().startActivity( intent );
    }

    final void openWithdraw()
    {
        Intent intent = new Intent( getActivity(), WebViewActivity.class );
        // Withdrawal opens a fixed web page, with a fixed title, in the in-app browser screen.
        intent.putExtra( "webActivityUrl", "https://h5.broker.example/wp/outcome.html" );
        intent.putExtra( "webActivityTitle", "提现" );
        getActivity().startActivity( intent );
    }

    public void setOuterPager( ViewPager outerPager )
    {
        this.outerPager = outerPager;
    }

    /**
     * Index 0 highlights the first tab and any other value highlights the second. The highlighted
     * tab gets a transparent background (color 0) and the text_golden color; the other tab gets a
     * fixed tinted background and white text.
     */
    private void selectTab( int i )
    {
        if ( i == 0 ) {
            firstTab.setBackgroundColor( 0 );
            firstTab.setTextColor( getResources().getColor( R.color.text_golden ) );
            secondTab.setBackgroundColor( Color.parseColor( "#1f000000" ) );
            secondTab.setTextColor( getResources().getColor( R.color.text_white ) );
        } else {
            secondTab.setBackgroundColor( 0 );
            secondTab.setTextColor( getResources().getColor( R.color.text_golden ) );
            firstTab.setBackgroundColor( Color.parseColor( "#1f000000" ) );
            firstTab.setTextColor( getResources().getColor( R.color.text_white ) );
        }
    }

    private void loadBalance()
    {
        final String tradeToken = userSession.getTradeToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put( "token", userSession.getToken() );
        params.put( "trade_token", tradeToken );
        params.put( "timestamp", System.currentTimeMillis() + "" );
        // sign covers token, trade_token and timestamp, so it must be the last entry added.
        params.put( "sign", NumberFormatter.sign( params ) );

        ApiClient.getInstance().request( BalanceApi.class ).params( params ).enqueue( new Callback<String>() {
            @Override
            public void success( final String body, Response response )
            {
                try {
                    JSONObject jsonObject = new JSONObject( body );
                    String code = jsonObject.getString( "code" );
                    // Only code "1000" updates the text, and the data string is shown as given.
                    // Other codes, bad JSON and network failures leave the previous balance on
                    // screen.
                    if ( "1000".equals( code ) ) {
                        String data = jsonObject.getString( "data" );
                        balanceView.setText( data );
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure( RetrofitError e )
            {
            }
        } );
    }
}
