/*
 * Hosts a web page in a dialog, using the title and url that newInstance stores in its arguments.
 * Before the page loads, the url gets two extra parameters. "sign" is a key from
 * TripleDesUtils.generateKey, encrypted with RsaUtils, then Base64- and URL-encoded. "token" is
 * built by HttpRequest.buildTokenParam from cached session values and that same key. Back
 * navigation first moves back through the WebView's history and closes the dialog only when there
 * is nothing left to go back to. This applies to both system back and the layout's back button.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.config.ApiUrls;
import app.core.Base64Util;
import app.core.Logger;
import app.core.ResourceUtils;
import app.core.RsaUtils;
import app.core.TripleDesUtils;
import app.http.HttpRequest;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.view.WebPageView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewDialog extends BaseDialogFragment
{
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them.
     */
    private static String TITLE_KEY = "title";
    private static String URL_KEY = "url";
    /**
     * Set in onCreateView; interceptBackPress depends on it having been set.
     */
    protected WebView webView;

    public String getDialogName()
    {
        return "WebViewDialog";
    }

    public boolean allowFixedWidth()
    {
        return false;
    }

    /**
     * Returns true after going back one page. With no history it dismisses the dialog and returns
     * the superclass result.
     */
    public boolean interceptBackPress()
    {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        dismiss();
        return super.interceptBackPress();
    }

    /**
     * The layout is built in code rather than inflated. The back button lookup may find nothing,
     * hence the null check before the listener is attached.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        WebPageView webPageView = new WebPageView(this.activity);
        initRootView(webPageView);
        String url = getArguments().getString(URL_KEY);
        String title = getArguments().getString(TITLE_KEY);
        setTitle(title);
        this.webView = (WebView) findViewById(6001);
        // The url argument must be non-null, because buildUrlWithSign calls contains on it.
        this.webView.loadUrl(buildUrlWithSign(url));
        View backButton = findViewById(ResourceUtils.getId(this.activity, "back"));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WebViewDialog.this.interceptBackPress();
                }
            });
        }
        return webPageView;
    }

    public static WebViewDialog newInstance(String title, String url)
    {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(URL_KEY, url);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * If key generation or encryption throws, keyBytes and encryptedKeyBase64 keep their initial
     * values and the url is still built from them.
     */
    private String buildUrlWithSign(String url) {
        byte[] keyBytes = new byte[0];
        String encryptedKeyBase64 = "";
        try {
            // Fresh session key, sent RSA-encrypted as the sign parameter
            keyBytes = TripleDesUtils.generateKey();
            encryptedKeyBase64 = URLEncoder.encode(Base64Util.encode(RsaUtils.encryptWithPublicKey(keyBytes, Base64Util.decode(""))), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing token and a missing gameInfo are both left out of the map, but uuid is always
        // put, even when the cache holds none.
        String token = (String)CacheManager.peekInstance().get("token");
        String uuid = (String)CacheManager.peekInstance().get("HeaderUUID");
        GameInfo gameInfo = (GameInfo)CacheManager.peekInstance().get(ApiUrls.GAME_INFO_KEY);

        Map<String,Object> headerParams = new HashMap<>();
        headerParams.put("uuid", uuid);
        if (!TextUtils.isEmpty(token))
            headerParams.put("token", token);
        if (gameInfo != null)
            headerParams.put("appKey", gameInfo.appKey);
        headerParams.put("", 3);
        headerParams.put("gamePlatform", "android");
        // Only the key names are logged, not the token or the other values.
        Logger.log("headerParams" + headerParams.keySet().toString());
        String tokenParam = HttpRequest.buildTokenParam(headerParams, keyBytes);

        if (url.contains("?")) {
            return url + "&token=" + tokenParam + "&sign=" + encryptedKeyBase64;
        }
        return  url + "?token=" + tokenParam + "&sign=" + encryptedKeyBase64;
    }
}
