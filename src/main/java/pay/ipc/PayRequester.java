/*
 * The sending side, which passes a pay model, a result code or a reply Messenger to the other
 * process.
 */
package pay.ipc;

import android.os.Messenger;

import cn.sy233.sdk.usercenter.model.WxPayModel;

public interface PayRequester {
    void sendPayModel(WxPayModel model);
    void sendRecode(int recode);
    void sendMessenger(Messenger messenger);
}
