package com.brivalin.activity;

import android.os.Bundle;
import android.util.Log;

import com.brivalin.common.Constants;
import com.brivalin.common.SendPush;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.Collection;
import java.util.Map;

/**
 * The admin's side of UserChatActivity, opened from the admin inbox with the extras id,
 * channelName, Name and profile_img. The admin's own key in the channel is CloudUkAdmin and the
 * other side is the user with the given id. In the group channel the admin can post; each post
 * raises last_message_key and is pushed to every token under PushTobeSend.
 */
public class AdminChatActivity extends UserChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fields are set before UserChatActivity.onCreate, which reads them.
		myId = Constants.CloudUkAdmin;
		groupReadOnly = false;
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("id") != null) {
			receiverKey = getIntent().getExtras().getString("id");
			receiverId = receiverKey;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	void notifyGroup(final String msg) {
		try {
			last_message_key = last_message_key + 1;
			ref.child(Constants.Firebase_Channel + ChannelName).child("last_message_key").setValue(last_message_key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ref.child(Constants.Firebase_Channel + ChannelName).child("PushTobeSend")
					.addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot snapshot) {
							try {
								Object value = snapshot.getValue();
								// Firebase may hand a node keyed by numbers as a List.
								Collection<?> tokens = null;
								if (value instanceof Map) {
									tokens = ((Map<?, ?>) value).values();
								} else if (value instanceof Collection) {
									tokens = (Collection<?>) value;
								}
								if (tokens != null) {
									for (Object token : tokens) {
										if (token != null && token.toString().length() > 0) {
											new SendPush().sendSingleDevicePush(getApplicationContext(), token.toString(), msg);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onCancelled(FirebaseError firebaseError) {
							Log.e("!_@@ onCancelled", " PushTobeSend reading");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
