/*
 * Shows a web page in a dialog. The URL from the arguments is extended by buildUrl with token and
 * sign query parameters and loaded first. AccountManager is then asked for a game news URL, and
 * when "onSuccess" arrives that URL replaces the page; errors leave the first page in place. Back
 * presses and the back button step through the WebView history before dismissing. Create it with
 * newInstance, because onCreateView reads its title and URL from the arguments.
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
import app.payment.AccountManager;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.view.WebPageView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InformationDialog extends BaseDialogFragment
{
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static String ARG_TITLE = "title";
    
    private static String ARG_URL = "url";
    
    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        WebPageView webPageView = new WebPageView(activity);

        initRootView(webPageView);

        String url = getArguments().getString(ARG_URL);

        setTitle(getArguments().getString(ARG_TITLE));

        webView = (WebView)findViewById(6001);
        // The signed URL is loaded before the news URL is requested.
        webView.loadUrl(buildUrl(url));

        View backButton = findViewById(ResourceUtils.getId(activity, "back"));
        if (backButton != null)
        {
            backButton.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    interceptBackPress();
                }
            });
        }

        AccountManager.getInstance(activity).fetchGameNewsUrl(getDialogName(), "onSuccess", "onError");

        return webPageView;
    }

    @CallbackMethad(id = "onSuccess")
    private void onUrlLoaded(String url)
    {
        webView.loadUrl(url);
    }

    @CallbackMethad(id = "onError")
    private void onError(int errorCode, String errorMsg)
    {

    }

    @Override
    public String getDialogName()
    {
        return "InformationDialog";
    }

    @Override
    public boolean interceptBackPress()
    {
        // Walks back through pages first and reports the press as handled; the dialog closes only
        // from the first page.
        if (webView.canGoBack())
        {
            webView.goBack();

            return true;
        }

        this.dismiss();

        return super.interceptBackPress();
    }

    public static InformationDialog newInstance(String title, String url)
    {
        InformationDialog informationDialog = new InformationDialog();

        Bundle args = new Bundle();

        args.putString(ARG_TITLE, title);

        args.putString(ARG_URL, url);

        informationDialog.setArguments(args);

        return informationDialog;
    }

    /**
     * A fresh triple-DES key is made for each call, encrypted with an RSA public key, then Base64-
     * and URL-encoded as the sign parameter. URL encoding is needed because Base64 can contain
     * '+', '/' and '='. If any step throws, the trace is printed and the URL is still built with
     * the initial values of desKey and safeKeyBase64.
     */
    private String buildUrl(String url)
    {
        byte[] desKey = new byte[0];
        String safeKeyBase64 = "";
        try {
            desKey = TripleDesUtils.generateKey();
            //公钥加密
            byte[] safeKey = RsaUtils.encryptWithPublicKey(desKey, Base64Util.decode(""));
            safeKeyBase64 = URLEncoder.encode(Base64Util.encode(safeKey), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //参数签名
        String token = (String) CacheManager.peekInstance().get("token");
        String uuid = (String) CacheManager.peekInstance().get("HeaderUUID");

        GameInfo gameInfo = (GameInfo) CacheManager.peekInstance().get(ApiUrls.GAME_INFO_KEY);

        Map<String, Object> headerParams = new HashMap<>();

        // uuid is put even when it is null; token is added only when non-empty and appKey only
        // when GameInfo is cached.
        headerParams.put("uuid", uuid);


        if (!TextUtils.isEmpty(token))
        {
            headerParams.put("token", token);
        }

        if (gameInfo != null)
        {
            headerParams.put("appKey", gameInfo.appKey);
        }

        headerParams.put("", 3);
        headerParams.put("gamePlatform", "android");


        // 只记录参数名，不记录 token 等值
        Logger.log("headerParams" + headerParams.keySet().toString());


        // Uses the same desKey whose RSA-encrypted form is sent as sign.
        String tokenParam = HttpRequest.buildTokenParam(headerParams, desKey);

        // Chooses the separator. For example, "page?a=1" becomes "page?a=1&token=…&sign=…", and
        // "page" becomes "page?token=…&sign=…".
        if( url.contains("?")){
            url = url + "&token=" + tokenParam + "&sign=" + safeKeyBase64;
        }else {
            url = url + "?token=" + tokenParam + "&sign=" +safeKeyBase64;
        }

        return url;

    }
}
