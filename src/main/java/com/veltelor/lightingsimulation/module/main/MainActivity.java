/*
 * Wires three buttons to the exam home, the question list and settings; each starts its screen
 * without finishing this one, so back returns here.
 */
package com.veltelor.lightingsimulation.module.main;

import android.content.Intent;
import android.os.Bundle;

import com.veltelor.lightingsimulation.R;
import com.veltelor.lightingsimulation.module.qlist.QtListActivity;
import com.veltelor.lightingsimulation.qapannel.ExamTestHomeV2Activity;
import com.veltelor.lightingsimulation.module.settings.SettingsActivity;

import c3.BaseActivity;

/**
 * The main page: entries to the exam screens and to settings.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, which otherwise return null and
        // make setOnClickListener throw.
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnExamHome).setOnClickListener(v -> startActivity(new Intent(this, ExamTestHomeV2Activity.class)));
        findViewById(R.id.btnQList).setOnClickListener(v -> startActivity(new Intent(this, QtListActivity.class)));
        findViewById(R.id.btnSettings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
    }
}
