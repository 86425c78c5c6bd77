/*
 * Shows the splash layout for 1.5 seconds, then opens the screen chosen from the stored
 * Preferences flags and finishes itself, so back does not return here.
 */
package com.brivalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brivalin.R;
import com.brivalin.common.Preferences;
import com.brivalin.common.Utils;

/**
 * The launcher. With no stored user it opens login; a stored user goes where LoginActivity would
 * send it by the stored flags.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), nextScreen()));
                // Removes the splash from the back stack.
                finish();
            }
        }, 1500);
    }

    /**
     * The checks run in this order. For example, a stored user with is_verified "1" and
     * is_subscription never set ("") passes the first three tests, because "" is not "0".
     */
    private Class<?> nextScreen() {
        if (Preferences.getPREF_User_Id().equals("")) {
            return LoginActivity.class;
        } else if (Preferences.getPREF_Is_Verify().equals("0")) {
            return ConfirmationActivity.class;
        } else if (Preferences.getPREF_Is_SubScribe().equals("0")) {
            return TermsAndConditionActivity.class;
        } else if (Preferences.getPREF_Is_Admin().equals("1") || Preferences.getPREF_Is_Provider().equals("1")) {
            // Utils.isProvider is otherwise set at login, so it is restored here from the stored
            // flag.
            Utils.isProvider = Preferences.getPREF_Is_Provider();
            return Admin_MainActivity.class;
        }
        return MainActivity.class;
    }
}
