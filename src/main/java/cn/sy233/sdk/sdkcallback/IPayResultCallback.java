/*
 * Reports the outcome of one payment to the game as a code and a message.
 */
package cn.sy233.sdk.sdkcallback;

/**
 * Implemented by the game and handed to SdkManager.pay.
 */
public interface IPayResultCallback {
    void payResult(int code, String msg);
}
