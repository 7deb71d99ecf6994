package com.veltelor.lightingsimulation.module.main;

import android.content.Intent;
import android.os.Bundle;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;

import c3.BaseActivity;

/**
 * The main page: entries to the exam screens and to settings.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);
        findViewById(R.id.btnSettings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
    }
}
