/*
 * Fetches the game's gift list and claims single gifts through signed POST requests, handing each
 * outcome to CallbackManager. Each method enqueues one request. Its callback sends either the
 * error code and message to errorCallbackId or the parsed result to successCallbackId, always
 * under the caller's callbackTag. The singleton keeps only the application context from its first
 * call.
 */
package app.payment;

import app.config.ApiUrls;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.http.HttpResult;
import app.http.ResultCallback;

import android.content.Context;

import cn.sy233.sdk.callback.CallbackManager;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftParser;

public class GiftController {

    private static GiftController instance;
    private Context context;

    private GiftController(Context context) {
        this.context = context;
    }

    /**
     * The first call fixes the stored context to the application context, so later calls return
     * the same instance and ignore the Context they pass.
     */
    public static synchronized GiftController getInstance(Context context) {
        if (instance == null) {
            synchronized (PayController.class) {
                if (instance == null)
                    instance = new GiftController(context.getApplicationContext());
            }
        }
        return instance;
    }

    public void queryGifts(final String callbackTag, final String successCallbackId, final String errorCallbackId) {
        HttpClient.getInstance().getFileName(ApiUrls.GAME_GIFTS_URL);
        new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.GAME_GIFTS_URL).setTag(ApiUrls.GAME_GIFTS_URL).build()
                .enqueue(new ResultCallback() {
                    @Override
                    public void onResult(int code, String errorMsg) {
                        CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, code, errorMsg);
                    }

                    @Override
                    public void onResult(int code, HttpResult result) {
                        // The response is parsed as GiftParser, and only its gifts list reaches
                        // the success callback, not the wrapper.
                        GiftParser response = (GiftParser) result.result;
                        CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true, response.gifts);
                    }
                }, GiftParser.class);
    }

    /**
     * giftIndex is never sent to the server; it is only echoed back with the parsed GiftCode so
     * the caller can tell which list entry the claim belongs to.
     */
    public void receiveGift(final String callbackTag, String giftId, final int giftIndex, final String successCallbackId, final String errorCallbackId) {
        HttpClient.getInstance().getFileName(ApiUrls.GIFT_RECEIVE_URL);
        HttpRequest.Builder builder = new HttpRequest.Builder().postSigned()
                .setUrl(ApiUrls.GIFT_RECEIVE_URL).setTag(ApiUrls.GIFT_RECEIVE_URL);
        builder.addParam("giftId", giftId);
        builder.build()
                .enqueue(new ResultCallback() {
                              @Override
                              public void onResult(int code, String errorMsg) {
                                  CallbackManager.getInstance().dispatch(errorCallbackId, callbackTag, true, code, errorMsg);
                              }

                              @Override
                              public void onResult(int code, HttpResult result) {
                                  CallbackManager.getInstance().dispatch(successCallbackId, callbackTag, true, result.result, giftIndex);
                              }
                          }
                        , GiftCode.class);
    }

}
