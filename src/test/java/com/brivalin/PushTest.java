/*
 * Runs the app's Firebase messaging and connectivity handling under Robolectric and checks what
 * the user then sees. receive hands MyFirebaseMessagingService a data message and reads back the
 * notification it posted. opens names the activity that notification's tap would start.
 * connectivity swaps the active network on the shadowed ConnectivityManager and broadcasts
 * CONNECTIVITY_ACTION, so receivers of open screens react. The tap tests rebuild an activity from
 * a captured intent, then take it through stop and restart to check that the notification's target
 * is acted on only once.
 */
package com.brivalin;

import static com.brivalin.ChatSteps.idle;
import static com.brivalin.CustomerSteps.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.brivalin.activity.Admin_MainActivity;
import com.brivalin.activity.LoginActivity;
import com.brivalin.activity.MainActivity;
import com.brivalin.activity.NoInternetActivity;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.firebase.FetchNewToken;
import com.brivalin.firebase.MyFirebaseInstanceIdService;
import com.brivalin.firebase.MyFirebaseMessagingService;
import com.brivalin.fragment.NewDocumentFragment;
import com.brivalin.fragment.User_InboxFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTest {

    /** Plays FCM delivering a data message; answers the app's notification, or null. */
    private static Notification receive(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "brivalin-sender");
        bundle.putString("title", "Brivalin");
        bundle.putString("text", text);
        // setupService runs the service's onCreate before the message is handed in, the same order
        // as when the system starts the service.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // If several notifications are present, only the first is returned. Null means the service
        // posted none.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    private static String opens(Notification notification) {
        // The content intent is a PendingIntent, and its shadow keeps the Intent it was made from.
        // That intent's component names the activity a tap opens.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static void connectivity(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Passing null makes the device look offline. Passing back info captured earlier with
        // online() restores the connection.
        shadowOf(cm).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs after the broadcast so that the checks that follow see what its receivers did.
        idle();
    }

    private static NetworkInfo online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Captured before going offline, so the same connected info can be put back later.
        return cm.getActiveNetworkInfo();
    }

    @Test
    public void pushToCustomerShowsNotificationOpeningHome() throws Exception {
        logIn(newCustomer(true, true), "secret1");
        Notification notification = receive("New message");
        assertEquals("New message", shadowOf(notification).getContentText().toString());
        // Built without a channel: Android 8+ shows it only for an app that targets below 8.
        assertNull(notification.getChannelId());
        assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        assertEquals(MainActivity.class.getName(), opens(notification));
    }

    @Test
    public void pushOpensAdminScreenForAdminAndShowsNothingWithoutUser() throws Exception {
        // With nobody logged in, the service posts nothing. After the admin logs in, the same kind
        // of message opens Admin_MainActivity rather than MainActivity.
        assertNull(receive("nobody here"));
        logIn(ADMIN, "admin123");
        assertEquals(Admin_MainActivity.class.getName(), opens(receive("for the admin")));
    }

    @Test
    public void tappedPushOpensDocumentsOnceAndReturningKeepsTheScreenChosenSince() throws Exception {
        logIn(newCustomer(true, true), "secret1");
        // The saved intent is the one a tap would deliver. Building MainActivity with it therefore
        // behaves like opening the app from the notification.
        Intent tap = shadowOf(receive("Document checked").contentIntent).getSavedIntent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        idle();
        FragmentManager fragments = main.get().getSupportFragmentManager();
        // The notification's intent sends MainActivity straight to NewDocumentFragment.
        assertTrue(fragments.findFragmentById(R.id.container_body) instanceof NewDocumentFragment);
        // Drawer entry 5 brings up the inbox screen checked at the end. After pause, stop, restart
        // and resume, the notification intent must not put the documents screen back.
        drawer(main.get(), 5);
        main.pause().stop().restart().resume();
        idle();
        assertTrue(fragments.findFragmentById(R.id.container_body) instanceof User_InboxFragment);
    }

    @Test
    public void adminNotificationOpensChatOnceAndReturningKeepsThePageChosenSince() throws Exception {
        // The login intent, with the admin notification extra added, plays the role of a tap on an
        // admin notification. For it, Admin_MainActivity opens on page 1.
        Intent tap = logIn(ADMIN, "admin123").putExtra(Constants.Notification_value, Constants.Notification_value_Admin);
        ActivityController<Admin_MainActivity> main = Robolectric.buildActivity(Admin_MainActivity.class, tap).setup();
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The user moves to page 0. Going through stop and restart must keep page 0, so the extra
        // is acted on only once.
        pager.setCurrentItem(0);
        main.pause().stop().restart().resume();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void fetchNewTokenMakesTheAppStoreAFreshToken() throws Exception {
        // Clears services started by earlier steps, so that getNextStartedService yields the one
        // FetchNewToken starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Robolectric.buildService(FetchNewToken.class, new Intent(RuntimeEnvironment.getApplication(), FetchNewToken.class))
                .create().startCommand(0, 1);
        Intent[] refresh = new Intent[1];
        // The one-element array carries the found intent out of the lambda, because a lambda may
        // only capture effectively final locals.
        waitFor(() -> (refresh[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // Robolectric only records started services and does not run them. So the captured intent
        // is used to start MyFirebaseInstanceIdService by hand.
        Robolectric.buildService(MyFirebaseInstanceIdService.class, refresh[0]).create().startCommand(0, 1);
        waitFor(() -> !Preferences.getPrefFCMToken().isEmpty());
        // The stored preference must equal the token FirebaseInstanceId reports now, not merely be
        // non-empty.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Preferences.getPrefFCMToken());
    }

    @Test
    public void lostConnectionOpensOfflineScreenAndItClosesWhenBack() throws Exception {
        start(LoginActivity.class);
        NetworkInfo online = online();
        // Losing the connection while LoginActivity is shown must start NoInternetActivity.
        connectivity(null);
        Intent offline = nextStarted();
        assertEquals(NoInternetActivity.class.getName(), offline.getComponent().getClassName());
        ActivityController<NoInternetActivity> screen = Robolectric.buildActivity(NoInternetActivity.class, offline).setup();
        // Putting the earlier network back must make the offline screen finish itself.
        connectivity(online);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void connectivityNewsWhileOnlineOpensNoOfflineScreen() throws Exception {
        start(LoginActivity.class);
        connectivity(online());
        // A connectivity broadcast while still connected must start no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void stoppedScreenShowsOfflineScreenOnlyWhenResumed() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.pause().stop();
        // The login screen is stopped, so losing the connection now starts nothing. Only its
        // resume below opens the offline screen.
        connectivity(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        login.restart().resume();
        assertEquals(NoInternetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
