/*
 * Has only getters, so each field stays null or false unless the code that builds it from the
 * server's answer fills it; RetLogin hands it out and can drop it.
 */
package com.veltelor.lightingsimulation.module.pojo.api;

/**
 * The logged-in user as the server sends it.
 */
public class LsUser {
    private String userName;
    private String appToken;
    private String mySpreadUid;
    private boolean canSpread;
    private boolean removeOperatorAd;

    public String getUserName() {
        return userName;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getMySpreadUid() {
        return mySpreadUid;
    }

    public boolean isCanSpread() {
        return canSpread;
    }

    public boolean isRemoveOperatorAd() {
        return removeOperatorAd;
    }
}
