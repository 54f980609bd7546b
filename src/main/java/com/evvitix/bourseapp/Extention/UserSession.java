/*
 * Holds process-wide static strings with no synchronization or persistence: the fixed URL parts,
 * the signed-in account and the feature settings read from the server. Every field except the four
 * URL parts starts null, and each keeps whatever value the last writer set until the process ends.
 */
package com.evvitix.bourseapp.Extention;

/**
 * Session and app settings shared by all screens; filled by the launcher and the account screens.
 */
public class UserSession {

    // constant parts of the request URLs, in the manner of UrlBuilder.apiKey
    public static String keyPrefix = "YOUR_KEY_PREFIX";
    public static String keySuffix = "YOUR_KEY_SUFFIX";
    public static String requestSuffix = "YOUR_REQUEST_SUFFIX";
    public static String appBaseUrl = "YOUR_APP_BASE_URL";

    // account
    public static String userName;
    /**
     * Starts as the saved token and is replaced by the token the server returns on a successful
     * login.
     */
    public static String token;
    public static String requestBody;
    public static String hashmapUrl;
    public static String loginState;
    public static String accountState;
    public static String accountName;
    public static String subscriptionEnd;
    public static String lockFlag;

    // settings from the server
    public static String msgPublicId;
    public static String msgRules;
    public static String heatMapEnabled;
    public static String filtersEnabled;
    public static String tahlilSignalEnabled;
    public static String instagramLink;
    public static String telegramLink;
    public static String telegramAdminId;
    public static String supportLink;
    public static String secret;
}
