// Stand-in for the cashier app's pay service (cn.sy233.pay, a billing host): answers "not paid" unless a test sets a code.
package cn.sy233.pay.wxpay;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.payment.PayController;
import cn.sy233.sdk.usercenter.model.WxPayModel;
import pay.ipc.PayMessageCodes;
import pay.ipc.PayRequestFactory;
import pay.ipc.WxPayMarshaller;

/**
 * Takes the client's Messenger (bind intent extra or MSG_MESSENGER) and, on the WxPayModel
 * (MSG_PAY_MODEL), answers one result code (MSG_RECODE) through WxPayMarshaller.createCallback.
 */
public class WXPayService extends Service {
    // The plain not-paid code; PayController.PAY_SUCCESS is paid.
    private static int recode = PayController.PAY_CANCELLED;

    /**
     * Sets the code answered to every following order.
     */
    public static void setRecode(int code) {
        recode = code;
    }

    private Messenger clientMessenger;

    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayRequestFactory.MSG_MESSENGER:
                    clientMessenger = msg.getData().getParcelable(PayMessageCodes.KEY_MESSENGER);
                    break;
                case PayMessageCodes.MSG_PAY_MODEL:
                    WxPayModel model = (WxPayModel) msg.getData().getSerializable(PayRequestFactory.KEY_PAY_MODEL);
                    if (model != null && clientMessenger != null) {
                        WxPayMarshaller.createCallback(clientMessenger).onRecode(recode);
                    }
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.hasExtra(WxPayMarshaller.KEY_MESSENGER)) {
            clientMessenger = intent.getParcelableExtra(WxPayMarshaller.KEY_MESSENGER);
        }
        return serviceMessenger.getBinder();
    }
}
