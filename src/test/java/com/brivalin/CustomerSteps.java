/*
 * Static helpers shared by the customer tests: the application context, checking and starting the
 * next screen, reading a TextView's text, faking location through Robolectric shadows, logging in
 * and opening home, clicking drawer rows, and fetching the backend's user record as JSON. Most of
 * them wrap AppTest's statics or Robolectric shadows.
 */
package com.brivalin;

import static com.brivalin.AppTest.logIn;
import static com.brivalin.AppTest.nextStarted;
import static com.brivalin.AppTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalin.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Steps shared by CustomerTest and CustomerServicesTest. */
final class CustomerSteps {
    private CustomerSteps() {
    }

    /**
     * The application instance Robolectric created for the test.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Checks that the next screen started is the given one, and starts it. */
    static <T extends Activity> T open(Class<T> type) throws Exception {
        // Takes the next started Intent, and fails through assertEquals if its class differs,
        // before anything is started.
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Location permission granted, GPS on or off, and a last known position. */
    static void location(boolean on, double lat, double lng) {
        // Grants fine location to the app. GPS is turned on or off as requested and the network
        // provider is turned off, so GPS is the only provider that can be on.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Gives the fix a current timestamp rather than the default of 0.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static MainActivity home(String email) throws Exception {
        logIn(email, "secret1");
        return start(MainActivity.class);
    }

    /** Drawer row click; position 0 is the header. */
    static void drawer(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.list_slidermenu);
        // Passes a freshly made row view as the clicked view. Position 0 is the header, so menu
        // rows start at 1.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static JSONObject user(String email) throws Exception {
        // Parses the backend record on each call, so it reflects the backend's state at that
        // moment.
        return new JSONObject(BackendServer.user(email));
    }
}
