/*
 * Exercises the chat feature against Firebase and the test backend. Customers and the admin open
 * UserChatActivity or AdminChatActivity with channel extras, type a message and send it. The tests
 * then read back the Firebase channel nodes (msgs, last_message, the unread counters,
 * last_message_key) and the pushes the backend logged. Private helpers build the chat Intent,
 * drive one customer's send, open the admin's Chat tab, collect one column of a list, and filter
 * the logged pushes by message text. Messages carry random UUID text, so a test can pick its own
 * message out of whatever else the channel or the push log already holds.
 */
package com.brivalin;

import static com.brivalin.ChatSteps.deviceToken;
import static com.brivalin.ChatSteps.field;
import static com.brivalin.ChatSteps.idle;
import static com.brivalin.ChatSteps.node;
import static com.brivalin.ChatSteps.row;
import static com.brivalin.ChatSteps.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalin.activity.AdminChatActivity;
import com.brivalin.activity.Admin_MainActivity;
import com.brivalin.activity.MainActivity;
import com.brivalin.activity.UserChatActivity;
import com.brivalin.fragment.Admin_InboxFragment;
import com.firebase.client.Firebase;
import com.brivalin.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.BackendServer;

public class ChatTest extends AppTest {

    /**
     * Channel of the group chat that customers see as "Drivers Group". Each customer's chat with
     * the admin is a separate channel, named user id + "_CloudUkAdmin".
     */
    private static final String GROUP = "CloudUkGroup_CloudUkAdmin";

    /**
     * Builds the Intent both chat screens read: channelName, the display Name and an empty
     * profile_img. The id extra is added only when id is non-null. The admin screen gets it (a
     * user id, or "999999" for the group), while the customer screens here get null.
     */
    private static Intent chat(Class<?> screen, String channel, String name, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("channelName", channel)
                .putExtra("Name", name).putExtra("profile_img", "");
        return id == null ? intent : intent.putExtra("id", id);
    }

    /** The customer logs in, sends text to the admin and leaves the chat; answers the user id. */
    private static String customerSends(String email, String text) throws Exception {
        // "secret1" is the password every newCustomer account in these tests logs in with.
        logIn(email, "secret1");
        // The backend's user_master_id is the prefix of this customer's admin channel name.
        String id = field(email, "user_master_id");
        // Built through a controller rather than with start, so the screen can later be taken
        // through pause, stop and destroy before another login happens.
        ActivityController<UserChatActivity> chat = Robolectric.buildActivity(UserChatActivity.class,
                chat(UserChatActivity.class, id + "_CloudUkAdmin", "Admin Team", null)).setup();
        // Runs whatever the screen posted to the main looper during setup, before any text is
        // typed.
        idle();
        type(chat.get(), R.id.chatText, text);
        click(chat.get(), R.id.buttonSend);
        // Takes the screen down, so it is no longer live when the caller logs in as someone else.
        chat.pause().stop().destroy();
        return id;
    }

