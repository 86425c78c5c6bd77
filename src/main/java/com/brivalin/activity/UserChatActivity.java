package com.brivalin.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivalin.R;
import com.brivalin.adapter.ChatAdapter;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.common.SendPush;
import com.brivalin.model.ChatModel;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.firebase.database.ServerValue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserChatActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBack ;
	private TextView tvTitle ;
	private ListView listView1;

	CircleImageView ivProfilePic;
	ImageView buttonSend;
	private EditText edtChat;
	LinearLayout linearLayout2;

	public Firebase ref;
	private List<ChatModel> mylist;
	private ChatAdapter adapter;
	String Name = "";
	String profile_img = "";
	String ChannelName = "";

	Boolean isReceiverOnline = false;
	String chnl_fcm_token = "";
	int unReadCounter = 0;
	String myId = Preferences.getPREF_User_Id();
	Boolean isClose = false;
	private String lastDate = "";
	int last_message_key = 0;
	// The other side of the chat: its key in the channel fields and its Users node id.
	// AdminChatActivity sets both to the user it talks to.
	String receiverKey = Constants.CloudUkAdmin;
	String receiverId = Constants.CloudUk_Admin_ID;
	// The user side only reads the group channel (no input row) and registers there for its
	// pushes; AdminChatActivity posts in it.
	boolean groupReadOnly = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);


		Firebase.setAndroidContext(this);
		ref = new Firebase(Constants.FIREBASE_URL);

		init();

		if(getIntent().getExtras() != null){
			ChannelName = getIntent().getExtras().getString("channelName");
			Name = getIntent().getExtras().getString("Name");
			profile_img = getIntent().getExtras().getString("profile_img");

			tvTitle.setText(Name);
			Glide.with(getApplicationContext()).load(profile_img)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(ivProfilePic);
		}

		adapter = new ChatAdapter(this, mylist,profile_img);
		listView1.setAdapter(adapter);

		if(ChannelName.equalsIgnoreCase(Constants.Firebase_GROUP_Channel)){
			Log.e("!_@@_Channel:>","Its a group channel here,.,..,");
			if (groupReadOnly) {
				linearLayout2.setVisibility(View.GONE);
				setGroupChatStatus();
			}
			checkLastMessage();
		}else{
			try {

				Map<String, Object> hm = new HashMap<>();
				hm.put("is"+myId+"Online", true);
				ref.child(Constants.Firebase_Channel + ChannelName).updateChildren(hm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ref.child(Constants.Firebase_Channel + ChannelName).child(myId+"unReadMsgCount").setValue(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			checkReceiverIsOnline();
		}

		getData();
	}

	private void setGroupChatStatus(){


		try {
			HashMap hmData = new HashMap();
			hmData.put(Preferences.getPREF_User_Id(), "");

			ref.child(Constants.Firebase_Channel + Constants.Firebase_GROUP_Channel + "/").child("PushTobeSend").updateChildren(hmData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkLastMessage(){

		try {
			ref.child(Constants.Firebase_Channel + ChannelName).child("last_message_key")
					.addValueEventListener(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot snapshot) {
							Log.e("!+@@_last_msg_key::->", " " + snapshot.getValue());

							if (snapshot != null) {
								try {
									last_message_key = Integer.parseInt(snapshot.getValue().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onCancelled(FirebaseError firebaseError) {

							Log.e("!_@@ onCancelled", " _last_message_key reading");

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkReceiverIsOnline() {


		try {
			ref.child(Constants.Firebase_Channel + ChannelName).child(receiverKey+"unReadMsgCount")
					.addValueEventListener(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot snapshot) {
							Log.e("!+@@_CounterValue", " " + snapshot.getValue());

							if (snapshot.getValue() != null) {

								try {
									unReadCounter = Integer.parseInt(snapshot.getValue().toString());

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {

								try {

									HashMap<String, Object> hm = new HashMap<>();
									hm.put(receiverKey+"unReadMsgCount", 0);
									ref.child(Constants.Firebase_Channel + ChannelName).updateChildren(hm);
									unReadCounter = 0;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onCancelled(FirebaseError firebaseError) {
							Log.e("!_@@ onCancelled", " isTyping reading");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ref.child(Constants.Firebase_Channel + ChannelName).child("is"+receiverKey+"Online")
					.addValueEventListener(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot snapshot) {
							Log.e("!+@@_online::->", " " + snapshot.getValue());

							if (snapshot.getValue() != null) {

								try {
									Boolean isOnline = (Boolean)snapshot.getValue();
									if (isOnline) {
										isReceiverOnline = true;
									}else{
										isReceiverOnline = false;
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {

								try {

									HashMap<String, Object> hm = new HashMap<>();
									hm.put("is"+receiverKey+"Online", false);
									ref.child(Constants.Firebase_Channel + ChannelName).updateChildren(hm);
									isReceiverOnline = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onCancelled(FirebaseError firebaseError) {
							Log.e("!_@@ onCancelled", " isTyping reading");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ref.child(Constants.Firebase_RootName+"/"+receiverId).child(Constants.chnl_fcm_token)
					.addValueEventListener(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot snapshot) {
							Log.e("!+@@_chnl_fcm_token::->", " " + snapshot.getValue());

							if (snapshot.getValue() != null) {

								try {

									if (snapshot.getValue().toString().length() > 0) {
										chnl_fcm_token = snapshot.getValue().toString();
									} else {
										chnl_fcm_token = "";
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {

								try {

									HashMap<String, Object> hm = new HashMap<>();
									hm.put(Constants.chnl_fcm_token, "");
									ref.child(Constants.Firebase_RootName + "/"+receiverId+"/").updateChildren(hm);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onCancelled(FirebaseError firebaseError) {
							Log.e("!_@@ onCancelled", " chnl_fcm_token reading");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		isClose = true;

	}

	private void getData() {

		ref.child(Constants.Firebase_Channel +ChannelName ).child("msgs").addChildEventListener(new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot snapshot, String s) {
				Log.e("!_@_@+@+@>-->",snapshot.getKey());

				if(!isClose)
				{


					Map<String, Object> value = (Map<String, Object>) snapshot.getValue();

					try {

						long msgTime = Long.parseLong(value.get(Constants.chnl_tym).toString());
						long regTym = Long.parseLong(Preferences.getPREF_Created_Date());

						Log.e("!_@@_TymRJ@@@-->", msgTime+"~~~~"+regTym);
						if(msgTime > 0 && regTym > 0 ){

							try {
								if(msgTime < regTym) {
									Log.e("!_@@_TymRJ-->","not it is not ");
									return ;
								}else{
									Log.e("!_@@_TymRJ-->","yes it is ");
									Log.e("!_@@_TymRJ-->","go to next-------------->");
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}


					} catch (Exception e) {
						e.printStackTrace();
					}



					try {


						try {

							if(!lastDate.equalsIgnoreCase(getDateOrTodayFromMilli(Long.parseLong(value.get(Constants.chnl_tym).toString())))){

								ChatModel dtchatModel=new ChatModel();
								dtchatModel.setIsNewDate("yes");
								dtchatModel.setTodayYestDate(getDateOrTodayFromMilli(Long.parseLong(value.get(Constants.chnl_tym).toString())));
								adapter.addItem(dtchatModel);

							}

							lastDate = getDateOrTodayFromMilli(Long.parseLong(value.get(Constants.chnl_tym).toString()));
							Log.e("!_@_@_DATE-:--:-->",getDateOrTodayFromMilli(Long.parseLong(value.get(Constants.chnl_tym).toString())));

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						ChatModel chats = new ChatModel();

						chats.setIsNewDate("no");
						chats.setMsg(value.get(Constants.chnl_msg).toString());
						chats.setTime(Long.parseLong(value.get(Constants.chnl_tym).toString()));

						if (value.get(Constants.chnl_senderId).toString().equals(Preferences.getPREF_User_Id())) {
							chats.setType("right");
						} else {
							chats.setType("left");
						}
						adapter.addItem(chats);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onChildChanged(DataSnapshot snapshot, String s) {
				Log.e("!_@@ Change :: ", "The " + snapshot.getKey() + "^^^^^^" + snapshot.getValue());
			}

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

	public String getDateOrTodayFromMilli(long msgTimeMillis) {
		Calendar messageTime = Calendar.getInstance();
		messageTime.setTimeInMillis(msgTimeMillis);

		Calendar now = Calendar.getInstance();

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);

		final String strDateFormate = Constants.Date_formate;
		String dateTimeString = "";

		if(now.get(Calendar.DATE) == messageTime.get(Calendar.DATE) &&
				(now.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH)) &&
				(now.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR))) {
			dateTimeString = "Today";
		} else if (yesterday.get(Calendar.DATE) == messageTime.get(Calendar.DATE) &&
				(yesterday.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH)) &&
				(yesterday.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR))) {
			dateTimeString = "Yesterday";
		} else {
			dateTimeString = DateFormat.format(strDateFormate, messageTime)+"";
		}

		return dateTimeString;
	}
	
	private void init() {
		lastDate = "";
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		ivProfilePic = (CircleImageView) findViewById(R.id.ivProfilePic);
		buttonSend = (ImageView) findViewById(R.id.buttonSend);
		edtChat = (EditText) findViewById(R.id.chatText);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		listView1 = (ListView)findViewById(R.id.listView1);
		mylist = new ArrayList<ChatModel>();

		tvBack.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == tvBack)
			finish();
		if(v == buttonSend)
		{

			sendMsg();

		}

	}

	private void sendMsg() {

//		If user connected with channel and trying to send a message
//    then add current timestamp into last message time.

		if(edtChat.getText().toString().length() <=0)
			Toast.makeText(getApplicationContext(),"Please add message",Toast.LENGTH_SHORT).show();
		else{

			try {

				String key = ref.child(Constants.Firebase_Channel +ChannelName ).child("msgs").push().getKey();
				HashMap value = new HashMap();
				value.put("message", edtChat.getText().toString());
				value.put("time", ServerValue.TIMESTAMP);
				value.put("senderId", Integer.parseInt(Preferences.getPREF_User_Id()));

				ref.child(Constants.Firebase_Channel +ChannelName ).child("msgs").child(key).setValue(value);

				HashMap setvalues = new HashMap();
				setvalues.put("last_message",  edtChat.getText().toString() );
				setvalues.put("last_message_time", ServerValue.TIMESTAMP);

				ref.child(Constants.Firebase_Channel +ChannelName ).updateChildren(setvalues);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (ChannelName.equalsIgnoreCase(Constants.Firebase_GROUP_Channel)) {
					notifyGroup(edtChat.getText().toString());
				} else if (isReceiverOnline) {
					ref.child(Constants.Firebase_Channel + ChannelName).child(receiverKey+"unReadMsgCount").setValue(0);

				} else {
					unReadCounter = unReadCounter + 1;
					ref.child(Constants.Firebase_Channel + ChannelName).child(receiverKey+"unReadMsgCount").setValue(unReadCounter);

					try {
						if (chnl_fcm_token.length() > 0) {
							SendPush sp = new SendPush();

							sp.sendSingleDevicePush(getApplicationContext(), chnl_fcm_token, edtChat.getText().toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			edtChat.setText("");
		}
	}

	/**
	 * Called after a post in the group channel. Only the admin posts there (AdminChatActivity);
	 * the user side has no input row in the group.
	 */
	void notifyGroup(String msg) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Undoes onStop on return: online again in a direct chat, no group pushes while reading.
		if(!ChannelName.equalsIgnoreCase(Constants.Firebase_GROUP_Channel)) {
			ref.child(Constants.Firebase_Channel + ChannelName).child("is"+myId+"Online").setValue(true);
		}else if (groupReadOnly) {
			setGroupChatStatus();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {

			if(!ChannelName.equalsIgnoreCase(Constants.Firebase_GROUP_Channel)) {
				try {
					HashMap<String, Object> hm = new HashMap<>();
					hm.put("is" + myId + "Online", false);
					ref.child(Constants.Firebase_Channel + ChannelName).updateChildren(hm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (groupReadOnly) {
//						In the group chat, store the last message key as this user's
//						last read message and register the push token.

				try {
					ref.child(Constants.Firebase_Channel + ChannelName).child(Preferences.getPREF_User_Id()+"last_ReadMsg")
							.setValue(last_message_key);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					HashMap hmData = new HashMap();
					hmData.put(Preferences.getPREF_User_Id(), Preferences.getPrefFCMToken());

					ref.child(Constants.Firebase_Channel + Constants.Firebase_GROUP_Channel + "/").child("PushTobeSend").updateChildren(hmData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
