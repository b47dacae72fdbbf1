/*
 * Binds and unbinds the pay service and exposes the local Messenger on which replies arrive.
 */
package pay.ipc;

import android.content.Context;
import android.os.Messenger;

public interface PayServiceBinder {
    public void bind(Context context);
    public void unbind(Context context);
    public Messenger getMessenger();
}
