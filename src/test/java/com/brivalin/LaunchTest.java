package com.brivalin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivalin.activity.LoginActivity;
import com.brivalin.activity.MainActivity;
import com.brivalin.activity.SplashActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensLoginWithoutStoredUser() throws Exception {
        start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void launcherOpensHomeForStoredCustomer() throws Exception {
        String email = newCustomer(true, true);
        Intent home = logIn(email, "secret1");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
