/*
 * Holds shared keys and codes; SANDBOX is read as a preference key, and a stored "1" makes
 * purchase analytics skip logging.
 */
package com.obvelix.three.constant;

public class Constant {
    public static final String TOKEN = "token";
    public static final String ACCOUNT = "account";
    public static final String DEVICE = "device";
    public final static String AD_CONFIG = "ad_config";
    public static final String SANDBOX = "sandbox";

    /**
     * Login type codes, one distinct value per method.
     */
    public static final int LOGIN_USER = 1;
    public static final int LOGIN_GOOGLE = 2;
    public static final int LOGIN_FACEBOOK = 3;
    public static final int LOGIN_VISITOR = 4;

    public static final String GAME_NAME = "sports";
    public static final String SERVER = "us";
}
