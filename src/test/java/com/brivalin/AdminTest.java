/*
 * Robolectric tests of the admin and provider screens and of the member profile. Each test first
 * creates a verified, subscribed customer named Dan Driver with newCustomer, then logs in through
 * logIn. It then drives the members tab of Admin_MainActivity, or opens ViewProfileActivity and
 * FullScreenViewActivity directly from an intent. The private helpers find the members list once
 * its adapter is set, run a search and wait for a row count, and collect the names shown in the
 * rows.
 */
package com.brivalin;

import static com.brivalin.ChatSteps.deviceToken;
import static com.brivalin.ChatSteps.field;
import static com.brivalin.ChatSteps.node;
import static com.brivalin.ChatSteps.row;
import static com.brivalin.ChatSteps.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalin.activity.Admin_MainActivity;
import com.brivalin.activity.FullScreenViewActivity;
import com.brivalin.activity.LoginActivity;
import com.brivalin.activity.ViewProfileActivity;
import com.brivalin.common.Preferences;
import com.brivalin.fragment.MemberFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.BackendServer;

public class AdminTest extends AppTest {

    /** The Members tab's list, once the members have arrived. */
    private static ListView members(Admin_MainActivity main) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberFragment) {
                ListView list = f.getView().findViewById(R.id.lvMembers);
                waitFor(() -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no members tab");
    }

    private static SearchView search(Admin_MainActivity main, String query, ListView list, int rows) throws Exception {
        SearchView search = main.findViewById(R.id.menu_search);
        // Clicking the search button expands the view first. Passing false to setQuery changes the
        // text without submitting it.
        search.findViewById(R.id.search_button).performClick();
        search.setQuery(query, false);
        // rows below zero means any non-empty result will do; otherwise the count must match
        // exactly. For example, 0 waits for an empty list, and -1 waits for at least one match.
        waitFor(() -> rows < 0 ? list.getAdapter().getCount() > 0 : list.getAdapter().getCount() == rows);
        return search;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(row(list, i, R.id.tvname));
        }
        return out;
    }

    @Test
    public void adminSearchesMembersByNameAndOpensTheirProfile() throws Exception {
        String email = newCustomer(true, true);
        Admin_MainActivity main = start(Admin_MainActivity.class, logIn(ADMIN, "admin123"));
        ListView list = members(main);
        // The customer just created must be the last row, so the list is expected to show members
        // in creation order.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Dan Driver", row(list, last, R.id.tvname));
        assertEquals("Member since " + field(email, "created_date"), row(list, last, R.id.tvUsrSince));
        // Admin and provider accounts must not be listed as members.
        assertFalse(names(list).contains("Site Admin") || names(list).contains("Service Provider"));

        // Searched by registration number, an admin sees no rows; the provider test below sees the
        // opposite.
        search(main, "AB12 CDE", list, 0);
        // The lower-case query must still match "Dan Driver". The test waits for any match,
        // because customers made by earlier tests share the same name.
        search(main, "dan driver", list, -1);
        // As with the full list, the newest Dan Driver, the one made here, is the last match.
        int mine = list.getAdapter().getCount() - 1;
        for (String name : names(list)) {
            assertTrue(name, name.toLowerCase().contains("dan driver"));
        }
        rowView(list, mine).findViewById(R.id.llMain).performClick();
        Intent profile = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the member's whole JSON as the AllDetails extra, so its
        // e-mail identifies the member tapped.
        assertEquals(email, new JSONObject(profile.getStringExtra("AllDetails")).getString("email"));
        ViewProfileActivity view = start(ViewProfileActivity.class, profile);
        assertEquals(email, ((TextView) view.findViewById(R.id.tvEmail)).getText().toString());
    }

    @Test
    public void loadingMembersLeavesNoRequestThreadsRunning() throws Exception {
        newCustomer(true, true);
        Intent admin = logIn(ADMIN, "admin123");
        // The snapshot is taken after login, so the threads that login's requests left running are
        // excluded. The wait passes once every Volley thread still alive was already in that
        // snapshot.
        Set<Thread> before = volleyThreads();
        members(start(Admin_MainActivity.class, admin));
        waitFor(() -> before.containsAll(volleyThreads()));
    }

    @Test
    public void eachDocumentThumbnailOpensThatDocument() throws Exception {
        String email = newCustomer(true, true);
        ViewProfileActivity profile = start(ViewProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewProfileActivity.class).putExtra("AllDetails", BackendServer.user(email)));
        // These are parallel arrays: tapping thumbnail i must open the viewer at position i,
        // titled names[i].
        int[] thumbs = {R.id.ivPcoLicence, R.id.ivMot, R.id.ivInsturance, R.id.ivPcoCrVeh, R.id.ivCarLogBook};
        String[] names = {"PCO Licence", "MOT", "Insurance", "PCO Vehicle Licence", "Car Log Book"};
        for (int i = 0; i < thumbs.length; i++) {
            click(profile, thumbs[i]);
            Intent full = nextStarted();
            assertEquals(names[i], i, full.getIntExtra("position", -1));
            TextView title = start(FullScreenViewActivity.class, full).findViewById(R.id.tvTitle);
            assertEquals(names[i], title.getText().toString());
        }
        // With the MOT document missing, tapping Insurance must still show the Insurance title, so
        // a gap must not shift the documents that follow it.
        JSONObject noMot = new JSONObject(BackendServer.user(email));
        noMot.remove("mot");
        profile = start(ViewProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewProfileActivity.class).putExtra("AllDetails", noMot.toString()));
        click(profile, R.id.ivInsturance);
        TextView title = start(FullScreenViewActivity.class, nextStarted()).findViewById(R.id.tvTitle);
        assertEquals("Insurance", title.getText().toString());
    }

    @Test
    public void providerSeesMembersOnlyWhenSearchingByRegistrationNumber() throws Exception {
        newCustomer(true, true);
        Admin_MainActivity main = start(Admin_MainActivity.class, logIn(PROVIDER, "provider123"));
        // A provider gets no tabs.
        assertEquals(View.GONE, main.findViewById(R.id.sliding_tabs).getVisibility());
        ListView list = members(main);
        // The list stays hidden until something is searched.
        assertEquals(View.GONE, list.getVisibility());
        // A name search finds no rows for a provider, but it still makes the list visible.
        SearchView search = search(main, "Dan Driver", list, 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The lower-case registration number matches the stored "AB12 CDE".
        search(main, "ab12 cde", list, -1);
        // Clearing the query hides the list again.
        search.setQuery("", false);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void adminLogoutOpensLoginKeepingOnlyTheDeviceToken() throws Exception {
        String token = deviceToken();
        Admin_MainActivity main = start(Admin_MainActivity.class, logIn(ADMIN, "admin123"));
        // Logging in as the admin, whose user id is 1, writes the device token to that user's chat
        // node.
        assertEquals(token, node("Users/1/fcm_token"));
        click(main, R.id.ivLogout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout clears the session preferences but keeps the device token on the device, while
        // blanking it on the server node (asserted below).
        assertEquals("", Preferences.getPREF_User_Id());
        assertEquals("", Preferences.getPrefToken());
        assertEquals("", Preferences.getPREF_Is_Admin());
        assertEquals("", Preferences.getPREF_Is_Provider());
        assertEquals(token, Preferences.getPrefFCMToken());
        assertEquals("", node("Users/1/fcm_token"));
    }
}
