/*
 * Builds a PayRequester that packs each request into a Bundle and posts it through a given
 * Messenger with a fixed what code. Pay models go as Serializable extras under MSG_PAY_MODEL,
 * result codes go as ints under MSG_RECODE, and a reply Messenger goes as a Parcelable under
 * MSG_MESSENGER.
 */
package pay.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.sy233.sdk.usercenter.model.WxPayModel;

public class PayRequestFactory {
    public static final String KEY_PAY_MODEL = "PAY_MODEL";
    /**
     * Service&&客户端通信相关key
     */
    public static final String KEY_RECODE = "recode";
    /**
     * Kept distinct from PayMessageCodes.MSG_PAY_MODEL and MSG_RECODE so handlers can tell
     * messages apart.
     */
    public static final int   MSG_MESSENGER = 7000;

    /**
     * Each call wraps the given Messenger in a new requester, and nothing is cached between calls.
     */
    public static PayRequester createSender(Messenger messenger){
        return new MessengerRequester(messenger);
    }
    private static class MessengerRequester implements PayRequester{
        private Messenger messenger;

        /**
         * Message.obtain takes a message from the shared pool. A failed send is printed and
         * swallowed, so callers get no signal that the message was lost.
         */
        private void sendMessage(int what, Bundle bundle) {
            Message message = Message.obtain(null,what);
            message.setData(bundle);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public MessengerRequester(Messenger messenger){
            this.messenger = messenger;
        }

        @Override
        public void sendPayModel(WxPayModel model) {
            Bundle data = new Bundle();
            // WxPayModel must be Serializable for putSerializable to accept it, and the receiver
            // reads it back under KEY_PAY_MODEL.
            data.putSerializable(KEY_PAY_MODEL,model);
            sendMessage(PayMessageCodes.MSG_PAY_MODEL,data);
        }

        @Override
        public void sendRecode(int recode) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_RECODE,recode);
            sendMessage(PayMessageCodes.MSG_RECODE,bundle);
        }
        @Override
        public void sendMessenger(Messenger messenger) {
            Bundle bundle = new Bundle();
            // The key is the same string as WxPayMarshaller.KEY_MESSENGER, so either constant
            // reads the value back.
            bundle.putParcelable(PayMessageCodes.KEY_MESSENGER,messenger);
            sendMessage(MSG_MESSENGER,bundle);
        }
    }
}
