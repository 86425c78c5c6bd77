/*
 * Feeds a chat screen's list with two kinds of row: date headers and message bubbles. Each model's
 * isNewDate flag picks the row type, and for messages its type picks the left or the right bubble.
 * Left bubbles show the profile URL given to the constructor, and right bubbles show the signed-in
 * user's thumbnail from Preferences. addItem appends a model and refreshes, and each message time
 * is formatted as a time of day only.
 */
package com.brivalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.common.Preferences;
import com.brivalin.model.ChatModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	Activity activity;
	List<ChatModel> myList;
	LayoutInflater inflater;
	ChatModel model;
	/**
	 * Avatar URL loaded into every left-side bubble.
	 */
	String left_Profile = "";

	public ChatAdapter(Activity activity, List<ChatModel> myList, String left_Profile) {
		super();
		this.activity = activity;
		this.myList = myList;
		this.left_Profile = left_Profile;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Declaring two types makes the list hand getView only recycled views of the same type, so the
	 * tag casts below match.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ChatModel model = (ChatModel) getItem(position);
		// "yes" in any case makes the row a date header (type 0); any other value makes it a
		// message row (type 1).
		return (model.getIsNewDate().equalsIgnoreCase("yes")) ? 0 : 1;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		DataViewHolder DATA_holder = null;
		DateHolder date_Holder = null;
		if (view == null) {
			if (getItemViewType(position) == 0) {
				if (view == null) {
					date_Holder = new DateHolder();
					LayoutInflater vi = (LayoutInflater) parent.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.row_date_header, null);

					date_Holder.tvDate = (TextView) view.findViewById(R.id.tvdate);
					view.setTag(date_Holder);
				}
			} else {
				if (view == null) {
					DATA_holder = new DataViewHolder();
					LayoutInflater vi = (LayoutInflater) parent.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.row_chat_blue, null);

					DATA_holder.tvLeft = (TextView) view.findViewById(R.id.tvLeft);
					DATA_holder.tvRight = (TextView) view.findViewById(R.id.tvRight);
					DATA_holder.llRight = (LinearLayout) view.findViewById(R.id.llRight);
					DATA_holder.llLeft = (LinearLayout) view.findViewById(R.id.llLeft);
					DATA_holder.ivRightImg = (CircleImageView) view.findViewById(R.id.ivRightImg);
					DATA_holder.ivLeftImg = (CircleImageView) view.findViewById(R.id.ivLeftImg);
					DATA_holder.tvLefttym = (TextView) view.findViewById(R.id.tvLefttym);
					DATA_holder.tvRyttym = (TextView) view.findViewById(R.id.tvRyttym);
					view.setTag(DATA_holder);
				}
			}
		} else {
			// A recycled view was built for this same type, so its tag is the holder of that type.
			if (getItemViewType(position) == 0) {
				date_Holder = (DateHolder) view.getTag();
			} else {
				DATA_holder = (DataViewHolder) view.getTag();
			}
		}

		if (getItemViewType(position) == 0) {
			model = (ChatModel) getItem(position);
			date_Holder.tvDate.setText(model.getTodayYestDate());
		} else {
			model = (ChatModel) getItem(position);
			// Only the exact string "left" shows the left bubble; any other type shows the right
			// one.
			if (model.getType().equals("left")) {
				// Both bubbles have their visibility set on every bind, because a recycled row may
				// still show the other side.
				DATA_holder.llRight.setVisibility(View.GONE);
				DATA_holder.llLeft.setVisibility(View.VISIBLE);
				DATA_holder.tvLeft.setText(model.getMsg());
				DATA_holder.tvLefttym.setText("" + getSmsTodayYestFromMilli(model.getTime()));
				Glide.with(activity).load(left_Profile).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(DATA_holder.ivLeftImg);
			} else {
				Log.e("!_@@_ryt_pic", Preferences.getPREF_User_Image_thumb());
				DATA_holder.llLeft.setVisibility(View.GONE);
				DATA_holder.llRight.setVisibility(View.VISIBLE);
				DATA_holder.tvRight.setText(model.getMsg());
				DATA_holder.tvRyttym.setText("" + getSmsTodayYestFromMilli(model.getTime()));
				// Reads the user's thumbnail from Preferences on each bind, showing the launcher
				// icon until the image loads.
				Glide.with(activity).load(Preferences.getPREF_User_Image_thumb()).fitCenter().placeholder(R.mipmap.ic_launcher).diskCacheStrategy(DiskCacheStrategy.ALL).into(DATA_holder.ivRightImg);
			}
		}
		return view;
	}

	/*
	 * date Header holder
	 */
	private class DateHolder {
		private TextView tvDate;
	}

	/*
	 * Chat Row Holder
	 */
	private class DataViewHolder {
		private TextView tvLeft;
		private TextView tvRight;
		private CircleImageView ivLeftImg;
		private CircleImageView ivRightImg;
		private LinearLayout llLeft;
		private LinearLayout llRight;
		private TextView tvLefttym;
		private TextView tvRyttym;
	}

	/**
	 * Appends at the end and refreshes, so the caller has to add any date header row before its
	 * messages.
	 */
	public void addItem(ChatModel chatModel) {
		myList.add(chatModel);
		notifyDataSetChanged();

	}

	/**
	 * Always formats the time of day only, with no date, whatever day the message was sent.
	 */
	public String getSmsTodayYestFromMilli(long msgTimeMillis) {
		Calendar messageTime = Calendar.getInstance();
		messageTime.setTimeInMillis(msgTimeMillis);

		String strTimeFormate = Constants.TIME_formate;
		return ("" + DateFormat.format(strTimeFormate, messageTime));
	}

}
