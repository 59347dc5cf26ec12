/*
 * Forwards straight to the login screen and finishes itself, so Back from login does not return
 * here.
 */
package com.belredor.smart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginActivity.gotoActivity(this);

        finish();
    }
}
