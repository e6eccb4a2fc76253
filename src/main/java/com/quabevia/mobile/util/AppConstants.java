/*
 * Shared constants: a debug flag, product and platform identifiers, action strings, extra keys,
 * dial-pad symbols and payment channel names.
 */
package com.quabevia.mobile.util;

public class AppConstants {

    /**
     * Being static final and false, code guarded by this flag can be dropped at compile time.
     */
    public static final boolean IS_DEBUG = false;
    public static final String PRODUCT_ID = "yx1";
    public static final String PLATFORM = "Android";

    /**
     * Each value must be used unchanged by both the code that sets it and the code that checks it.
     */
    public static final String ACTION_INIT_CONF = "com.quabevia.init.conf";
    public static final String ACTION_PROGRESS = "com.quabevia.progress";
    public static final String ACTION_SHOW_DIALPAD = "com.quabevia.show.dailpad";
    public static final String ACTION_CLEAR_KEYPAD_NUM = "com.quabevia.clear.keypadnum";
    public static final String ACTION_SWITCH_TAB = "com.quabevia.switch.tab";

    public static final String CONTACT_TAG = "conatct";
    public static final String PHONE_KEY = "phone";
    public static final String SIP_UID_KEY = "sip_uid";

    public static final char HASH_CHAR = '#';
    /**
     * STAR_CHAR is the black star symbol, not the ASCII asterisk, so text holding '*' will not
     * match it.
     */
    public static final char STAR_CHAR = '★';

    public static final String CMCC_DIRECT_CHANNEL = "cmcc_direct";
    public static final String UNICOM_DIRECT_CHANNEL = "unicom_direct";
    public static final String PAY_CODE_98 = "98";

    public static final String ALIPAY_WALLET_CHANNEL = "alipay_wallet";
    public static final String DEBIT_CARD_VERSION = "debit_3.1.0";
    public static final String CREDIT_CARD_VERSION = "credit_3.1.0";
    public static final String WECHAT_APP_CHANNEL = "wechatApp";


}
