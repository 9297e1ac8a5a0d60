/*
 * Shows the signed-in user's open positions in a swipe-to-refresh list, and lets the user open a
 * position's detail screen or close it through a dialog. refreshData reads the session tokens to
 * choose between the login hint and the list, builds the product lookup from the cached home
 * config, and then calls loadPositions, which is the only place orderItems is replaced. Network
 * work runs only while the outer pager shows page 1 and the requesting flag is clear; the login
 * dialog's dismissal and each page change clear that flag. setViewPager must be called before the
 * view is created, because initViews registers a listener on that pager.
 */
package com.renvitec.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvitec.app.R;
import com.renvitec.app.model.OrderListResponse;
import com.renvitec.app.model.PositionItem;
import com.renvitec.app.activity.ChicangDetailActivity;
import com.renvitec.app.activity.MainActivity;
import com.renvitec.app.model.OrderItem;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;
import com.renvitec.app.view.LoginDialog;
import com.renvitec.app.view.PingcangDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Tab1Sub2Fragment extends BaseFragment {
    private FrameLayout contentContainer;
    private View emptyView;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    UserSession userSession;
    /**
     * Rows from the last successful position list request. It is null until the first success and
     * is emptied when the session has no token. The click listeners index into it with the row
     * view's tag.
     */
    List<OrderItem> orderItems;
    PositionAdapter adapter;
    ViewPager viewPager;
    Handler handler;
    /**
     * startPolling replaces this thread and stopPolling clears it. Hiding or stopping the fragment
     * stops it.
     */
    private PositionPollingThread pollingThread;
    private LoginDialog loginDialog;
    private PingcangDialog pingcangDialog;
    private View.OnClickListener loginClickListener;
    View.OnClickListener closeClickListener;
    View.OnClickListener positionClickListener;
    int selectedColor;
    int unselectedColor;
    boolean loaded = false;
    private AppInfo appInfo;
    /**
     * Set while a position list request is pending, so loadPositions skips new calls. It is
     * cleared on success, on failure, on any outer page change and when the login dialog is
     * dismissed.
     */
    boolean requesting = false;
    /**
     * Product entries taken from every product group in the cached home config. closeClickListener
     * looks up a row's product here to get the contract for the close dialog.
     */
    private List<PositionItem> positions;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_tab1_sub2, null );
        userSession = new UserSession( getActivity() );
        appInfo = new AppInfo( getActivity() );
        initViews( view );

        // The refresh is not forced, so a missing login shows the dialog and a full session shows
        // the spinner before loading.
        refreshData( false );

        return view;
    }

    private void initViews( View view )
    {
        positionClickListener = new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // The clicked view's tag must be the Integer row index into orderItems.
                int position = (Integer) v.getTag();
                openDetail( String.valueOf( orderItems.get( position ).id ) );
            }
        };
        loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                refreshData( false );
            }
        };
        closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // Closing needs the product's contract, which comes from the positions built from
                // the config. If the product id is not found, the tap does nothing.
                OrderItem item = orderItems.get( (Integer) v.getTag() );
                PositionItem position = findPosition( item.productId );
                if ( position != null ) {
                    showPingcangDialog( String.valueOf( item.id ), position.contract );
                }
            }
        };
        emptyView = view.findViewById( R.id.layout_login_hint );
        // Tapping the login hint runs the unforced refresh again, which reopens the login dialog
        // while a token is missing.
        emptyView.setOnClickListener( loginClickListener );
        contentContainer = (FrameLayout) view.findViewById( R.id.layout_position_container );
        refreshLayout = (SwipeRefreshLayout) view.findViewById( R.id.position_refresh_layout );
        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Calls loadPositions directly and skips the session checks in refreshData.
                // loadPositions still sends nothing without a token, while a request is pending,
                // or when page 1 is not shown.
                loadPositions( true );
            }
        } );
        selectedColor = getResources().getColor( R.color.text_golden );
        unselectedColor = getResources().getColor( R.color.text_gray );
        recyclerView = (RecyclerView) view.findViewById( R.id.recyclerview_position );
        recyclerView.setHasFixedSize( true );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( getActivity() );
        recyclerView.setLayoutManager( linearLayoutManager );
        adapter = new PositionAdapter( this );
        recyclerView.setAdapter( adapter );

        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
            {

            }

            @Override
            public void onPageSelected( int i )
            {
                // Page 1 of the outer pager is this list, and selecting it reloads the list
                // without forcing.
                if ( i == 1 ) {
                    loadPositions( false );
                }
                // This runs after the load call, so the flag is cleared on every page change,
                // whichever page is selected.
                requesting = false;
            }

            @Override
            public void onPageScrollStateChanged( int i )
            {

            }
        } );
        // Any message sent to this handler reloads the list on the thread that created it, subject
        // to the same checks in loadPositions.
        handler = new Handler() {
            @Override
            public void handleMessage( Message msg )
            {
                loadPositions( false );
            }
        };
    }

    private void startPolling()
    {
        // The old thread is interrupted before the field is replaced, so repeated calls from
        // onResume and onHiddenChanged leave only the newest thread referenced.
        if ( pollingThread != null ) {
            pollingThread.interrupt();
        }
        pollingThread = new PositionPollingThread( this );
        pollingThread.start();
    }

    private void stopPolling()
    {
        if ( pollingThread != null ) {
            pollingThread.interrupt();
            pollingThread = null;
        }
    }

    private void showLoginDialog()
    {
        // The dialog appears only while this page is current, so refreshes for a page in the
        // background show nothing.
        if ( viewPager.getCurrentItem() == 1 ) {
            // The dialog is created once and reused. Its dismiss listener clears requesting so
            // that the next load can start.
            if ( loginDialog == null ) {
                loginDialog = new LoginDialog( getActivity() );
                loginDialog.setFragment( Tab1Sub2Fragment.this );
                loginDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss( DialogInterface dialog )
                    {
                        requesting = false;
                    }
                } );
            }
            // 0: not logged in, 2: no trading account opened, 1: trading account not logged in
            if ( ( TextUtils.isEmpty( userSession.getToken() ) ) ) {
                loginDialog.setStatus( 0 );
            } else if ( TextUtils.isEmpty( userSession.getTradeToken() ) ) {
                // With a token but no trade token, the status depends on whether the account has
                // been opened.
                if ( !userSession.isAccountOpened() ) {
                    loginDialog.setStatus( 2 );
                } else {
                    loginDialog.setStatus( 1 );
                }
            }
            // Callers in this file reach this point only when one of the two tokens is empty, so a
            // status is always set. show is skipped when the dialog is already visible.
            if ( !loginDialog.isShowing() ) {
                loginDialog.show();
            }
        }
    }

    /**
     * Reuses one close dialog and sets its order id and contract before each show.
     */
    final void showPingcangDialog( String orderId, String contract )
    {
        if ( pingcangDialog == null ) {
            pingcangDialog = new PingcangDialog( getActivity() );
            pingcangDialog.setFragment( this );
        }
        pingcangDialog.setOrderId( orderId );
        pingcangDialog.setContract( contract );
        pingcangDialog.show();
    }

    /**
     * Sends a signed close request for one order, with the order id and contract JSON-encoded in
     * the p parameter. The progress indicator shown here is dismissed in both callbacks.
     */
    public void closePosition( String orderId, String contract )
    {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put( "token", userSession.getToken() );
        params.put( "trade_token", userSession.getTradeToken() );
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "orderId", orderId );
            jsonObject.put( "contract", contract );
        } catch ( JSONException e ) {
            // A put failure is only logged, and the request still goes out with whatever fields
            // were added.
            e.printStackTrace();
        }
        params.put( "p", jsonObject.toString() );
        // timestamp is the current time in milliseconds, written as decimal text.
        params.put( "timestamp", System.currentTimeMillis() + "" );
        // the signature covers all parameters put before it
        params.put( "sign", NumberFormatter.sign( params ) );
        ApiClient.getInstance().request( ClosePositionApi.class ).params( params ).enqueue( new Callback<String>() {
            @Override
            public void success( String body, Response response )
            {
                // A refused close shows the server's reason. The polling reloads the list.
                dismissProgress();
                try {
                    JSONObject reply = new JSONObject( body );
                    // Only code "1000" counts as accepted. Any other code shows the server
                    // message, including a missing code, which optString returns as an empty
                    // string.
                    if ( !"1000".equals( reply.optString( "code" ) ) ) {
                        showToast( reply.optString( "message" ) );
                    }
                } catch ( JSONException e ) {
                    // A body that is not JSON shows a generic data error.
                    showToast( "数据异常" );
                }
            }

            @Override
            public void failure( RetrofitError error )
            {
                dismissProgress();
                // A network or HTTP failure shows a generic retry message and leaves the list as
                // it was.
                showToast( "网络错误，请稍后再试" );
            }
        } );
    }

    /**
     * With force true, neither the login dialog nor the spinner is shown. findPosition relies on
     * this to rebuild positions quietly.
     */
    private void refreshData( boolean force )
    {
        if ( TextUtils.isEmpty( userSession.getToken() ) ) {
            // Without a token, the rows are dropped and the login hint replaces the list.
            if ( orderItems != null ) {
                orderItems.clear();
            }
            emptyView.setVisibility( View.VISIBLE );
            contentContainer.setVisibility( View.GONE );
            if ( !force ) {
                showLoginDialog();
            }
        } else {
            if ( TextUtils.isEmpty( userSession.getTradeToken() ) ) {
                emptyView.setVisibility( View.VISIBLE );
                contentContainer.setVisibility( View.GONE );
                if ( !force ) {
                    showLoginDialog();
                }
            } else {
                emptyView.setVisibility( View.GONE );
                contentContainer.setVisibility( View.VISIBLE );
                // The lookup is built only when it is null or empty and a home config is cached.
                // It is not rebuilt when the config changes later.
                if ( positions == null || positions.size() == 0 ) {
                    String homeConfig = appInfo.getHomeConfig();
                    if ( !TextUtils.isEmpty( homeConfig ) ) {
                        // Each product group's items are appended in order, so groups of 3 and 2
                        // items give five positions.
                        OrderListResponse positionsResponse = new OrderListResponse( homeConfig );
                        positions = new ArrayList<PositionItem>();
                        int size = positionsResponse.getProducts().size();
                        for ( int i = 0; i < size; i++ ) {
                            positions.addAll( positionsResponse.getProducts().get( i ).items );
                        }
                    }
                }
                // Loading starts only on page 1 with a full login. Refreshes for other pages only
                // update which view is visible.
                if ( viewPager.getCurrentItem() == 1 && userSession.isLoggedIn() ) {
                    if ( !force ) {
                        refreshLayout.post( new Runnable() {
                            @Override
                            public void run()
                            {
                                refreshLayout.setRefreshing( true );
                            }
                        } );
                    }
                    loadPositions( force );
                }
            }
        }
    }

    private void loadPositions( final boolean force )
    {
        // The request needs a token, no pending request and page 1; otherwise nothing is sent. The
        // trade token is sent as stored, even when it is empty.
        if ( !TextUtils.isEmpty( userSession.getToken() ) && !requesting && viewPager.getCurrentItem() == 1 ) {
            requesting = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put( "token", userSession.getToken() );
            params.put( "trade_token", userSession.getTradeToken() );
            params.put( "timestamp", System.currentTimeMillis() + "" );
            // sign is computed over the three entries above, so it must stay the last entry added.
            params.put( "sign", NumberFormatter.sign( params ) );

            ApiClient.getInstance().request( PositionListApi.class ).params( params ).enqueue( new Callback<List<OrderItem>>() {
                @Override
                public void success( List<OrderItem> items, Response response )
                {
                    refreshLayout.post( new Runnable() {
                        @Override
                        public void run()
                        {
                            refreshLayout.setRefreshing( false );
                        }
                    } );
                    // The new list replaces the old one by reference, and the adapter is told that
                    // everything changed.
                    orderItems = items;
                    loaded = true;
                    adapter.notifyDataSetChanged();
                    requesting = false;
                }

                @Override
                public void failure( RetrofitError e )
                {
                    // A failure keeps the previous rows; it only stops the spinner and clears the
                    // flag.
                    refreshLayout.setRefreshing( false );
                    requesting = false;
                }
            } );
        }
    }

    @Override
    public String getTitle()
    {
        return "仓库";
    }

    @Override
    public void onHiddenChanged( boolean hidden )
    {
        super.onHiddenChanged( hidden );
        if ( hidden ) {
            // Hiding stops polling. Showing restarts polling and runs an unforced refresh, which
            // may open the login dialog.
            stopPolling();
        } else {
            startPolling();
            refreshData( false );
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Polling stops with the fragment, and onResume restarts it only while the main activity
        // is on tab 0.
        stopPolling();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The cast requires a MainActivity host; tab 0 is the tab that holds this page.
        if ( ( (MainActivity) getActivity() ).getCurrentTab() == 0 ) {
            startPolling();
            refreshData( false );
        }
        // A stored trade token means no login is needed, so any login dialog left open is
        // dismissed.
        if ( !TextUtils.isEmpty( userSession.getTradeToken() ) ) {
            if ( loginDialog != null ) {
                loginDialog.dismiss();
            }
        }
    }

    /**
     * Must be called before onCreateView, because initViews, showLoginDialog, refreshData and
     * loadPositions all read this pager.
     */
    public void setViewPager( ViewPager viewPager )
    {
        this.viewPager = viewPager;
    }

    private void openDetail( String orderId )
    {
        Intent intent = new Intent( getActivity(), ChicangDetailActivity.class );
        // The order id is passed as a string under the extraOrderId extra.
        intent.putExtra( "extraOrderId", orderId );
        getActivity().startActivity( intent );
    }

    /**
     * Returns null when no position has the id, or when there is no cached config to find it in.
     */
    private PositionItem findPosition( int id )
    {
        if ( positions == null ) {
            // The config may have been cached after this page last built the positions.
            refreshData( true );
        }
        PositionItem position = null;
        // If the list is still null after the refresh, for example when no home config is cached,
        // the size is 0 and the result is null.
        int size = positions == null ? 0 : positions.size();
        for ( int i = 0; i < size; i++ ) {
            if ( positions.get( i ).id == id ) {
                position = positions.get( i );
                break;
            }
        }
        return position;
    }

}
