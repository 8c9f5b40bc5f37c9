/*
 * Groups constant strings as static nested classes: preference keys (API reads them through
 * KVUtil), personal-info keys, payment identifiers and SMS settings.
 */
package cn.garrazo.parkingsearch;

public class Constant {
    /**
     * Preference keys for login state and MQTT connection settings; API reads USERNAME and
     * PASSWORD from here to build request tokens.
     */
    public static class Status {
        // SharedPreference状态
        public static final String USERNAME = "parking_user_name";
        public static final String PASSWORD = "parking_pass_word";
        public static final String LOGIN = "parking_user_login";
        public static final String MQTTHOST = "parking_mqtthost";
        public static final String MQTTPORT = "parking_mqttport";
        public static final String MQTTUSERNAME = "parking_mqttusername";
        public static final String MQTTPWD = "parking_mqttpwd";
    }

    public static class Keys {
        // SharedPreference key
        public static final String SPKEY = "parking.utils.SharedPreferencesUtil";
    }

    /**
     * Keys for the stored personal profile fields.
     */
    public static class PersonalInfo {
        public static final String name = "parking_user_personal_name";
        public static final String email = "parking_user_personal_email";
        public static final String address = "parking_pass_personal_address";
        public static final String amount = "parking_user_personal_amount";
    }

    public static class WxPay {
        public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
        public static final String MCH_ID = "WX_MCH_ID_PLACEHOLDER";
    }

    public static final String SMS_COMING_NUMBER = "106900";
    public static final int SMS_SEND_COUNTER = 60;
}
