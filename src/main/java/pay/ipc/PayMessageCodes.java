/*
 * Message IDs and the Bundle key that the pay client and the pay service share for their Messenger
 * exchanges.
 */
package pay.ipc;

public class PayMessageCodes {
    /**
     * Messenger通信消息ID
     */
    public static final int MSG_PAY_MODEL = 66666,

    MSG_RECODE = 66667;
    /**
     * Service内容相关key
     */
    public static final String KEY_MESSENGER = "EMH";
}
