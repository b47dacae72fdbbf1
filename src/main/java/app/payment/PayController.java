/*
 * Runs in-game payment: placeOrder creates a server order, then hands it to Alipay, to a separate
 * WeChat cashier app over a bound service, or to a WeChat H5 page, and a poll asks the server
 * until the trade settles. Steps link by dispatching string ids through CallbackManager to the
 * @CallbackMethad handlers below, e.g. startAlipay, alipaySuccess, whileQuery. One order is
 * tracked at a time in shared fields: tradeNo, wxPayModel and the caller's callback ids, which
 * placeOrder sets and later steps, payWithBalance included, read. Balance and coupon queries stand
 * alone.
 */
package app.payment;

import app.config.ApiUrls;
import app.core.Logger;
import app.core.PackageUtils;
import app.core.PasswordEncoder;
import app.core.ResourceUtils;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResult;
import app.http.ResultCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.WebviewActivity;
import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.AlipayModel;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.ParseStatu;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.WxPayModel;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import pay.ipc.PayCallback;
import pay.ipc.PayRequestFactory;
import pay.ipc.PayRequester;
import pay.ipc.PayServiceBinder;
import pay.ipc.WxPayMarshaller;

@SuppressWarnings("unused")
public class PayController implements PayCallback {
    /**
     * Key under which the instance registers with CallbackManager; every internal dispatch names
     * it so that step reaches a handler in this class.
     */
    public static final String TAG = "PayController";
    private static PayController instance;
    private Context context;

    /**
     * Trade number from the latest order response; pollPayStatus sends it when asking for the
     * trade's status.
     */
    private String tradeNo;
    private int queryCount = 0;
    /**
     * Upper bound on status requests in one poll; with the 2-second pause after each request, a
     * poll spends at least about 40 seconds before giving up.
     */
    private final int MAX_QUERY_COUNT = 20;
    /**
     * Set from a payType 1 order response and read later by launchWxH5Pay and onConnected, so it
     * must outlive the asynchronous hops between them.
     */
    private WxPayModel wxPayModel;

    /**
     * Created lazily on the first cashier launch and reused; placeOrder unbinds it before each new
     * order so an old connection does not carry over.
     */
    private PayServiceBinder payServiceBinder;
    private PayRequester wxServiceClient;
    /**
     * Caller's callback ids for the current order; the internal success and error handlers forward
     * to these, so they only mean something after placeOrder has set them.
     */
    private String successCallbackId, errorCallbackId, callbackTag;

    private PayController(Context context) {

        this.context = context;
        // Registering once per singleton is what lets dispatches addressed to TAG reach the
        // annotated handlers in this class.
        CallbackManager.getInstance().register(TAG, this);

    }

    public void updateContext(Context context) {
        this.context = context;
    }


    /**
     * The first call stores the application context; every later call replaces it with the Context
     * passed in, which may then be an Activity.
     */
    public static synchronized PayController getInstance(Context context) {
        if (instance == null) {
            synchronized (PayController.class) {
                if (instance == null)
                    instance = new PayController(context.getApplicationContext());

            }
        }else{
            instance.updateContext(context);
        }
        return instance;
    }

    /**
     * Empty or null serverId and serverName are left out of the request rather than sent blank.
     */
    public void queryBalance(final String callbackTag, String serverId, String serverName, final String successCallbackId, final String errorCallbackId) {
        HttpClient.getInstance().getFileName(ApiUrls.BALANCE_URL);
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.BALANCE_URL).setTag(ApiUrls.BALANCE_URL);
        if (!TextUtils.isEmpty(serverId))
            builder.addParam("serverId", serverId);
        if (!TextUtils.isEmpty(serverName))
            builder.addParam("serverName", serverName);

