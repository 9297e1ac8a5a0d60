/*
 * Shows one news article. onCreate defers loadNewsContent until the refresh layout has laid out.
 * loadNewsContent sends a signed NewsContentV2 request built from the intent's id and optional
 * type. NewsContentCallback receives the result, and showNewsHtml wraps the article's title,
 * source and body in a fixed HTML template and loads it into the web view.
 */
package com.renvitec.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvitec.app.R;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 显示新闻内容的网页。
 */
public class WebViewForNewsActivity extends BaseActivity {

    WebView webView;

    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_renvitec);

        initViews();
        // 等刷新控件完成布局后再开始加载新闻。
        refreshLayout.post(new LoadNewsRunnable(this));

    }

    /**
     * 加载新闻内容。
     */
    final void loadNewsContent() {
        // The type is optional and sent only when non-empty. The id is always put, even if the
        // extra is absent.
        String ntype = getIntent().getStringExtra("newsNType");
        String nid = getIntent().getStringExtra("newsId");

        String ntitle = getIntent().getStringExtra("newsTitle");
        // The intent's title shows until the fetched article replaces it in showNewsHtml.
        setTitle(ntitle);

        //执行调用
        Map<String, String> params = new HashMap<String, String>();
        params.put("rtp", "NewsContentV2");
        params.put("id", nid);
        if (!TextUtils.isEmpty(ntype)) {
            params.put("ntype", ntype);
        }
        params.put("timestamp", "" + System.currentTimeMillis());
        // The signature covers rtp, id, the optional ntype and timestamp. sign is added after the
        // signature is computed.
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);
        ApiClient.getInstance().request(NewsContentRequest.class).params(params).enqueue(new NewsContentCallback(this));
    }

    final void showNewsHtml(JSONObject content) {
        // optString returns an empty string for a missing key, so an absent field renders as
        // empty.
        String ncontent = content.optString("content");
        String ntitle = content.optString("title");
        String nmedia = content.optString("media");

        setTitle(ntitle);

        // Title and media are escaped with htmlEncode. The content is inserted unescaped, so its
        // markup renders as HTML.
        String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "  <title><!-- 此处填充title --></title>\n" +
                "  <meta content=\"yes\" name=\"apple-mobile-web-app-capable\">\n" +
                "  <meta content=\"yes\" name=\"apple-touch-fullscreen\">\n" +
                "  <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
                "  <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">\n" +
                "  <meta name=\"format-detection\" content=\"telephone=no\">\n" +
                "  <meta name=\"format-detection\" content=\"email=no\">\n" +
                "  <meta content=\"telephone=no,email=no\" name=\"format-detection\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1,user-scalable=no\">\n" +
                "  <style>\n" +
                "    * { margin: 0; padding: 0;}\n" +
                "    body,html { font: 12px/1.5 Microsoft YaHei,tahoma,arial,Hiragino Sans GB,\\\\5B8B\\4F53; }\n" +
                "    .head { padding: 15px 15px 0 15px; }\n" +
                "    .content { padding: 0 15px 15px 15px; font-size: 1.25em; }\n" +
                "    .content p { margin-bottom: 15px; }\n" +
                "    .head .title { font-size: 1.6em; }\n" +
                "    .head .media { padding: 10px 0; }\n" +
                "    .content img { width: 100%; max-width: 100%; }\n" +
                "  </style>\n" +
                "</head>\n" +
                "<body>\n" +
                "  <div class=\"head\">\n" +
                "    <h1 class=\"title\">" + TextUtils.htmlEncode(ntitle) + "</h1>\n" +
                "    <p class=\"media\">" + TextUtils.htmlEncode(nmedia) + "</p>\n" +
                "  </div>\n" +
                "  <div class=\"content\">\n" +
                ncontent +
                "  </div>\n" +
                "</body>\n" +
                "</html>";
        // A null base URL leaves relative links in the content with no origin to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.webview_toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        webView = (WebView) findViewById(R.id.detail_web_view);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // The web view does not take focus on its own when the page loads.
        webSettings.setNeedInitialFocus(false);
        webView.setWebViewClient(new NewsWebViewClient(this));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_webview);
        refreshLayout.setOnRefreshListener(new NewsRefreshListener(this));
    }

}
