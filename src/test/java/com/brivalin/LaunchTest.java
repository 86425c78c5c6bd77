/*
 * Checks which screen SplashActivity opens, depending on the login the app has stored. With no
 * stored login it opens LoginActivity. A stored customer gets MainActivity. A stored provider gets
 * Admin_MainActivity, and provider mode is turned back on.
 */
package com.brivalin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivalin.activity.Admin_MainActivity;
import com.brivalin.activity.LoginActivity;
import com.brivalin.activity.MainActivity;
import com.brivalin.activity.SplashActivity;
import com.brivalin.common.Utils;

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
        // The first login already lands on MainActivity, so the splash check below shows that a
        // relaunch returns the customer to that same screen.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void launcherReopensProviderModeForStoredProvider() throws Exception {
        logIn(PROVIDER, "provider123");
        // Blanking the in-memory flag shows that SplashActivity brings back provider mode from the
        // stored login, not from what is still in memory.
        Utils.isProvider = "";
        start(SplashActivity.class);
        assertEquals(Admin_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", Utils.isProvider);
    }
}
