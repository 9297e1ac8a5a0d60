/*
 * Builds the quotes page: a banner carousel, an icon dock and a news card filled from cached
 * config, plus two product pages fed by a polled quote list. onCreateView first hides every direct
 * child of the root except the quote section. It then wires the views, loads banners from the home
 * config, starts polling and fetches quotes with a progress indicator. Each quote result replaces
 * the contents of the shared productItems list and is bound to the first product page with index 0
 * and the second with index 1. Hiding or stopping the fragment stops polling; showing it, or
 * resuming while on tab 1, restarts polling and loads quotes once.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvitec.app.R;
import com.renvitec.app.activity.MainActivity;
import com.renvitec.app.activity.WebViewActivity;
import com.renvitec.app.adapter.Touzi51FragmentAdapter;
import com.renvitec.app.model.ProductItem;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.AppInfo;
import com.jaldafen.app.widget.CirclePageIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Tab2Fragment extends BaseFragment {
    private ViewPager bannerPager;
    private ViewPager productPager;
    private CirclePageIndicatorView bannerIndicator;
    private CirclePageIndicatorView productIndicator;
    /**
     * ImageViews built by loadBanners. The banner adapter pages directly over this list, so the
     * list should change only just before notifyDataSetChanged.
     */
    List<ImageView> bannerViews = new ArrayList<ImageView>();
    private PagerAdapter bannerAdapter;
    Tab2ProductItemFragment firstProductFragment;
    Tab2ProductItemFragment secondProductFragment;
    /**
     * The same list instance is passed to both product pages on every update; its contents are
     * replaced, not the reference.
     */
    List<ProductItem> productItems = new ArrayList<ProductItem>();
    /**
     * Four icon slots, filled in order from the quote_icons config.
     */
    private int[] iconIds = new int[]{R.id.layout_icon_hangqing1, R.id.layout_icon_hangqing2, R.id.layout_icon_hangqing3, R.id.layout_icon_hangqing4, };
    /**
     * True while a quote request is pending; loadQuotes skips calls until success or failure
     * clears it.
     */
    boolean requested = false;
    private QuotePollingThread pollingThread;
    Handler handler;
    private AppInfo appInfo;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_tab2, null );
        // The layout is the program's watch-list too: here only this version's part of it shows.
        ViewGroup root = (ViewGroup) view;
        for ( int i = 0; i < root.getChildCount(); i++ ) {
            root.getChildAt( i ).setVisibility( root.getChildAt( i ).getId() == R.id.layout_hangqing ? View.VISIBLE : View.GONE );
        }
        appInfo = new AppInfo( getActivity() );
        initViews( view );
        loadBanners();
        startPolling();
        loadQuotes( true );
        return view;
    }

    private void initViews( View view )
    {
        // Any message sent here loads quotes without a progress indicator, subject to the
        // requested flag.
        handler = new Handler() {
            @Override
            public void handleMessage( Message msg )
            {
                loadQuotes( false );
            }
        };
        // banner
        bannerPager = (ViewPager) view.findViewById( R.id.viewpager_hangqing_banner );
        bannerIndicator = (CirclePageIndicatorView) view.findViewById( R.id.banner_indicator );
        // Each page is the banner ImageView itself, added to and removed from the container by
        // position.
        bannerAdapter = new PagerAdapter() {
            @Override
            public int getCount()
            {
                return bannerViews.size();
            }

            @Override
            public boolean isViewFromObject( View view, Object object )
            {
                return view == object;
            }

            @Override
            public void destroyItem( ViewGroup container, int position, Object object )
            {
                container.removeView( bannerViews.get( position ) );
            }

            @Override
            public Object instantiateItem( ViewGroup container, int position )
            {
                container.addView( bannerViews.get( position ) );
                return bannerViews.get( position );
            }
        };
        bannerPager.setAdapter( bannerAdapter );
        bannerIndicator.setViewPager( bannerPager );
        // product
        productPager = (ViewPager) view.findViewById( R.id.viewpager_product );
        productIndicator = (CirclePageIndicatorView) view.findViewById( R.id.product_indicator );
        productIndicator.setFillColor( getResources().getColor( R.color.main_color ) );
        productIndicator.setGrayDotColor( getResources().getColor( R.color.ziliao_bottom_color ) );
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();

        firstProductFragment = new Tab2ProductItemFragment();
        secondProductFragment = new Tab2ProductItemFragment();
        fragments.add( firstProductFragment );
        fragments.add( secondProductFragment );
        // Pages 0 and 1 of productPager are the two product fragments that loadQuotes binds.
        Touzi51FragmentAdapter productAdapter = new Touzi51FragmentAdapter( getActivity().getSupportFragmentManager(), fragments );
        productPager.setAdapter( productAdapter );
        productIndicator.setViewPager( productPager );
        // quote icons
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading( false ).cacheInMemory( true ).cacheOnDisk( true ).build();
        // When quote_icons is empty, the whole dock is hidden.
        String iconsJson = appInfo.getString( "quote_icons" );
        if ( !TextUtils.isEmpty( iconsJson ) ) {
            try {
                JSONObject jsonObject = new JSONObject( iconsJson );
                JSONArray textArray = jsonObject.optJSONArray( "text" );
                // image_url and link_url are required. If either is missing, getJSONArray throws
                // before any icon is filled and the error is only logged. text is optional, and
                // without it the slots stay as laid out.
                JSONArray imageArray = jsonObject.getJSONArray( "image_url" );
                JSONArray linkArray = jsonObject.getJSONArray( "link_url" );
                if ( textArray != null ) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick( View v )
                        {
                            openWebPage( (String) v.getTag(), null );
                        }
                    };

                    // Fills as many slots as both the texts and the four slots allow. For example,
                    // six texts fill four slots, and two texts fill two and leave the rest as laid
                    // out.
                    int count = Math.min( textArray.length(), iconIds.length );

                    for ( int i = 0; i < count; i++ ) {
                        LinearLayout layout = (LinearLayout) view.findViewById( iconIds[i] );
                        // Each slot layout must hold the image at child 0 and the label at child
                        // 1.
                        ImageView imageView = (ImageView) layout.getChildAt( 0 );
                        TextView textView = (TextView) layout.getChildAt( 1 );
                        textView.setText( textArray.getString( i ) );
                        imageView.setTag( i );
                        ImageLoader.getInstance().displayImage( imageArray.getString( i ), imageView, displayOptions );
                        // The link is stored on the slot layout, which is the clicked view whose
                        // tag the shared listener reads.
                        layout.setTag( linkArray.getString( i ) );
                        layout.setOnClickListener( onClickListener );
                    }
                }
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        } else {
            view.findViewById( R.id.layout_dock ).setVisibility( View.GONE );
        }
        // news
        String newsJson = appInfo.getString( "quote_news_info" );
        if ( !TextUtils.isEmpty( newsJson ) ) {
            try {
                JSONObject jsonObject = new JSONObject( newsJson );
                // optString gives an empty string for a missing key, so the card still shows, with
                // blank fields.
                final String contentText = jsonObject.optString( "content" );
                final String titleText = jsonObject.optString( "title" );
                String headText = jsonObject.optString( "head_text" );
                final String linkText = jsonObject.optString( "link_url" );
                String imageUrl = jsonObject.optString( "image_url" );

                TextView headView = (TextView) view.findViewById( R.id.textview_entity );
                ImageView imageView = (ImageView) view.findViewById( R.id.iv_companion_icon );
                TextView titleView = (TextView) view.findViewById( R.id.textview_title );
                TextView contentView = (TextView) view.findViewById( R.id.textview_content );
                headView.setText( headText );
                // Without an image URL, the icon is hidden instead of loaded.
                if ( TextUtils.isEmpty( imageUrl ) ) {
                    imageView.setVisibility( View.GONE );
                } else {
                    ImageLoader.getInstance().displayImage( imageUrl, imageView );
                }
                titleView.setText( titleText );
                contentView.setText( contentText );
                view.findViewById( R.id.layout_baojia ).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v )
                    {
                        openWebPage( linkText, titleText );
                    }
                } );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        } else {
            // Without news config, the whole card is hidden.
            view.findViewById( R.id.layout_baojia ).setVisibility( View.GONE );
        }
    }

    private void loadBanners()
    {
        String configString = appInfo.getHomeConfig();
        // Nothing changes when no home config is cached or it has no configs object.
        if ( !TextUtils.isEmpty( configString ) ) {
            try {
                JSONObject config = new JSONObject( configString );
                JSONObject configs = config.optJSONObject( "configs" );
                if ( configs != null ) {
                    // banner
                    JSONObject banners = configs.optJSONObject( "quote_banner_list" );
                    // configs without a quote_banner_list object counts as no banners.
                    JSONArray imageArray = banners == null ? null : banners.optJSONArray( "image_url" );
                    JSONArray linkArray = banners == null ? null : banners.optJSONArray( "link_url" );
                    ImageView imageView;
                    // The old banners are cleared only when the new config has at least one image.
                    // An empty or missing array keeps the previous banners.
                    if ( imageArray != null && imageArray.length() > 0 ) {
                        bannerViews.clear();
                        int size = imageArray.length();
                        for ( int i = 0; i < size; i++ ) {
                            String imageUrl = imageArray.optString( i );
                            // A missing link array or index gives an empty string, so a banner
                            // without a link still gets a click handler.
                            final String link = linkArray == null ? "" : linkArray.optString( i );
                            imageView = new ImageView( getActivity() );
                            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                                    .resetViewBeforeLoading( false )
                                    .cacheInMemory( true )
                                    .cacheOnDisk( true )
                                    .build();
                            ImageLoader.getInstance().displayImage( imageUrl, imageView, displayOptions );
                            imageView.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick( View v )
                                {
                                    openBanner( link );
                                }
                            } );
                            imageView.setScaleType( ImageView.ScaleType.FIT_XY );
                            bannerViews.add( imageView );
                        }
                    }
                    // The adapter is notified even when the list did not change.
                    bannerAdapter.notifyDataSetChanged();
                    // One banner or none hides the indicator. For example, a single image gives
                    // size 1 and INVISIBLE, which keeps the indicator's space in the layout.
                    if ( bannerViews.size() <= 1 ) {
                        bannerIndicator.setVisibility( View.INVISIBLE );
                    } else {
                        bannerIndicator.setVisibility( View.VISIBLE );
                    }
                }
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
    }

    final void openBanner( String url )
    {
        // Logs an analytics event with the hangqing_banner id, then opens the link in the in-app
        // browser without a title.
        MobclickAgent.onEvent( getActivity(), "hangqing_banner" );
        Intent intent = new Intent( getActivity(), WebViewActivity.class );
        intent.putExtra( "webActivityUrl", url );
        getActivity().startActivity( intent );
    }

    final void openWebPage( String url, String title )
    {
        // The title extra is null for icon taps and the news title for the card.
        Intent intent = new Intent( getActivity(), WebViewActivity.class );
        intent.putExtra( "webActivityUrl", url );
        intent.putExtra( "webActivityTitle", title );
        getActivity().startActivity( intent );
    }

    @Override
    public void onStop()
    {
        super.onStop();
        stopPolling();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts polling and loads quotes only while the main activity is on tab 1.
        if ( ( (MainActivity) getActivity() ).getCurrentTab() == 1 ) {
            startPolling();
            loadQuotes( false );
        }
    }

    @Override
    public void onHiddenChanged( boolean hidden )
    {
        super.onHiddenChanged( hidden );
        if ( hidden ) {
            stopPolling();
        } else {
            startPolling();
            loadQuotes( false );
        }
    }

    private void startPolling()
    {
        // The previous thread is interrupted before being replaced, so repeated starts from
        // onResume and onHiddenChanged leave only the newest thread referenced.
        if ( pollingThread != null ) {
            pollingThread.interrupt();
        }
        pollingThread = new QuotePollingThread( this );
        pollingThread.start();
    }

    private void stopPolling()
    {
        if ( pollingThread != null ) {
            pollingThread.interrupt();
            pollingThread = null;
        }
    }

    private void loadQuotes( final boolean showProgress )
    {
        // A call made while a request is pending returns at once, even with showProgress set.
        if ( !requested ) {
            requested = true;
            if ( showProgress ) {
                showProgress();
            }
            ApiClient.getInstance().request( QuoteListApi.class ).enqueue( new Callback<List<ProductItem>>() {
                @Override
                public void success( List<ProductItem> items, Response response )
                {
                    if ( showProgress ) {
                        dismissProgress();
                    }
                    // clear then addAll keeps the same list object that the product pages already
                    // hold.
                    productItems.clear();
                    productItems.addAll( items );
                    firstProductFragment.bindPage( productItems, 0 );
                    secondProductFragment.bindPage( productItems, 1 );
                    requested = false;
                }

                @Override
                public void failure( RetrofitError error )
                {
                    if ( showProgress ) {
                        dismissProgress();
                    }
                    // A failure keeps the previous quotes and only clears the flag.
                    requested = false;
                }
            } );
        }
    }
}
