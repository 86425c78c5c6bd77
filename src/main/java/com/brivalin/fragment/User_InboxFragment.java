/*
 * Builds an inbox of two rows from Firebase: the user's chat with the admin and the group channel.
 * onCreateView creates the Firebase reference and an adapter over a map keyed by channel key, then
 * calls getChannel for each channel. getChannel reads the other party's Users node once, adds the
 * row with name and picture, and then calls listenChannel. listenChannel attaches a lasting
 * listener that refreshes the last message, time and unread count. Keying rows by channel key lets
 * each refresh replace its row rather than add one.
 */
package com.brivalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivalin.R;
import com.brivalin.activity.UserChatActivity;
import com.brivalin.adapter.AdminInboxAdapter;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.model.NewInboxModel;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's inbox: the chat with the admin and the group channel, each with its last message,
 * time and the user's unread count. A tap opens UserChatActivity.
 */
public class User_InboxFragment extends Fragment {

    private ListView lvInbox;
    /**
     * The adapter is handed this map, and rows are added and updated by channel key.
     */
    private HashMap<String, NewInboxModel> inboxList;
    private AdminInboxAdapter adapter;
    /**
     * Created in onCreateView and shared by both reads.
     */
    public Firebase ref;

    /**
     * Kept so a later onCreateView returns the same view instead of building a new one.
     */
    View v = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated and listened to once per instance, so a second onCreateView adds no listeners.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_user_inbox, null);
            // The legacy Firebase client needs its Android context before the first Firebase
            // reference is created.
            Firebase.setAndroidContext(getActivity());
            ref = new Firebase(Constants.FIREBASE_URL);

            init(v);

            inboxList = new HashMap<String, NewInboxModel>();
            adapter = new AdminInboxAdapter(getActivity(), inboxList);
            lvInbox.setAdapter(adapter);

            // The admin channel key joins the user id and the admin name; for example, user 42
            // gives "42_" + CloudUkAdmin. The second argument is the Users node read for the row's
            // name and picture.
            getChannel(Preferences.getPREF_User_Id() + "_" + Constants.CloudUkAdmin, Constants.CloudUk_Admin_ID);
            getChannel(Constants.Firebase_GROUP_Channel, Constants.CloudUk_GroupName_ID);
        }
        return v;
    }

    private void init(View v) {
        lvInbox = (ListView) v.findViewById(R.id.lvInbox);

        lvInbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row's channel, name and picture are passed as extras to the chat
                // screen.
                NewInboxModel obj = (NewInboxModel) adapterView.getItemAtPosition(position);
                Intent ii = new Intent(getActivity(), UserChatActivity.class);
                ii.putExtra("channelName", obj.getChannelName());
                ii.putExtra("Name", obj.getName());
                ii.putExtra("profile_img", obj.getProfile());
                startActivity(ii);
            }
        });
    }

    /**
     * Adds the row for one channel, named after the Users node userId, then keeps its last
     * message, time and unread count up to date.
     */
    private void getChannel(final String channelKey, final String userId) {
        // A single read of the Users node; changes to the name or picture after this are not
        // picked up.
        ref.child(Constants.Firebase_RootName + "/" + userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase callbacks can arrive after the fragment has left its activity, when the
                // adapter and the activity should not be touched.
                if (!isAdded()) {
                    return;
                }
                NewInboxModel newInboxModel = new NewInboxModel();
                try {
                    if (dataSnapshot.getValue() != null) {
                        Map<String, Object> map = (Map) dataSnapshot.getValue();
                        if (map.containsKey("fnm") || map.containsKey("lnm")) {
                            // First and last name are joined with a space.
                            newInboxModel.setName(map.get("fnm") + " " + map.get("lnm"));
                        }
                        if (map.containsKey("profile_pic")) {
                            newInboxModel.setProfile(Constants.IMAGE_URL_THUMB + map.get("profile_pic").toString());
                        }
                    }
                    // Parses the Users node id; a non-numeric id throws here, but the row is still
                    // added below because those steps are outside the try.
                    newInboxModel.setUserId(Integer.parseInt(userId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newInboxModel.setChannelName(channelKey);
                // The row is added even when the Users node is empty, just without a name or
                // picture.
                adapter.addItem(channelKey, newInboxModel);

                // Listening starts only after the row exists, so addItem always runs before the
                // first updateItm for this key.
                listenChannel(channelKey);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.e("!_@_@", "" + firebaseError);
            }
        });
    }

    private void listenChannel(final String channelKey) {
        // Unlike the single read above, this listener fires with the current value and again on
        // every change to the channel node.
        ref.child(Constants.Firebase_Channel + channelKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value is null while the channel has no data yet, so no update is made.
                if (!isAdded() || dataSnapshot.getValue() == null) {
                    return;
                }
                try {
                    Map<String, Object> map = (Map) dataSnapshot.getValue();
                    // A fresh model carrying only the channel fields; how it is merged with the
                    // row's name and picture is up to updateItm.
                    NewInboxModel newInboxModel = new NewInboxModel();
                    newInboxModel.setChannelName(channelKey);

                    if (map.containsKey("last_message")) {
                        newInboxModel.setMessage("" + map.get("last_message"));
                    }
                    if (map.containsKey("last_message_time")) {
                        // A time that is not numeric throws, and this whole update is skipped.
                        newInboxModel.setTime(Long.parseLong(map.get("last_message_time").toString()));
                    }
                    // The group row shows no count.
                    String countKey = Preferences.getPREF_User_Id() + "unReadMsgCount";
                    if (!channelKey.equals(Constants.Firebase_GROUP_Channel) && map.containsKey(countKey)) {
                        newInboxModel.setUnreadCnt(Integer.parseInt(map.get(countKey).toString()));
                    }

                    // Replaces the data of the row added for this key by getChannel.
                    adapter.updateItm(channelKey, newInboxModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.e("!_@_@", "" + firebaseError);
            }
        });
    }
}
