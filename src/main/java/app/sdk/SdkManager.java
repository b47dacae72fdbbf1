/*
 * Acts as the single entry point the game calls to start the SDK, log in, open the user center and
 * pay. init must run first: it creates the CacheManager, stores the game and device info in it,
 * starts AccountManager and PayController with the application context, records that context, and
 * fetches the menu. login and pay keep the caller's listener in a field, and the result methods
 * later forward outcomes to whichever listener was stored last. The menu is fetched again after
 * each successful login so the cached menu and the new-item dot follow the current user.
 */
package app.sdk;

import app.config.ApiUrls;
import app.core.FloatingButtonHelper;
import app.dialog.GameChargeDialog;
import app.dialog.LoginDialog;
import app.dialog.UserCenterDialog;
import app.core.SdkStateChecker;
import app.http.HttpRequest;
import app.http.HttpResult;
import app.http.ResultCallback;
import app.payment.AccountManager;
import app.payment.PayController;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import device.DeviceIdHelper;

import report.ReportManager;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.sdkcallback.IPayResultCallback;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.GameItem;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.MenuParser;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.List;

public class SdkManager {

    /**
     * Created lazily by getInstance and never reset, so the same object and its stored callbacks
     * live for the whole process.
     */
    private static SdkManager instance;

    /**
     * Set only by init; logout hands it to AccountManager.getInstance, so calling logout before
     * init passes null.
     */
    private Context appContext;
    private Dialog progressDialog;
    private LoginDialog loginDialog;
    private LoginDialog legacyLoginDialog;
    private UserCenterDialog userCenterDialog;
    /**
     * Overwritten by every pay call, even with a null listener, so only the latest pay call hears
     * onPayResult.
     */
    private IPayResultCallback payCallback;
    /**
     * Replaced only when login gets a non-null callback; pay calls login with null, which keeps
     * the game's earlier callback.
     */
    private ILoginCallback loginCallback;

