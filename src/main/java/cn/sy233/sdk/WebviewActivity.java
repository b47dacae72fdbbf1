/*
 * Hosts a single WebView that loads a cached H5 pay page. It keeps http and https navigation
 * inside the page and hands every other scheme to the system. Each exit dispatches one result code
 * through CallbackManager and then finishes the activity. onCreate needs a WxPayModel already
 * cached under "payUrl". Returning from elsewhere, pressing back, or finding no app for a link
 * each report a code and close the page.
 */
package cn.sy233.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.payment.PayController;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.WxPayModel;

/**
 * Shows the WeChat H5 pay page of the WxPayModel that PayController cached under "payUrl". The
 * page hands over to WeChat; when the player comes back here, PayController is told
 * (PAY_RETURNED), which starts polling the order status, and this page closes.
 */
public class WebviewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Without JavaScript, any script-driven step or redirect on the pay page would not run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web pages itself, so the pay page's own
                // redirects stay inside this activity.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // weixin:// and other app links are opened by their app.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app can open the link, so the payment reports WX_NOT_INSTALLED
                    // and the page closes.
                    reportResult(PayController.WX_NOT_INSTALLED);
                }
                // Both branches return true, so the WebView never tries to load a non-web scheme
                // itself.
                return true;
            }
        });
        setContentView(webView);
        // Neither the cache nor the cached entry is checked for null, so the WxPayModel must be
        // cached before this activity starts.
        WxPayModel payModel = (WxPayModel) CacheManager.peekInstance().get("payUrl");
        webView.loadUrl(payModel.url);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from WeChat (or from anywhere else): the server tells whether the order was paid.
        reportResult(PayController.PAY_RETURNED);
    }

    @Override
    public void onBackPressed() {
        // Leaving the page without going to WeChat cancels the payment.
        reportResult(PayController.PAY_CANCELLED);
    }

    // Reported on the main thread: PayController shows its query dialog before it polls.
    private void reportResult(int code) {
        CallbackManager.getInstance().dispatch("wxh5Result", PayController.TAG, true, code);
        // Finishing right after the dispatch means every exit path reports before the page goes
        // away.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
