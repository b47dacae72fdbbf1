/*
 * Connects an app to the external pay service over Messenger IPC and turns the service's replies
 * into PayCallback calls. createBinder wraps a callback, and bind puts the binder's own reply
 * Messenger into the Intent. Once the connection is made, the service's Messenger is handed to
 * callback.onConnected so the app can send requests. Result codes that arrive on the reply
 * Messenger as MSG_RECODE reach callback.onRecode. createCallback gives the service side a
 * PayCallback whose onRecode forwards the code back across a Messenger, so the two halves mirror
 * each other.
 */
package pay.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.core.Logger;
import app.core.PackageUtils;

public class WxPayMarshaller {
    public static final String KEY_RECODE = "recode";
    public static final String KEY_MESSENGER = "EMH";

    private static class CallbackProxy implements PayCallback{
       private Messenger messenger;

       /**
        * Sends with no local target. A RemoteException, such as when the receiving process has
        * died, is printed and dropped.
        */
       private void sendMessage(int what, Bundle data){
           Message message = Message.obtain(null,what);
           message.setData(data);
           try {
               messenger.send(message);
           } catch (RemoteException e) {
             e.printStackTrace();
           }
       }

        public CallbackProxy(Messenger messenger){
                this.messenger = messenger;
        }

        @Override
        public void setMessenger(Messenger messenger) {
            this.messenger = messenger;
        }
        @Override
        public void onConnected(Messenger serviceMessenger) {

        }
        /**
         * Puts the code under KEY_RECODE so that the client's handler can read it with getInt.
         */
        @Override
        public void onRecode(int recode) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_RECODE,recode);
            sendMessage(PayMessageCodes.MSG_RECODE,bundle);
        }
    }

    public static PayCallback createCallback(Messenger messenger){
        return new CallbackProxy(messenger);
    }

    public static PayServiceBinder createBinder(PayCallback callback){
        return new WxPayServiceBinder(callback);
    }

    private static class WxPayServiceBinder implements PayServiceBinder{

        /**
         * Set in onServiceConnected and cleared on disconnect; it is null before the first
         * connection.
         */
        private Messenger serviceMessenger;
        private PayCallback callback = null;
        /**
         * Records whether bindService succeeded, so that unbind only calls unbindService for a
         * connection that was actually registered.
         */
        private boolean bound;
        private Context context;
        public WxPayServiceBinder(PayCallback callback){
            this.callback = callback;
        }
        @Override
        public void bind(Context context) {
            this.context = context;
            Intent intent = new Intent("cn.sy233.pay.action");
            intent.setPackage(PackageUtils.PAY_APP_PACKAGE);
            intent.setComponent(new ComponentName(PackageUtils.PAY_APP_PACKAGE,"cn.sy233.pay.wxpay.WXPayService"));
            // The reply Messenger travels in the bind Intent under KEY_MESSENGER. It is a field
            // set at construction, so it is already available here.
            intent.putExtra(KEY_MESSENGER, messenger);
            // The application context is used for both bind and unbind. This way the connection is
            // registered and removed on the same context, whichever Context the caller passes in.
            if (!context.getApplicationContext().bindService(intent,connection, Context.BIND_AUTO_CREATE))
            Logger.log("Service Unbound");
            else bound = true;
        }

        private ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceMessenger = new Messenger(service);
                callback.onConnected(serviceMessenger);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
               serviceMessenger = null;
            }
        };

        @Override
        public void unbind(Context context) {
           if (bound){
               context.getApplicationContext().unbindService(connection);
               bound = false;
           }
           this.context = null;
        }
        /**
         * The no-argument Handler runs on the Looper of the thread that constructs this binder, so
         * onRecode is called on that thread. Message codes other than MSG_RECODE are ignored.
         */
        final Messenger messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logger.log("WXPayServiceMarshaller=>handleMessage");
                switch (msg.what){
                    case PayMessageCodes.MSG_RECODE:
                        int recode = msg.getData().getInt(KEY_RECODE);
                        callback.onRecode(recode);
                        break;
                }
            }
        });

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

    }

}