    private SdkManager() {
        // Runs once because getInstance builds only one instance, so this object is registered
        // with CallbackManager a single time.
        CallbackManager.getInstance().register("SdkMainBegsession", this);
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void init(Context context, String appkey, String channelId) {
        // Must come before the peekInstance calls below and in pay and loadMenu, which all read
        // the cache this call sets up.
        CacheManager.getInstance(context);
        GameInfo gameInfo = new GameInfo();
        gameInfo.appKey = appkey;
        gameInfo.channelId = channelId;
        CacheManager.peekInstance().put(ApiUrls.GAME_INFO_KEY, gameInfo);

        // 缓存设备 UUID
        CacheManager.peekInstance().put("HeaderUUID", DeviceIdHelper.getDeviceId(context.getApplicationContext()));

        ReportManager.getInstance(context).reportDevice();

        // Both managers get the application context rather than the caller's context.
        AccountManager.getInstance(context.getApplicationContext());
        PayController.getInstance(context.getApplicationContext());
        appContext = context.getApplicationContext();
        loadMenu();
    }

    private void loadMenu() {
        new HttpRequest.Builder()
                .setUrl(ApiUrls.SDK_MENU_URL)
                .postSigned()
                .build()
                .enqueue(new ResultCallback() {
                    @Override
                    public void onResult(int stateCode, String msg) {}

                    // Failures land in the empty handler above, so a failed fetch leaves the
                    // cached menu and dot state as they were.
                    @Override
                    public void onResult(int statusCode, HttpResult httpResult) {
                        // The cast holds because MenuParser.class is passed to enqueue as the
                        // result type.
                        MenuParser menuParser = (MenuParser) httpResult.result;
                        List<MenuItem> menuList = menuParser.menu;
                        
                        // A null or empty menu caches and dispatches nothing, keeping whatever
                        // menu was stored before.
                        if (menuList != null && menuList.size() > 0) {
                            CacheManager.peekInstance().put("menuKey", menuList);
                            // Kept as the text "true" or "false"; for items with isnew false,
                            // true, false the loop stops at the second and stores "true".
                            String hasNew = "false";
                            for (MenuItem item : menuList) {
                                if (item.isnew) {
                                    hasNew = "true";
                                    break;
                                }
                            }
                            CacheManager.peekInstance().put(FloatingButtonHelper.DOT_KEY, hasNew);
                            CallbackManager.getInstance().dispatchAllWith(FloatingButtonHelper.DOT_KEY, true, hasNew);
                            // The same flag goes to the dot listeners and to "onNotifyMenu"
                            // listeners.
                            CallbackManager.getInstance().dispatchAllWith("onNotifyMenu", true, hasNew);
                        }
                    }
                }, MenuParser.class);
    }

    public void login(Activity activity, ILoginCallback callback) {
        if (null != callback) {
            loginCallback = callback;
        }
        AccountManager.getInstance(activity).showLoginDialog(activity, true);
    }

    /**
     * Returns silently when not ready; with no user it shows the login dialog, and only a
     * successful login refreshes the menu and opens the center, while a failure does nothing.
     */
    public void openUserCenter(final Activity activity) {
        if (!SdkStateChecker.isReady()) {
            return;
        }

        UserInfo user = AccountManager.getInstance(activity).getUserInfo();
        if (user != null) {
            showUserCenter(activity, user);
        } else {
            showLoginDialog(activity, new AccountManager.LoginCallback() {
                @Override
                public void onSuccess(UserInfo user) {
                    loadMenu();
                    showUserCenter(activity, user);
                }

                @Override
                public void onFailure(int code, String message) {}
            });
        }
    }

    private void showUserCenter(Activity activity, UserInfo user) {
        // Dismissing the previous dialog before replacing it keeps at most one user center dialog
        // held.
        if (userCenterDialog != null) {
            userCenterDialog.dismiss();
        }
        userCenterDialog = new UserCenterDialog();
        userCenterDialog.show(activity.getFragmentManager(), "UserCenterDialog");
    }

    public String getUid(Activity activity) {
        UserInfo user = AccountManager.getInstance(activity).getUserInfo();
        // An empty string means no user is logged in.
        return user != null ? user.uid : "";
    }

    public void logout() {
        AccountManager.getInstance(appContext).logout();
        notifyLogout();
    }

    public void pay(final Activity activity, String serverName, String serverId,
                    String gameOrderId, int price, String itemCode, String itemName,
                    IPayResultCallback listener) {
        if (!SdkStateChecker.isReady()) {
            return;
        }

        GameItem gameItem = new GameItem();
        gameItem.itemCode = itemCode;
        gameItem.itemName = itemName;
        gameItem.gameOrderId = gameOrderId;
        gameItem.price = price;
        gameItem.serverName = serverName;
        gameItem.serverId = serverId;
        payCallback = listener;

        // The item is cached before the check below, so it is stored even when the user is sent to
        // log in instead.
        CacheManager.peekInstance().put(GameChargeDialog.ITEM_KEY, gameItem);

        UserInfo user = AccountManager.getInstance(activity).getUserInfo();
        // Paying needs both a logged-in user and a current sub-account; otherwise login is shown
        // with a null callback, so the game's login callback stays in place.
        if (user != null && user.getCurrentSubAccount() != null) {
            new GameChargeDialog().show(activity.getFragmentManager(), "GameChargeDialog");
        } else {
            login(activity, null);
            Toast.makeText(activity, "请登录游戏", Toast.LENGTH_LONG).show();
        }
    }

    public void showLoginDialog(Activity activity, AccountManager.LoginCallback callback) {
        // Same replace pattern as the user center: the old login dialog is dismissed before a new
        // one is stored.
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        loginDialog = new LoginDialog(callback, true);
        loginDialog.show(activity.getFragmentManager(), "LoginDialog");
    }

    public void onLoginSuccess(String uid) {
        // The menu is refetched before the game's callback is told about the login.
        loadMenu();
        if (loginCallback != null) {
            loginCallback.loginSuccess(uid);
        }
    }

    public void onLoginError(int errorCode, String message) {
        if (loginCallback != null) {
            loginCallback.loginError(errorCode, message);
        }
    }

    public void notifyLogout() {
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }

    /**
     * Forwards to the listener from the most recent pay call; if that call passed null, the result
     * is dropped.
     */
    public void onPayResult(int resultCode, String message) {
        if (payCallback != null) {
            payCallback.payResult(resultCode, message);
        }
    }
}
