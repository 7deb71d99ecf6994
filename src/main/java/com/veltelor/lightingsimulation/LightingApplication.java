/*
 * Gives each app-wide singleton this Application as its context in onCreate, which Android runs
 * before any of the app's activities is created, so screens can use the singletons at once.
 */
package com.veltelor.lightingsimulation;

import android.app.Application;

import examdb.QuestionRepository;
import floatwindow.FloatWindowManager;
import payment.PayManager;
import v3.PrefsStore;
import v3.ToastUtil;

/**
 * Hands the app's singletons their context before any screen starts.
 */
public class LightingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsStore.getInstance().init(this);
        ToastUtil.init(this);
        FloatWindowManager.getInstance().init(this);
        PayManager.getInstance().init(this);
        QuestionRepository.getInstance().init(this);
    }
}
