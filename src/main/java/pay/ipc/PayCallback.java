/*
 * Receives a reply Messenger, the connected service's Messenger, and integer result codes.
 */
package pay.ipc;

import android.os.Messenger;

public interface PayCallback {
     public void setMessenger(Messenger messenger);
     public void onConnected(Messenger serviceMessenger);
     public void onRecode(int recode);
}
