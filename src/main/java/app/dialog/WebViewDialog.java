package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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
    private static String TITLE_KEY = "title";
    private static String URL_KEY = "url";
    protected WebView webView;

    public String getDialogName()
    {
        return "WebViewDialog";
    }

    public boolean allowFixedWidth()
    {
        return false;
    }

    public boolean interceptBackPress()
    {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        dismiss();
        return super.interceptBackPress();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle)
    {
        WebPageView localWebPageView = new WebPageView(this.activity);
        initRootView(localWebPageView);
        String str1 = getArguments().getString(URL_KEY);
        String str2 = getArguments().getString(TITLE_KEY);
        setTitle(str2);
        this.webView = ((WebView)findViewById(6001));
        this.webView.loadUrl(buildUrlWithSign(str1));
        View localView = findViewById(ResourceUtils.getId(this.activity, "back"));
        if (localView != null) {
            localView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    WebViewDialog.this.interceptBackPress();
                }
            });
        }
        return localWebPageView;
    }

    public static WebViewDialog newInstance(String paramString1, String paramString2)
    {
        WebViewDialog localWebViewDialog = new WebViewDialog();
        Bundle localBundle = new Bundle();
        localBundle.putString(TITLE_KEY, paramString1);
        localBundle.putString(URL_KEY, paramString2);
        localWebViewDialog.setArguments(localBundle);
        return localWebViewDialog;
    }

    private String buildUrlWithSign(String url) {
        byte[] keyBytes = new byte[0];
        String encryptedKeyBase64 = "";
        try {
            // Fresh session key, sent RSA-encrypted as the sign parameter
            keyBytes = TripleDesUtils.generateKey();
            encryptedKeyBase64 = URLEncoder.encode(Base64Util.encode(RsaUtils.encryptWithPublicKey(keyBytes, Base64Util.decode(""))), "utf-8");
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        String token = (String)CacheManager.peekInstance().get("token");
        String uuid = (String)CacheManager.peekInstance().get("HeaderUUID");
        GameInfo localGameInfo = (GameInfo)CacheManager.peekInstance().get("gameInfo");

        Map<String,Object> headerParams = new HashMap<>();
        headerParams.put("uuid", uuid);
        if (!TextUtils.isEmpty(token))
            headerParams.put("token", token);
        if (localGameInfo != null)
            headerParams.put("appKey", localGameInfo.appKey);
        headerParams.put("", 3);
        headerParams.put("gamePlatform", "android");
        Logger.log("headerParams" + headerParams.keySet().toString());
        String signStr = HttpRequest.buildTokenParam(headerParams, keyBytes);

        if (url.contains("?")) {
            return url + "&token=" + signStr + "&sign=" + encryptedKeyBase64;
        }
        return  url + "?token=" + signStr + "&sign=" + encryptedKeyBase64;
    }
}
