package com.veltelor.lightingsimulation.module.pojo;

/**
 * Addresses of the app's server and its pages. The server is set by the system property
 * "ls.server"; it defaults to this machine.
 */
public final class DbConstants {

    public static final String mServerUrl = System.getProperty("ls.server", "http://127.0.0.1:18080/");

    public static final String mPrivacyUrl = mServerUrl + "privacy.html";

    public static final String mManualUrl = mServerUrl + "manual.html";

    private DbConstants() {
    }
}
