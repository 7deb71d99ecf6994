package com.veltelor.lightingsimulation.module.settings;

import android.os.Bundle;

import com.veltelor.lightingsimulation.R;

import c3.BaseActivity;

/**
 * The settings page.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.title_settings);
    }
}
