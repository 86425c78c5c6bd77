/*
 * Shows chat channels in a list, holding each channel's model in a map keyed by channel key and
 * keeping the row order in a separate key list. addItem and updateItm write into the map and then
 * call dataSort, which rebuilds the map and the key list in descending time order and refreshes
 * the list. getView turns a position into a key and then a model, and binds the name, message,
 * unread count and formatted time, with the profile picture loaded through Glide. The filter
 * matches names and swaps in a filtered map and key list, while originalList keeps the unfiltered
 * map once a search has started.
 */
package com.brivalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivalin.R;
import com.brivalin.common.Constants;
import com.brivalin.model.NewInboxModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdminInboxAdapter extends BaseAdapter implements Filterable {
	private Activity context;
	/**
	 * Channel key to model; has no order of its own, so mKeys decides which model sits at each
	 * position.
	 */
	private HashMap<String, NewInboxModel> inboxList;
	LayoutInflater inflater;
	/**
	 * Keys in display order; position i in the list is the model stored under mKeys.get(i).
	 */
	private ArrayList mKeys;
	private NewInboxModel model;

	public AdminInboxAdapter(Activity con, HashMap<String, NewInboxModel> ref_list) {
		this.context = con;
		this.inboxList = ref_list;
		mKeys = new ArrayList();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		// Counts the map, so this depends on mKeys holding exactly one key per map entry, which
		// dataSort rebuilds each time.
		return inboxList.size();
	}

	@Override
	public NewInboxModel getItem(int position) {
		return inboxList.get(mKeys.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder hv;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the holder kept in its tag.
		if (row == null) {
			hv = new ViewHolder();

			row = inflater.inflate(R.layout.row_inbox_item, null);

			hv.tvname = (TextView) row.findViewById(R.id.tvname);
			hv.tvMsg = (TextView) row.findViewById(R.id.tvUsrSince);
			hv.tvTime = (TextView) row.findViewById(R.id.tvTime);
			hv.tvMsgCounter = (TextView) row.findViewById(R.id.tvMsgCounter);
			hv.llMsgCounter = (LinearLayout) row.findViewById(R.id.llMsgCounter);
			hv.imgOfmsg = (CircleImageView) row.findViewById(R.id.imgOfmsg);

			hv.pbProfileMsg = (ProgressBar) row.findViewById(R.id.pbProfileMsg);
			row.setTag(hv);

		} else {
			hv = (ViewHolder) row.getTag();
		}

		model = getItem(position);

		try {
			// The spinner is shown before every load and hidden by both callbacks. Returning false
			// lets Glide still put the image or the failure result into the view.
			hv.pbProfileMsg.setVisibility(View.VISIBLE);
			final ViewHolder holder = hv;
			Glide.with(context).load(model.getProfile()).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

					holder.pbProfileMsg.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {

					holder.pbProfileMsg.setVisibility(View.GONE);
					return false;
				}
			}).diskCacheStrategy(DiskCacheStrategy.ALL).into(hv.imgOfmsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hv.tvname.setText(model.getName());
		hv.tvMsg.setText(model.getMessage());

		try {
			// A count of zero or below hides the badge and its container; any positive count is
			// shown as text.
			if (model.getUnreadCnt() <= 0) {
				hv.tvMsgCounter.setVisibility(View.GONE);
				hv.llMsgCounter.setVisibility(View.GONE);
			} else {
				hv.llMsgCounter.setVisibility(View.VISIBLE);
				hv.tvMsgCounter.setVisibility(View.VISIBLE);
				hv.tvMsgCounter.setText("" + model.getUnreadCnt());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A time of zero or less hides the time view, so rows with no time show none.
			if (model.getTime() > 0) {
				hv.tvTime.setVisibility(View.VISIBLE);
				hv.tvTime.setText("" + getSmsTodayYestFromMilli(model.getTime()));
			} else {
				hv.tvTime.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	public void addItem(String Channelkey, NewInboxModel bean) {
		inboxList.put(Channelkey, bean);
		// During a search the unfiltered snapshot takes the new channel too, so clearing the search
		// still shows it.
		if (originalList != null) {
			originalList.put(Channelkey, bean);
		}
		// This appended position is only temporary, because dataSort rebuilds mKeys from the map.
		// A key that is added twice is replaced in the map and so still ends up in one row.
		mKeys.add(Channelkey);
		try {
			dataSort(inboxList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sorts the given map's entries but always writes the result into inboxList and mKeys; every
	 * caller here passes inboxList.
	 */
	public void dataSort(HashMap<String, NewInboxModel> myInboxData) {

		Set<Map.Entry<String, NewInboxModel>> set = myInboxData.entrySet();
		// Copying the entries into a list first is required, because the map is cleared below and
		// its entry set would go empty with it.
		List<Map.Entry<String, NewInboxModel>> list = new ArrayList<Map.Entry<String, NewInboxModel>>(set);
		Collections.sort(list, new Comparator<Map.Entry<String, NewInboxModel>>() {
			@Override
			public int compare(Map.Entry<String, NewInboxModel> o1, Map.Entry<String, NewInboxModel> o2) {
				// Newest first, comparing the times as decimal strings. For two times with the
				// same digit count, such as 1700000000000 and 1600000000000, the larger time is
				// placed first.
				return (String.valueOf((o2.getValue()).getTime()).compareTo(String.valueOf((o1.getValue()).getTime())));
			}
		});
		inboxList.clear();
		mKeys.clear();
		for (int i = 0; i < list.size(); i++) {
			Map.Entry map = list.get(i);
			inboxList.put((map.getKey()).toString(), (NewInboxModel) map.getValue());
			mKeys.add((map.getKey()).toString());
		}
		notifyDataSetChanged();
	}

	/**
	 * Finds the key case-insensitively in the row order, then replaces the stored model. The new
	 * bean takes its profile, name and user id from the old one, so an update that carries only
	 * message data keeps those fields.
	 */
	public void updateItm(String Channelkey, NewInboxModel bean) {
		for (int i = 0; i < inboxList.size(); i++) {
			if (mKeys.get(i).toString().equalsIgnoreCase(Channelkey)) {
				NewInboxModel oldBean = inboxList.get(Channelkey);
				bean.setProfile(oldBean.getProfile());
				bean.setName(oldBean.getName());
				bean.setUserId(oldBean.getUserId());
				inboxList.put(Channelkey, bean);
				break;
			}
		}
		// Re-sorts even when no row matched, so a changed time moves its row to the right place.
		try {
			dataSort(inboxList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (originalList != null && originalList.containsKey(Channelkey)) {
			// A search is on: the unfiltered snapshot takes the update too, so clearing the search
			// shows every row.
			NewInboxModel oldBean = originalList.get(Channelkey);
			bean.setProfile(oldBean.getProfile());
			bean.setName(oldBean.getName());
			bean.setUserId(oldBean.getUserId());
			originalList.put(Channelkey, bean);
		}
	}

	public class ViewHolder {
		private TextView tvname;
		private TextView tvMsg;
		private TextView tvTime;
		private TextView tvMsgCounter;
		private LinearLayout llMsgCounter;
		private CircleImageView imgOfmsg;
		private ProgressBar pbProfileMsg;
	}

	/**
	 * A message sent today shows the time format, and any other day shows the date format. Date,
	 * month and year all have to match the current calendar.
	 */
	public String getSmsTodayYestFromMilli(long msgTimeMillis) {
		Calendar messageTime = Calendar.getInstance();
		messageTime.setTimeInMillis(msgTimeMillis);
		Calendar now = Calendar.getInstance();

		String strTimeFormate = Constants.TIME_formate;
		String strDateFormate = Constants.Date_formate;
		return (now.get(Calendar.DATE) == messageTime.get(Calendar.DATE)
				&& now.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH)
				&& now.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR))
						? ("" + DateFormat.format(strTimeFormate, messageTime))
						: ("" + DateFormat.format(strDateFormate, messageTime));
	}

	/**
	 * Null until the first filter runs; after that it holds the unfiltered map, while inboxList
	 * holds only the matches.
	 */
	private HashMap<String, NewInboxModel> originalList = null;

	@Override
	public Filter getFilter() {
		return new Filter() {
			ArrayList<String> filteredKeys;
			// Copied here, on the thread that asks for the filter, because addItem and updateItm change
			// the maps on that thread while performFiltering runs on a worker thread.
			final HashMap<String, NewInboxModel> searched = new HashMap<String, NewInboxModel>(originalList != null ? originalList : inboxList);

			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults fr = new FilterResults();
				HashMap<String, NewInboxModel> filList = new HashMap<String, NewInboxModel>();
				filteredKeys = new ArrayList<String>();
				
				// Only the first search records the full map here. Later runs find it set, because
				// inboxList by then points at a filtered map.
				if (originalList == null) {
					originalList = inboxList;
				}

				// The match is a case-insensitive substring of the name, so "an" matches "Dana".
				// An empty constraint matches every name, which puts all rows back.
				if (constraint != null) {
					if (originalList != null && originalList.size() > 0) {
						for (Map.Entry<String, NewInboxModel> g : searched.entrySet()) {
							if (g.getValue().getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
								filList.put(g.getKey(), g.getValue());
								filteredKeys.add(g.getKey());
							}
						}
					}
					fr.values = filList;
				}
				return fr;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the main thread. It swaps in the filtered map and keys, and then
				// dataSort puts the matches in time order.
				inboxList = (HashMap<String, NewInboxModel>) results.values;
				mKeys = filteredKeys;
				dataSort(inboxList);
			}
		};
	}
}
