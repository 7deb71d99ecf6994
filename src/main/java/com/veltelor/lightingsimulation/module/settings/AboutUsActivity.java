/*
 * Shows an about screen by inflating the same layout MoreAboutActivity uses, without binding any
 * of its views or handlers.
 */
package com.veltelor.lightingsimulation.module.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veltelor.lightingsimulation.R;

import c3.BaseActivity;

public class AboutUsActivity extends BaseActivity
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_more_about);
    }
}
