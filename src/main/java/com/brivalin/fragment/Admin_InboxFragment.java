/*
 * Shows the admin inbox: one row per channel under Constants.Firebase_Channel in the Firebase
 * database, kept live by a child listener. onCreateView creates the view, the static map and
 * adapter and the listener once per fragment instance. Each added channel triggers a one-time read
 * of the matching profile node before its row is handed to the adapter. Changed channels are
 * pushed to the adapter as partial models. The static lvInbox, inboxList and adapter are shared
 * with searchData, which filters the list from outside, and are replaced when a new instance
 * builds its view.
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
import android.widget.Filter;
import android.widget.ListView;

import com.brivalin.R;
import com.brivalin.activity.AdminChatActivity;
import com.brivalin.adapter.AdminInboxAdapter;
import com.brivalin.common.Constants;
import com.brivalin.model.NewInboxModel;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class Admin_InboxFragment extends Fragment {
    public static ListView lvInbox;
    /**
     * Keyed by channel key; getInboxDataFireBase hands this same map instance to the adapter.
     */
    public static HashMap<String, NewInboxModel> inboxList;
    /**
     * Stays null until a view has been created, which searchData and setUserVisibleHint check
     * before filtering.
     */
    static AdminInboxAdapter adapter = null;
    public Firebase ref;
    private ChildEventListener channelListener;

    /**
     * Cached root view, so that later onCreateView calls return it without inflating again or
     * attaching a second channel listener.
     */
    View v = null;

    public static void searchData(String searchText) {
        if (adapter != null) {
            Filter filter = adapter.getFilter();
            filter.filter(searchText);
        }
    }

    Boolean isAdminInboxVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            isAdminInboxVisible = true;
        } else {
            isAdminInboxVisible = false;
            // Clear any search filter when the tab is hidden
            if (adapter != null) {
                adapter.getFilter().filter("");
            }

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_admin_inbox, null);
            // The Firebase client needs the Android context set before the first Firebase
            // reference is built.
            Firebase.setAndroidContext(getActivity());
            ref = new Firebase(Constants.FIREBASE_URL);

            init(v);
            getInboxDataFireBase();
        }
        return v;
    }

    /**
     * The channel listener is attached once per fragment instance, so it is removed when this
     * instance goes.
     */
    @Override
    public void onDestroy() {
        if (channelListener != null) {
            // The query is rebuilt with the same path and ordering as in getChannelList so that it
            // matches the query the listener was added to.
            ref.child(Constants.Firebase_Channel).orderByChild("last_message_time").removeEventListener(channelListener);
        }
        super.onDestroy();
    }

    private void getInboxDataFireBase() {
        // A fresh map and adapter replace any left by an earlier instance, so searchData then
        // filters this instance's list.
        inboxList = new HashMap<String, NewInboxModel>();
        adapter = new AdminInboxAdapter(getActivity(), inboxList);
        lvInbox.setAdapter(adapter);
        getChannelList();
    }


    private void init(View v) {
        lvInbox = (ListView) v.findViewById(R.id.lvMembers);
        lvInbox.setTextFilterEnabled(true);

        lvInbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NewInboxModel obj = (NewInboxModel) adapterView.getItemAtPosition(position);
                // Rows with an empty channel name do nothing when tapped; rows built in
                // getChannelList have it set to the channel key.
                if (obj.getChannelName().length() > 0) {
                    Intent ii = new Intent(getActivity(), AdminChatActivity.class);
                    ii.putExtra("id", "" + obj.getUserId());
                    ii.putExtra("channelName", obj.getChannelName());
                    ii.putExtra("Name", obj.getName());
                    ii.putExtra("profile_img", obj.getProfile());
                    startActivity(ii);
                }
            }
        });
    }

    private void getChannelList() {

        // Children are requested ordered by last_message_time. onChildAdded fires for each
        // existing channel and then for each new one, and the listener is kept so onDestroy can
        // remove it.
        channelListener = ref.child(Constants.Firebase_Channel).orderByChild("last_message_time").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    if (dataSnapshot.getValue() != null) {

                        final String Mykey = dataSnapshot.getKey();
                        // The first part of the key, split on "_", picks the profile node. For
                        // example, the key "42_7" reads the profile under "42", while a first part
                        // equal to Constants.CloudUkGroupName reads Constants.CloudUk_GroupName_ID
                        // instead.
                        String[] names = dataSnapshot.getKey().split("_");
                        final String userNm;
                        if (names[0].equalsIgnoreCase(Constants.CloudUkGroupName)) {
                            userNm = Constants.CloudUk_GroupName_ID;
                        } else {
                            userNm = names[0];
                        }

                        final NewInboxModel newInboxModel = new NewInboxModel();


                        try {
                            // If parsing fails partway, the model stays partly filled, and the
                            // profile lookup and adapter add below still run.
                            Map<String, Object> map = (Map) dataSnapshot.getValue();
                            if (map.containsKey("last_message")) {
                                String strLastMsg = map.get("last_message").toString();
                                newInboxModel.setMessage(strLastMsg);
                            } else {
                                newInboxModel.setMessage("");
                            }

                            if (map.containsKey("CloudUkAdminunReadMsgCount")) {
                                // The count is parsed from the value's string form, so a
                                // non-numeric value throws and is caught below; last_message_time
                                // is parsed the same way.
                                int strAdminUnReadCnt = Integer.parseInt(map.get("CloudUkAdminunReadMsgCount").toString());
                                newInboxModel.setUnreadCnt(strAdminUnReadCnt);
                            } else {
                                newInboxModel.setUnreadCnt(0);
                            }


                            if (map.containsKey("last_message_time")) {

                                long strLstMsgTym = Long.parseLong(map.get("last_message_time").toString());
                                newInboxModel.setTime(strLstMsgTym);
                            } else {
                                newInboxModel.setTime(0L);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Fetch the user's profile for this channel
                        ref.child(Constants.Firebase_RootName + "/" + userNm).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    // When the profile node is missing, no row is added for this
                                    // channel.
                                    if (dataSnapshot.getValue() != null) {
                                        Map<String, Object> map = (Map) dataSnapshot.getValue();


                                        if (map.containsKey("fnm") || map.containsKey("lnm")) {
                                            // When only one of fnm or lnm is present, the other
                                            // side becomes empty and trim removes the extra space:
                                            // "Ann" alone gives "Ann", not "Ann ".
                                            newInboxModel.setName(((map.containsKey("fnm") ? map.get("fnm") : "") + " " + (map.containsKey("lnm") ? map.get("lnm") : "")).trim());

                                        }
                                        if (map.containsKey("profile_pic")) {

                                            newInboxModel.setProfile(Constants.IMAGE_URL_THUMB + map.get("profile_pic").toString());

                                        }

                                        newInboxModel.setChannelName(Mykey);
                                        try {
                                            // The profile node's key is parsed as the user id; a
                                            // non-numeric key is logged and the row is still added
                                            // without it.
                                            newInboxModel.setUserId(Integer.parseInt(dataSnapshot.getKey()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The row is added only after the profile read returns, so
                                        // rows can arrive in a different order from the query's.
                                        adapter.addItem(Mykey, newInboxModel);
                                    }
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try {
                    if (dataSnapshot.getValue() != null) {
                        // Only keys containing "_" are handled here, a check onChildAdded does not
                        // make.
                        if (dataSnapshot.getKey().contains("_")) {
                            try {
                                Map<String, Object> map = (Map) dataSnapshot.getValue();

                                // A new partial model is sent rather than the stored one: name and
                                // profile are set empty, and message and time are set only when
                                // present.
                                NewInboxModel newInboxModel = new NewInboxModel();

                                if (map.containsKey("last_message")) {
                                    newInboxModel.setMessage("" + map.get("last_message"));
                                }
                                if (map.containsKey("CloudUkAdminunReadMsgCount")) {
                                    newInboxModel.setUnreadCnt(Integer.parseInt("" + map.get("CloudUkAdminunReadMsgCount")));
                                } else {
                                    newInboxModel.setUnreadCnt(0);
                                }

                                newInboxModel.setName("");
                                newInboxModel.setProfile("");
                                newInboxModel.setChannelName(dataSnapshot.getKey());

                                if (map.containsKey("last_message_time")) {
                                    long LastTimeStamp = Long.parseLong(map.get("last_message_time").toString());

                                    newInboxModel.setTime(LastTimeStamp);
                                }

                                adapter.updateItm(dataSnapshot.getKey(), newInboxModel);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Removed channels stay in the list.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }
}
