/*
 * Builds a full-size popup that shows a web page. It has a vertical container with an inflated
 * header whose title starts empty, then a FrameLayout that layers a thin progress bar over a
 * WebView. The constructor calls initWebView, which configures the WebView and wires three
 * callbacks: download, page progress and certificate errors. No URL is loaded here. Other code
 * reaches the WebView through WebPageIds.webViewId or the protected webView field.
 */
package cn.sy233.sdk.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import app.core.DensityUtil;
import app.core.ResourceUtils;

public class WebPageView extends LinearLayout {

    public WebPageView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Main container
        LinearLayout mainContainer = new LinearLayout(getContext());
        // Same fixed id 3333 as the other popups. Unlike them, this container gets no background
        // and no margin.
        mainContainer.setId(3333);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        DensityUtil.dpToPx(getContext(), 20.0f);

        mainContainer.setLayoutParams(containerParams);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mainContainer);

        // Header with an empty title
        mainContainer.addView(ViewFactory.createHeader(getContext(), ""));

        // 初始化WebView
        initWebView(mainContainer);
    }

    protected WebView webView;

    /**
     * The progress callback reads progressBar, which is only assigned near the end of this method.
     * No page is loaded inside the method, so the callback cannot run before the field is set; a
     * load started earlier in the method would find it null.
     */
    private void initWebView(ViewGroup mainContainer) {
        webView = new WebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        WebSettings webSetting = webView.getSettings();
        // JavaScript and DOM storage are switched on, so pages that rely on scripts and local
        // storage can run.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Downloads are not handled inside the WebView. The URL goes to whichever app handles
        // ACTION_VIEW for it, or is dropped when no app does; the other download details are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Map<String, String> shareData = new HashMap<>();
                // Hand the download over to an external viewer
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows the bar again if it was hidden
                // and sets its progress, so each new load brings it back. For example, values 30,
                // 70 and 100 show the bar at 30 and 70, then hide it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default answer, so the WebView loads followed links itself instead
                // of passing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returns the default, which is null, so the WebView fetches every resource
                // itself.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Do not load pages whose certificate fails validation
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });

        // Fixed id 6001 so that other code can find the WebView with findViewById.
        webView.setId(WebPageIds.webViewId);
        //WebView自适应
        webView.getSettings().setLoadWithOverviewMode(true);

        //小菊花 用FrameLayout做父布局方便我们把小菊花覆盖在Webview上方）
        progressBar = (ProgressBar) View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "sy233progressbar"), null);
        // The bar spans the full width and is 3dp tall, converted to pixels.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 3)));
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(webView);
        // Added after the WebView, so the FrameLayout draws the bar on top of the page's upper
        // edge.
        frameLayout.addView(progressBar);


        mainContainer.addView(frameLayout);
    }

    /**
     * Package-private field read by the progress callback, so it must be assigned before any page
     * load starts.
     */
    ProgressBar progressBar;
    private String pageTitle = "";
    private String currentUrl = "";

    /**
     * Holds the id used to look up the WebView.
     */
    public static class WebPageIds {
        public static final int webViewId = 6001;
    }
}
