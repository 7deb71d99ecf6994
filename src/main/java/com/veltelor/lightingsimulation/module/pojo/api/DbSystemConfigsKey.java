package com.veltelor.lightingsimulation.module.pojo.api;

public class DbSystemConfigsKey {
    /**
     * Each value equals its constant name. Changing a value changes the key itself, not just how
     * the code refers to it.
     */
    public static final String KEY_MEMBER_PRICE="KEY_MEMBER_PRICE";

    // crmeb spread account code of the user
    public static final String USER_SPREAD_ACCOUNT_CODE = "USER_SPREAD_ACCOUNT_CODE";

    // the user's own simple spread code
    public static final String USER_MY_SIMPLE_SPREAD_CODE = "USER_MY_SIMPLE_SPREAD_CODE";

    // crmeb account
    public static final String USER_KEY_CRMEB_ACCOUNT = "USER_KEY_CRMEB_ACCOUNT";

    // crmeb password
    public static final String USER_KEY_CRMEB_PASSWORD = "USER_KEY_CRMEB_PASSWORD";

    // about us url
    public static final String KEY_ABOUT_US_URL = "KEY_ABOUT_US_URL";

    // spread apply description
    public static final String KEY_APPLY_SPREAD_DESC = "KEY_APPLY_SPREAD_DESC";

    // my spread user url
    public static final String KEY_MY_SPREAD_USER_URL = "KEY_MY_SPREAD_USER_URL";

    // initial trial count
    public static final String KEY_INIT_TRIAL_CNT = "KEY_INIT_TRIAL_CNT";
}
