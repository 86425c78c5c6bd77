package com.brivalin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivalin.R;

/**
 * The offline screen. It stays until the screen beneath it hears that the connection is back and
 * closes it through close() and fa.
 */
public class NoInternetActivity extends AppCompatActivity {

    public static boolean active = false;
    public static Activity fa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        fa = this;
        active = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        close();
    }

    public static void close() {
        active = false;
    }
}