        builder.build().enqueue(new ResultCallback() {
                                     @Override
                                     public void onResult(int code, String errorMsg) {
                                         CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, code, errorMsg);
                                     }

                                     @Override
                                     public void onResult(int code, HttpResult result) {
                                         // The parsed UserBalance is passed through unchanged.
                                         CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true,  result.result);
                                     }
                                 }
                , UserBalance.class);
    }

    /**
     * 签名字符串
     *
     * @param params 需要签名的参数
     * @param appkey 签名使用的appKey
     * @return 签名结果
     */
    public static String signParams(SortedMap<String, Object> params, String appkey) {
        StringBuffer sb = new StringBuffer();
        Set es = params.entrySet();
        Iterator it = es.iterator();
        // Iterates in the map's key order, so a TreeMap gives an ascending, stable string; null
        // and "" values are dropped, while non-string values such as Integer 0 are kept because
        // they never equal "".
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v)
                    && !"paysign".equals(k) && !"appKey".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        // The key is appended last whatever its sorted position, and any appKey or paysign entry
        // in the map is ignored. Example: {a=1, appKey=K, b="", c=2} with appkey K gives
        // "a=1&c=2&appKey=K" before encoding and upper-casing.
        sb.append("appKey=" + appkey);
        return PasswordEncoder.encode(sb.toString()).toUpperCase();
    }

    public void placeOrder(final PayRequest request) {
        // Clears the previous order's ids and models first so stale values cannot reach this
        // order's callbacks.
        resetState();

        // A cashier connection left from an earlier order is released before a new one can be
        // bound.
        if (payServiceBinder != null)
            payServiceBinder.unbind(context);

        // The ids are stored before the WeChat check because that check reports through
        // wxpayError, whose handler forwards to errorCallbackId.
        successCallbackId = request.successCallbackId;
        errorCallbackId = request.errorCallbackId;
        callbackTag = request.callbackTag;
        HttpClient.getInstance().getFileName(ApiUrls.THIRD_PLACE_ORDER_URL);
        // payType 1 is WeChat; without WeChat installed no request is sent and the caller's error
        // callback gets code -4.
        if (request.payType == 1 && !PackageUtils.isWechatInstalled(context)) {
            CallbackManager.getInstance().dispatch("wxpayError", TAG, true, -4, "没有安装微信");
            return;
        }
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.THIRD_PLACE_ORDER_URL).setTag(ApiUrls.THIRD_PLACE_ORDER_URL);
        builder.addParam("type", request.type);
        // Concatenating with "" turns a null into the text "null" instead of a missing value.
        builder.addParam("serverName", "" + request.serverName);
        builder.addParam("serverId", "" + request.serverId);
        builder.addParam("itemName", request.itemName);
        builder.addParam("itemCode", request.itemCode);
        builder.addParam("gameOrderId", request.gameOrderId);
        builder.addParam("couponId", request.couponId);
        builder.addParam("yMoney", request.yMoney);
        builder.addParam("pGameMoney", request.pGameMoney);

        builder.addParam("id", request.id);
        builder.addParam("payType", request.payType);
        builder.addParam("txAmount", request.txAmount);
        builder.addParam("mMoney", request.mMoney);
        builder.addParam("vMoney", request.vMoney);
        builder.addParam("pMoney", request.pMoney);
        builder.addParam("amountPay", request.amountPay);
        builder.addParam("payPwd", request.payPwd);
        // Token and GameInfo come from the shared cache and are added before signing, so paysign
        // covers them.
        String token = (String) CacheManager.peekInstance().get("token");
        GameInfo gameInfo = (GameInfo) CacheManager.peekInstance().get(ApiUrls.GAME_INFO_KEY);
        builder.addParam("token", token);
        builder.addParam("appKey", gameInfo.appKey);

        // Signs a sorted copy of everything added so far; paysign itself is added afterwards, and
        // signParams would skip it anyway.
        String paysign = signParams(new TreeMap(builder.getParams()), gameInfo.appKey);
        builder.addParam("paysign", paysign);
        // Any payType other than 1, including 0, has its response parsed as AlipayModel.
        builder.build().enqueue(
                new ResultCallback() {
                    @Override
                    public void onResult(int code, String errorMsg) {
                        // The HTTP error code is dropped here; onGetOrderError reports the fixed
                        // code 9009 with only this message.
                        CallbackManager.getInstance().dispatch("getOrderNoError", TAG, true, errorMsg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(int code, HttpResult result) {
                        // Hides the query dialog, which may still be showing from an earlier poll.
                        toggleQueryDialog(false);
                        if (request.payType == 2) {
                            AlipayModel alipayModel = (AlipayModel) result.result;
                            // tradeNo is kept for the later status poll; the activity and model
                            // travel as dispatch arguments to launchAlipay.
                            tradeNo = alipayModel.tradeNo;
                            CallbackManager.getInstance().dispatch("startAlipay", TAG, false, request.activity, alipayModel);
                        } else if (request.payType == 1) {
                            wxPayModel = (WxPayModel) result.result;
                            // The WeChat response chooses between the cashier app and the H5 page;
                            // a tradeType matching neither dispatches nothing.
                            if(wxPayModel.tradeType.equals(ApiUrls.WX_PLATFORM)){
                                tradeNo = wxPayModel.tradeNo;
                                CallbackManager.getInstance().dispatch("startWxpay", TAG, true);
                            }else if(wxPayModel.tradeType.equals(ApiUrls.WX_H5_PLATFORM)){
                                tradeNo = wxPayModel.tradeNo;
                                CallbackManager.getInstance().dispatch("startWxh5pay", TAG, true);
                            }
                        } else if (request.payType == 0) {
                            // payType 0 has no third-party step, so the order response itself
                            // counts as success without polling.
                            CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true);
                        }
                    }
                },
                request.payType == 1 ? WxPayModel.class : AlipayModel.class);

    }

    public void queryCoupons(final String callbackTag, int couponUsedType, final int filterMoney, int pageSize, int pageNumber, final String successCallbackId, final String errorCallbackId) {
        // Paging and usage type go to the server; filterMoney is applied only on the client after
        // the response.
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.addParam("pageSize", pageSize);
        builder.addParam("couponUsedType", couponUsedType);
        builder.addParam("pageNumber", pageNumber);

        builder.postSigned()
                .setUrl(ApiUrls.COUPON_LIST_URL)
                .setTag(ApiUrls.COUPON_LIST_URL)
                .build()
                .enqueue(new ResultCallback() {
                    @Override
                    public void onResult(int code, String errorMsg) {
                        CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, code, errorMsg);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(int code, HttpResult result) {
                        CouponParser couponParser = (CouponParser) result.result;
                        List<CouponModel> filterCoupons=new ArrayList<>();
                        if(couponParser.couponList!=null&&couponParser.couponList.size()>0){
                            // filterMoney 0 keeps the whole list; otherwise a coupon stays if its
                            // limitMoney is 0 or at most filterMoney. Example: filterMoney 50 with
                            // limits 0, 30 and 100 keeps the first two.
                            if(filterMoney!=0){
                                for(CouponModel cm:couponParser.couponList){
                                   if(cm.limitMoney<=filterMoney|| cm.limitMoney ==0 ){
                                       filterCoupons.add(cm);
                                   }
                                }
                            }else{
                                filterCoupons=couponParser.couponList;
                            }
                        }
                        // A null or empty list becomes a new empty list, so the callback always
                        // receives a non-null couponList.
                        couponParser.couponList=filterCoupons;
                        CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true, couponParser);
                    }
                }, CouponParser.class);
    }

    /**
     * Reports through the callback ids stored by the latest placeOrder, so it must follow one; the
     * tradeNo argument is sent as given, not taken from the field.
     */
    public void payWithBalance(String tradeNo, String payPwd) {
        HttpClient.getInstance().getFileName(ApiUrls.PAY_BALANCE_URL);
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.PAY_BALANCE_URL).setTag(ApiUrls.PAY_BALANCE_URL);
        builder.addParam("tradeNo", tradeNo);
        // Without a password the payPwd parameter is left out entirely.
        if (!TextUtils.isEmpty(payPwd)) {
            builder.addParam("payPwd", payPwd);
        }

        builder.build().enqueue(
                new ResultCallback() {
                    @Override
                    public void onResult(int code, String errorMsg) {
                        CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, code, errorMsg);
                    }

                    @Override
                    public void onResult(int code, HttpResult result) {
                        CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true);
                    }
                }
        );
    }

    @CallbackMethad(id = "getOrderNoError")
    private void onGetOrderError(Object... args) {
        // 9009 is the fixed code for a failed order request; args[0] is the server's error
        // message.
        CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, 9009, args[0]);
    }

    @CallbackMethad(id = "startAlipay")
    private void launchAlipay(Object... args) {
        // Arguments arrive in the order placeOrder dispatched them: the activity, then the order
        // model.
        Activity launcherActivity = (Activity) args[0];
        AlipayModel alipayModel = (AlipayModel) args[1];
        PayTask alipay = new PayTask(launcherActivity);
        // An empty responseBody means no order string came back; it is reported as a 9009 failure
        // without opening Alipay.
        if (!TextUtils.isEmpty(alipayModel.responseBody)) {
            // payV2 returns a result map; only resultStatus 9000 counts as success, and otherwise
            // memo supplies the error text.
            Map<String, String> result = alipay.payV2(alipayModel.responseBody, true);
            int retCode = Integer.parseInt(result.get("resultStatus"));
            if (retCode == 9000) {
                CallbackManager.getInstance().dispatch("alipaySuccess", TAG, true, retCode, "支付成功");
            } else {
                CallbackManager.getInstance().dispatch("alipayError", TAG, true, retCode, result.get("memo"));
            }
        } else {
            CallbackManager.getInstance().dispatch("alipayError", TAG, true, 9009, "下单失败");
        }
    }

    @CallbackMethad(id = "startWxpay")
    private void launchWxPay(Object... args) {
        // The cashier app must be installed for the service binding; onConnected carries the flow
        // on once the binding is made.
        if (PackageUtils.isPayAppInstalled(context)) {
            if (payServiceBinder == null)
                payServiceBinder = WxPayMarshaller.createBinder(this);
            payServiceBinder.bind(context);
        } else {
            // Without the cashier app, copyApk starts copying and installing it, and the current
            // payment still fails with -4.
            CallbackManager.getInstance().dispatch("copyApk", TAG, true);
            CallbackManager.getInstance().dispatch("wxpayError", TAG, true, -4, "没有安装收银台");
        }
    }
    @CallbackMethad(id = "startWxh5pay")
    private void launchWxH5Pay(Object... args) {
        // The model goes through the cache because the web activity is started with a bare Intent
        // carrying no extras.
        CacheManager.peekInstance().put("payUrl",wxPayModel);
        Intent intent = new Intent(context, WebviewActivity.class);
        // NEW_TASK is needed because context may be the application context, which cannot start an
        // activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @CallbackMethad(id = "copyApk")
    private void copyWxApk(Object... args) {
        // Installation is attempted only when the copy reports success.
        if (PackageUtils.copyPayApk(context)) {
            CallbackManager.getInstance().dispatch("startInstall", TAG, true);
        }
    }

    @CallbackMethad(id = "startInstall")
    private void installWxApk(Object... args) {
        // Expects the APK named PAY_APK_NAME in the external cache directory.
        File apkFile = new File(context.getExternalCacheDir(), PackageUtils.PAY_APK_NAME);
        PackageUtils.installApk(context, apkFile.getAbsolutePath());
    }


    @CallbackMethad(id = "alipaySuccess")
    private void onAlipaySuccess(Object... args) {
        // A client-side success only shows the query dialog and starts whileQuery; the server
        // status decides the final result.
        toggleQueryDialog(true);
        CallbackManager.getInstance().dispatch("whileQuery", TAG, false);
    }

    @CallbackMethad(id = "alipayError")
    private void onAlipayError(Object... args) {
        CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, args);
    }
    @CallbackMethad(id = "wxh5Result")
    private void onWxH5Result(Object... args) {
        Logger.log(TAG+"  支付反回"+args[0]);
        // args[0] is unboxed as an int; PAY_RETURNED means the page returned and the server must
        // be asked, and any other code fails at once.
        int code=(int)args[0];
        if(code==PAY_RETURNED){
            toggleQueryDialog(true);
            CallbackManager.getInstance().dispatch("whileQuery", TAG, false);
        }else{
            CallbackManager.getInstance().dispatch("wxpayError", TAG, true, code, "支付失败");
        }
        if (wxPayModel == null) {
            Toast.makeText(context, "已被回收？？？？", Toast.LENGTH_SHORT).show();
        }
    }
    @CallbackMethad(id = "wxpaySuccess")
    private void onWxPaySuccess(Object... args) {
        toggleQueryDialog(true);
        CallbackManager.getInstance().dispatch("whileQuery", TAG, false);
    }

    @CallbackMethad(id = "wxpayError")
    private void onWxPayError(Object... args) {
        CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, args);
    }

    /**
     * Shared between the polling loop and request callbacks, hence volatile: queryDone ends the
     * loop and queryBusy keeps one status request in flight at a time.
     */
    volatile boolean queryDone = false;
    volatile boolean queryBusy = false;

    /**
     * Result codes of the cashier and H5 flows; PAY_FAILED is also the code sent when a poll runs
     * out of attempts.
     */
    public static final int PAY_RETURNED=-5;
    public static final int PAY_SUCCESS=0;
    public static final int PAY_FAILED=-1;
    public static final int PAY_CANCELLED=-2;
    public static final int WX_NOT_INSTALLED=-3;

    @CallbackMethad(id = "whileQuery")
    private void pollPayStatus(Object... args) {
        // Flags and counter are reset so each poll starts fresh, even after an earlier poll ended.
        queryDone = false;
        queryBusy = false;
        queryCount = 0;

        // Blocks the calling thread until a final status arrives or the attempt limit is reached.
        while (!queryDone) {
            // While a request is in flight the loop re-checks without counting or sleeping.
            if (queryBusy) continue;

            queryCount += 1;

            // The counter rises before the request, so the 21st pass fails without sending: at
            // most 20 requests per poll.
            if (queryCount > MAX_QUERY_COUNT) {
                CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, PAY_FAILED, "交易失败");
                return;
            }

            queryBusy = true;

            HttpClient.getInstance().getFileName(ApiUrls.PAY_STATUS_URL);
            HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                    .setUrl(ApiUrls.PAY_STATUS_URL).setTag(ApiUrls.PAY_STATUS_URL);
            builder.addParam("tradeNo", tradeNo);
            builder.build().enqueue(
                    new ResultCallback() {
                        @Override
                        public void onResult(int code, String errorMsg){
                            // A network error only frees the loop, so the next pass retries and
                            // uses up another attempt.
                            queryBusy=false;
                        }

                        @Override
                        public void onResult(int code, HttpResult result) {
                            ParseStatu status = (ParseStatu) result.result;
                            // Status 2 is success and 1 keeps polling; 3 and any other value end
                            // the poll as a failure carrying that status.
                            if (status.status == 2) {
                                queryDone = true;
                                CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true);
                            } else if (status.status == 1) {
                                // keep polling
                            } else if (status.status == 3) {
                                queryDone = true;
                                CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, status.status, "交易失败");
                            } else {
                                queryDone = true;
                                CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, status.status, "交易失败");
                            }
                            queryBusy = false;
                        }
                    }, ParseStatu.class);

            try {
                // Pause between requests; a queryDone set meanwhile is seen only after this sleep
                // ends.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Optional dialog supplied by the caller through setDialog; when null, showing and hiding are
     * skipped.
     */
    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private void toggleQueryDialog(boolean show) {
        if (dialog != null) {
            if (show) {
                // The tip view is looked up by resource name at runtime, so the dialog's layout
                // must contain tipTextView.
                TextView tv = (TextView) dialog.findViewById(ResourceUtils.getId(context, "tipTextView"));
                tv.setText("查询支付结果");

                dialog.show();
            } else {
                // hide rather than dismiss keeps the same dialog usable for the next poll.
                dialog.hide();
            }
        }
    }

    @Override
    public void onRecode(int code) {
        // Called with the cashier's result; the binding is released first, so each bind serves one
        // payment.
        payServiceBinder.unbind(context);
        String memo;
        switch (code) {
            // Codes outside the listed cases get a generic message but still go through
            // wxpayError.
            default:
                memo = "未知错误";
                break;
            case PAY_SUCCESS:
                memo = "支付成功";
                break;

            case PAY_FAILED:
                memo = "支付失败";
                break;

            case PAY_CANCELLED:
                memo = "取消支付";
                break;

            case WX_NOT_INSTALLED:
                memo = "未安装微信或未打开";
                break;

            case -4:
                memo = "请打开微信";
                break;
        }
        // Only PAY_SUCCESS continues to the status poll via wxpaySuccess; every other code ends
        // the payment through the caller's error callback.
        if (code == PAY_SUCCESS) {
            CallbackManager.getInstance().dispatch("wxpaySuccess", TAG, true, code, memo);
        } else {
            CallbackManager.getInstance().dispatch("wxpayError", TAG, true, code, memo);
        }
    }

    @Override
    public void setMessenger(Messenger messenger) {

    }

    @Override
    public void onConnected(Messenger messenger) {
        // Wraps the remote Messenger and hands it the binder's own Messenger before any payment
        // data is sent.
        wxServiceClient = PayRequestFactory.createSender(messenger);
        wxServiceClient.sendMessenger(payServiceBinder.getMessenger());
        // An order without a trade number releases the binding and is reported as PAY_FAILED
        // instead of sending the model.
        if (TextUtils.isEmpty(wxPayModel.tradeNo)) {
            payServiceBinder.unbind(context);
            CallbackManager.getInstance().dispatch("wxpayError", TAG, true, PayController.PAY_FAILED, "下单失败");
        } else
            wxServiceClient.sendPayModel(wxPayModel);
    }

    /**
     * Leaves payServiceBinder, the dialog and the polling flags untouched.
     */
    private void resetState() {
        wxServiceClient = null;
        successCallbackId = null;
        errorCallbackId = null;
        callbackTag = null;
        wxPayModel = null;
        tradeNo = null;
    }


    /**
     * The String fields sent to the server default to "", which signParams skips, so unset
     * strings stay out of the signature. Int fields default to 0 and are signed. activity is used
     * only for payType 2.
     */
    public static class PayRequest {
        public int type;
        public String itemCode = "", itemName = "", serverName = "", serverId = "", gameOrderId = "";
        public String id = "";
        public String couponId = "";
        public int amountPay;
        public int yMoney, pGameMoney;
        public int mMoney, vMoney, pMoney;
        /**
         * In placeOrder, payType 0 completes with no third-party step, 1 selects WeChat and 2
         * selects Alipay.
         */
        public int payType, txAmount;
        public Activity activity;
        public String payPwd = "";
        /**
         * Copied into the controller by placeOrder; every later success or error report for that
         * order goes to these.
         */
        public String callbackTag;
        public String successCallbackId, errorCallbackId;

    }

}