    /** Logs the admin in and opens the Chat tab; answers its list. */
    private static ListView adminInbox(Admin_MainActivity[] main) throws Exception {
        // The result of logIn is the launch argument to start. main[0] hands the activity back to
        // the caller, which needs it for the search view, while the method's return value is the
        // list.
        main[0] = start(Admin_MainActivity.class, logIn(ADMIN, "admin123"));
        TabLayout tabs = main[0].findViewById(R.id.sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        idle();
        // Scans the attached fragments for the inbox. If none is attached, the AssertionError
        // below means the tab click never created it.
        for (Fragment f : main[0].getSupportFragmentManager().getFragments()) {
            if (f instanceof Admin_InboxFragment) {
                return f.getView().findViewById(R.id.lvMembers);
            }
        }
        throw new AssertionError("no chat tab");
    }

    /**
     * Collects the text of view id from every adapter row through ChatSteps.row, which binds each
     * row itself. The result therefore covers rows that are not on screen, and follows the
     * adapter's current count after a filter.
     */
    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(row(list, i, id));
        }
        return out;
    }

    /**
     * Returns the "to" address of each logged push whose data.text equals text. The loop runs over
     * a copy of the backend's list, so it works on a fixed snapshot while waitFor keeps polling.
     */
    private static List<String> pushed(String text) throws Exception {
        List<String> to = new ArrayList<>();
        for (String body : new ArrayList<>(BackendServer.pushes())) {
            JSONObject push = new JSONObject(body);
            // optString gives "" when data has no text field, so such pushes never match the
            // non-empty UUID text.
            if (text.equals(push.getJSONObject("data").optString("text"))) {
                to.add(push.getString("to"));
            }
        }
        return to;
    }

    @Test
    public void customerOpensAdminChatFromMessagesAndSends() throws Exception {
        // The token is captured before the admin logs in. The final waitFor expects a push
        // addressed to exactly this token.
        String adminToken = deviceToken();
        logIn(ADMIN, "admin123");
        String email = newCustomer(true, true);
        String channel = field(email, "user_master_id") + "_CloudUkAdmin";
        MainActivity main = start(MainActivity.class, logIn(email, "secret1"));
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
        // Polls until the inbox exists and holds exactly two rows: the admin chat and the group.
        waitFor(() -> main.findViewById(R.id.lvInbox) != null
                && ((ListView) main.findViewById(R.id.lvInbox)).getAdapter().getCount() == 2);
        ListView inbox = main.findViewById(R.id.lvInbox);
        List<String> names = column(inbox, R.id.tvname);
        assertTrue(names.toString(), names.contains("Admin Team") && names.contains("Drivers Group"));
        // Clicks the row at its found index, because the test does not fix the order of the two
        // rows.
        int admin = names.indexOf("Admin Team");
        inbox.performItemClick(null, admin, admin);
        // nextStarted yields the Intent the click launched. Its class and channel are checked
        // before the screen is started.
        Intent open = nextStarted();
        assertEquals(UserChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(channel, open.getStringExtra("channelName"));

        UserChatActivity chat = start(UserChatActivity.class, open);
        String text = "hello " + UUID.randomUUID();
        type(chat, R.id.chatText, text);
        click(chat, R.id.buttonSend);
        // node blocks until Firebase delivers one read. The msgs value is a map keyed by each
        // message's push key.
        Map<?, ?> msgs = (Map<?, ?>) node("Channels/" + channel + "/msgs");
        // Takes any value from the map. Because the size is asserted to be 1 next, this is the
        // only message.
        Map<?, ?> msg = (Map<?, ?>) msgs.values().iterator().next();
        assertEquals(1, msgs.size());
        assertEquals(text, msg.get("message"));
        // Firebase hands numbers back as Long, so the string id from the backend is converted
        // before comparing.
        assertEquals(Long.valueOf(field(email, "user_master_id")), msg.get("senderId"));
        assertTrue(msg.get("time") instanceof Long);
        assertEquals(text, node("Channels/" + channel + "/last_message"));
        // One customer message leaves the admin-side unread counter of this channel at 1.
        assertEquals(1L, node("Channels/" + channel + "/CloudUkAdminunReadMsgCount"));
        // Polls, because the push reaches the backend log after the send returns.
        waitFor(() -> pushed(text).contains(adminToken));
    }

    @Test
    public void chatShowsTodayHeaderSidesAndHidesMessagesOlderThanTheUser() throws Exception {
        String email = newCustomer(true, true);
        String id = field(email, "user_master_id");
        // The first seeded message is stamped 1000 ms before the account was created, so the
        // screen must leave it out.
        long created = Long.parseLong(field(email, "created_timestamp"));
        Firebase msgs = new Firebase(Constants.FIREBASE_URL).child("Channels/" + id + "_CloudUkAdmin/msgs");
        long now = System.currentTimeMillis();
        // Each row is text, time and senderId. Sender 1 is the admin, as the reply test below
        // asserts. The own message uses this customer's numeric id.
        Object[][] rows = {{"before you joined", created - 1000, 1}, {"from admin", now, 1}, {"from me", now, Integer.parseInt(id)}};
        for (Object[] r : rows) {
            Map<String, Object> m = new HashMap<>();
            m.put("message", r[0]);
            m.put("time", r[1]);
            m.put("senderId", r[2]);
            msgs.push().setValue(m);
        }
        logIn(email, "secret1");
        UserChatActivity chat = start(UserChatActivity.class, chat(UserChatActivity.class, id + "_CloudUkAdmin", "Admin Team", null));
        ListView list = chat.findViewById(R.id.listView1);
        // Worked count: three messages are seeded, and the pre-join one is hidden, which leaves
        // two. Adding one "Today" header gives 3 rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Today", row(list, 0, R.id.tvdate));
        // rowView binds each row over a reused view, so the checks also prove that a reused row
        // resets both the left and the right side.
        View left = rowView(list, 1);
        View right = rowView(list, 2);
        // The admin's message must sit on the left only, and the customer's own message on the
        // right only.
        assertEquals(View.VISIBLE, left.findViewById(R.id.llLeft).getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.llRight).getVisibility());
        assertEquals("from admin", ((TextView) left.findViewById(R.id.tvLeft)).getText().toString());
        assertEquals(View.VISIBLE, right.findViewById(R.id.llRight).getVisibility());
        assertEquals(View.GONE, right.findViewById(R.id.llLeft).getVisibility());
        assertEquals("from me", ((TextView) right.findViewById(R.id.tvRight)).getText().toString());
    }

    @Test
    public void userCannotSendEmptyMessageNorPostInGroup() throws Exception {
        String email = newCustomer(true, true);
        String id = field(email, "user_master_id");
        logIn(email, "secret1");
        UserChatActivity chat = start(UserChatActivity.class, chat(UserChatActivity.class, id + "_CloudUkAdmin", "Admin Team", null));
        // Send is clicked with chatText still empty.
        click(chat, R.id.buttonSend);
        assertEquals("Please add message", ShadowToast.getTextOfLatestToast());
        // A null node means nothing at all was written under msgs.
        assertNull(node("Channels/" + id + "_CloudUkAdmin/msgs"));

        // The same customer opens the group chat. Its input bar, linearLayout2, must be hidden for
        // them.
        ActivityController<UserChatActivity> group = Robolectric.buildActivity(UserChatActivity.class,
                chat(UserChatActivity.class, GROUP, "Drivers Group", null)).setup();
        idle();
        assertEquals(View.GONE, group.get().findViewById(R.id.linearLayout2).getVisibility());
        // Stopped but not destroyed. The read marker is checked after the stop.
        group.pause().stop();
        Object key = node("Channels/" + GROUP + "/last_message_key");
        // last_message_key is null if the group never had a message, and then 0 is expected.
        // Otherwise this user's last_ReadMsg must equal the latest key.
        assertEquals(key == null ? 0L : key, node("Channels/" + GROUP + "/" + id + "last_ReadMsg"));
    }

    @Test
    public void adminInboxPutsNewestFirstWithBadgeAndAdminReplies() throws Exception {
        // Two customers send in this order, so the second message is the newer one and must sort
        // to the top.
        String first = "first " + UUID.randomUUID();
        String second = "second " + UUID.randomUUID();
        customerSends(newCustomer(true, true), first);
        String id = customerSends(newCustomer(true, true), second);
        String channel = "Channels/" + id + "_CloudUkAdmin/";
        ListView inbox = adminInbox(new Admin_MainActivity[1]);
        // In the admin inbox, tvUsrSince shows a channel's last message text. The test polls until
        // both previews have arrived.
        waitFor(() -> column(inbox, R.id.tvUsrSince).contains(first) && column(inbox, R.id.tvUsrSince).contains(second));
        assertEquals(second, row(inbox, 0, R.id.tvUsrSince));
        assertEquals(first, row(inbox, 1, R.id.tvUsrSince));
        // The newest channel's badge shows its one unread message.
        assertEquals("1", row(inbox, 0, R.id.tvMsgCounter));

        inbox.performItemClick(null, 0, 0);
        Intent open = nextStarted();
        assertEquals(AdminChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("id"));
        assertEquals(id + "_CloudUkAdmin", open.getStringExtra("channelName"));
        assertEquals("Dan Driver", open.getStringExtra("Name"));
        AdminChatActivity chat = start(AdminChatActivity.class, open);
        // Opening the chat as admin resets the admin-side unread counter to 0.
        assertEquals(0L, node(channel + "CloudUkAdminunReadMsgCount"));
        type(chat, R.id.chatText, "reply");
        click(chat, R.id.buttonSend);
        Map<?, ?> msgs = (Map<?, ?>) node(channel + "msgs");
        // The second value is taken as the admin's reply, the customer's message being the first.
        Map<?, ?> reply = (Map<?, ?>) new ArrayList<>(msgs.values()).get(1);
        assertEquals("reply", reply.get("message"));
        // The admin writes with senderId 1.
        assertEquals(1L, reply.get("senderId"));
        // The customer's own counter, keyed by id + "unReadMsgCount", rises to 1 for the admin's
        // reply.
        assertEquals(1L, node(channel + id + "unReadMsgCount"));
    }

    @Test
    public void inboxSearchFiltersByNameAndClearingShowsEveryChannelAgain() throws Exception {
        String email = newCustomer(true, true);
        String hello = "hello " + UUID.randomUUID();
        customerSends(email, hello);
        Admin_MainActivity[] main = new Admin_MainActivity[1];
        ListView inbox = adminInbox(main);
        // Polls until both the customer's channel and the group row are in the list.
        waitFor(() -> column(inbox, R.id.tvUsrSince).contains(hello) && column(inbox, R.id.tvname).contains("Drivers Group"));
        SearchView search = main[0].findViewById(R.id.menu_search);
        // Expands the search view through its button, then sets the query. "group" matches only
        // the row named "Drivers Group".
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("group", false);
        // The filter leaves a single row.
        waitFor(() -> inbox.getAdapter().getCount() == 1);
        assertEquals("Drivers Group", row(inbox, 0, R.id.tvname));

        inbox.performItemClick(null, 0, 0);
        // The filtered row 0 is the group, so its chat opens next.
        AdminChatActivity group = start(AdminChatActivity.class, nextStarted());
        String reply = "to all " + UUID.randomUUID();
        type(group, R.id.chatText, reply);
        click(group, R.id.buttonSend);
        // While the filter is still active, the group row must show the new reply as its preview.
        waitFor(() -> reply.equals(row(inbox, 0, R.id.tvUsrSince)));
        String later = "later " + UUID.randomUUID();
        // A further customer message arrives while the list is filtered. Clearing the query must
        // bring it back together with the earlier ones.
        customerSends(newCustomer(true, true), later);
        search.setQuery("", false);
        waitFor(() -> column(inbox, R.id.tvUsrSince).containsAll(List.of(hello, reply, later)));
    }

    @Test
    public void adminGroupPostRaisesMessageKeyAndPushesEveryToken() throws Exception {
        // Two customers log in, and only the first refreshes a device token. The size check below
        // needs at least one non-empty token in PushTobeSend.
        logIn(newCustomer(true, true), "secret1");
        deviceToken();
        logIn(newCustomer(true, true), "secret1");
        logIn(ADMIN, "admin123");
        // Read before the post. The value may be null if the group has no message yet.
        Object key = node("Channels/" + GROUP + "/last_message_key");
        List<String> tokens = new ArrayList<>();
        for (Object token : ((Map<?, ?>) node("Channels/" + GROUP + "/PushTobeSend")).values()) {
            // Empty entries are skipped. After logout, a user's PushTobeSend entry is "", as the
            // logout test in CustomerTest asserts.
            if (!token.toString().isEmpty()) {
                tokens.add(token.toString());
            }
        }
        assertTrue(tokens.size() > 0);
        // The group chat is opened as admin with the id extra "999999".
        AdminChatActivity chat = start(AdminChatActivity.class, chat(AdminChatActivity.class, GROUP, "Drivers Group", "999999"));
        String text = "to all " + UUID.randomUUID();
        type(chat, R.id.chatText, text);
        click(chat, R.id.buttonSend);
        // The key must rise by exactly one. For example, null is counted as 0 and must become 1,
        // and 7 must become 8.
        assertEquals((key == null ? 0L : (Long) key) + 1, node("Channels/" + GROUP + "/last_message_key"));
        // Waits for at least as many pushes as tokens. Both lists are then sorted and compared, so
        // each token must get exactly one push, in any order.
        waitFor(() -> pushed(text).size() >= tokens.size());
        List<String> to = pushed(text);
        to.sort(null);
        tokens.sort(null);
        assertEquals(tokens, to);
    }
}
