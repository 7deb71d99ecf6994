package com.nordato.qapannel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import common.LayoutIds;
import common.ViewIds;

public class TestQaActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.f_activity_test_qa);
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns. A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragment_container, new QuestionFragment()).commitNow();
        }
    }
}
