/*
 * Holds the constants shared by the rest of the program: service endpoint URLs built by appending
 * relative paths to one base address, report endpoints, guide and agreement pages, and groups of
 * string and integer codes plus one cache key. Every field is a static final compile-time
 * constant, so the Java compiler copies the values into each class that reads them, and a changed
 * value only takes effect once those classes are recompiled too.
 */
package app.config;

public class ApiUrls {

    public static final boolean DEBUG_MODE = false;
    public static final int SDK_VERSION = 3;

    /**
     * The trailing slash is needed because every path below is appended without a leading one,
     * e.g. BASE_URL + "sdk/user3rd/login"; dropping it would join the host and the first path
     * segment.
     */
    public static final String BASE_URL = "https://api.gamesdk.example/";
    public static final String REGISTER_PHONE_URL = BASE_URL + "sdk/user3rd/registphone";
    public static final String LOGIN_URL = BASE_URL + "sdk/user3rd/login";
    public static final String QQ_LOGIN_URL = BASE_URL + "sdk/user3rd/qqLogin";
    public static final String VERIFY_CODE_URL = BASE_URL + "sdk/user/verifycode";
    public static final String PWD_UPDATE_URL = BASE_URL + "sdk/user/pwdupdate";
    public static final String OPPAY_PWD_URL = BASE_URL + "sdk/user3rd/oppaypwd";
    public static final String USER_PLACE_ORDER_URL = BASE_URL + "sdk/user/placeorder";
    public static final String THIRD_PLACE_ORDER_URL = BASE_URL + "sdk/user3rd/placeorder";
    public static final String GAME_GIFTS_URL = BASE_URL + "sdk/game/gifts";
    public static final String GIFT_RECEIVE_URL = BASE_URL + "sdk/game/giftreceive";
    public static final String BALANCE_URL = BASE_URL + "sdk/user/balance";
    public static final String PAY_BALANCE_URL = BASE_URL + "sdk/user/paybalance";
    public static final String TXN_LIST_URL = BASE_URL + "sdk/user3rd/txnlist";
    public static final String CS_INFO_URL = BASE_URL + "sdk/game/csinfo";
    public static final String PAY_STATUS_URL = BASE_URL + "sdk/user/paystatus";
    public static final String COUPON_LIST_URL = BASE_URL + "sdk/user3rd/couponlist";
    public static final String REGISTER_ACCOUNT_URL = BASE_URL + "sdk/user3rd/registaccount";
    public static final String REQUEST_OAUTH_URL = BASE_URL + "sdk/user3rd/requestoauthurl";
    public static final String LOGIN_SON_URL = BASE_URL + "sdk/user/loginson";
    public static final String REGISTER_SON_URL = BASE_URL + "sdk/user/registson";
    public static final String UPDATE_SON_URL = BASE_URL + "sdk/user/updateson";
    public static final String BIND_UBIND_URL = BASE_URL + "sdk/user3rd/bindubind";
    
    /**
     * SdkManager.loadMenu posts a signed request here and expects the body to parse into
     * MenuParser.
     */
    public static final String SDK_MENU_URL = BASE_URL + "sdk/user/sdkmenu";

    public  static final String CAPTCHA_URL = BASE_URL + "sdk/user/captcha";
    public static final String RANDOM_ACCOUNT_URL = BASE_URL + "sdk/user3rd/getrandomaccount";
    public static final String GAME_NEWS_URL = BASE_URL + "sdk/user3rd/requestgamenewsurl";

    /**
     * The guide pages sit under the same base address but outside the sdk/ path tree.
     */
    public static final String COIN_GUIDE_URL = BASE_URL + "guide/coin-guide.html";
    public static final String SUB_ACCOUNT_GUIDE_URL = BASE_URL + "guide/sub-account-guide.html";
    /**
     * Written out in full rather than built from BASE_URL, so changing BASE_URL leaves this
     * address as it is.
     */
    public static final String AGREEMENT_URL = "http://d.gamesdk.example/doc/agreement.html";

    /**
     * All report endpoints share the sdk/rpt/ prefix under BASE_URL.
     */
    public static final String RPT_DEVICE_URL = BASE_URL + "sdk/rpt/device";
    public static final String RPT_LAUNCH_URL = BASE_URL + "sdk/rpt/launch";
    public static final String RPT_STAYS_URL = BASE_URL + "sdk/rpt/stays";
    public static final String RPT_EVENTS_URL = BASE_URL + "sdk/rpt/events";
    public static final String RPT_ERRORS_URL = BASE_URL + "sdk/rpt/errors";

    /**
     * These codes are strings, so compare them with equals rather than ==.
     */
    public static final String TYPE_CODE_1 = "1";
    /**
     * The values do not run in sequence and declaration order has no effect, so match a code by
     * its value, never by its position in this list.
     */
    public static final String TYPE_CODE_2 = "2";
    public static final String TYPE_CODE_3 = "3";
    public static final String TYPE_CODE_5 = "5";
    public static final String TYPE_CODE_6 = "6";
    public static final String TYPE_CODE_9 = "9";
    public static final String TYPE_CODE_4 = "4";
    
    /**
     * The state, mode, result and action groups reuse the same small ints (1 and 2 appear in
     * each), so a bare int cannot tell which group it came from; compare against the constant of
     * the group the value belongs to.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_SIXTEEN = 16;
    
    /**
     * SdkManager.init stores a GameInfo holding the app key and channel id under this cache key.
     */
    public static final String GAME_INFO_KEY = "gameInfo";
    
    public static final int CHANNEL_THREE = 3;
    
    /**
     * Platform identifiers are strings, so compare them with equals, as with the type codes.
     */
    public static final String WX_PLATFORM = "wx";
    public static final String WX_H5_PLATFORM = "wxh5";
    
    /**
     * The values come in pairs by tens (11/12, 21/22, 31/32); keep each value distinct when adding
     * a code.
     */
    public static final int CODE_ELEVEN = 11;
    public static final int CODE_TWELVE = 12;
    public static final int CODE_TWENTY_ONE = 21;
    public static final int CODE_TWENTY_TWO = 22;
    public static final int CODE_THIRTY_ONE = 31;
    public static final int CODE_THIRTY_TWO = 32;

    public static final int RESULT_NONE = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_THREE = 3;

    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_THREE = 3;
    
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    
    
}
