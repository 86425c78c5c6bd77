/*
 * Lists car wash locations in a RecyclerView, showing each title and then one of two layouts
 * depending on the flag given to the constructor. With the flag set, the row shows the address,
 * and a tap opens directions to the location's coordinates in Google Maps. Without it, the row
 * shows an arrow, and a tap puts the model's address string into the shared Utils.pdfPath and
 * opens WebViewActivity.
 */
package com.brivalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalin.R;
import com.brivalin.activity.WebViewActivity;
import com.brivalin.common.Utils;
import com.brivalin.model.CarWashModel;

import java.util.List;
import java.util.Locale;

public class CarWashAdapter extends RecyclerView.Adapter<CarWashAdapter.MyViewHolder> {

	private Context mContext;
	private List<CarWashModel> list;

	/**
	 * Chooses, for every row, between the address-and-directions layout and the arrow-and-web-view
	 * layout.
	 */
	private boolean isDetailShouldShow = true;

	public class MyViewHolder extends RecyclerView.ViewHolder {

		TextView txtTitle, txtAddress;
		LinearLayout layoutArrow;
		public MyViewHolder(View view) {
			super(view);

			view.setClickable(true);
			txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			txtAddress = (TextView) view.findViewById(R.id.txtAddress);
			layoutArrow = (LinearLayout) view.findViewById(R.id.layoutArrow);
		}
	}


	public CarWashAdapter(Context mContext, List<CarWashModel> list, boolean isDetailShouldShow) {
		this.mContext = mContext;
		this.list = list;
		this.isDetailShouldShow = isDetailShouldShow;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_carwash, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		try {
			final CarWashModel model = list.get(position);

			holder.txtTitle.setText(model.getTitle());

			// Both views have their visibility set on every bind, so a recycled row never keeps
			// the other layout.
			if(isDetailShouldShow) {
				holder.txtAddress.setText(model.getAddress());
				holder.txtAddress.setVisibility(View.VISIBLE);
				holder.layoutArrow.setVisibility(View.GONE);
			} else {
				holder.layoutArrow.setVisibility(View.VISIBLE);
				holder.txtAddress.setVisibility(View.GONE);
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(isDetailShouldShow) {
						showDirections(model.getLat(), model.getLng(), mContext, model.getTitle());
					} else {
						// Passes the value through a static field, which is set before the
						// activity starts so that the activity can read it.
						Utils.pdfPath = model.getAddress();
						mContext.startActivity(new Intent(mContext, WebViewActivity.class));
					}
				}
			});

		} catch (Exception e) {
			Log.e("Error:", ""+e);
		}

	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Resolves the colour resource id against the context's resources before applying it to the
	 * card.
	 */
	void setBackground(int colorID, CardView cardView) {
		cardView.setCardBackgroundColor(mContext.getResources().getColor(colorID));
	}


	public void showDirections(double destLat, double destLon, Context context, String title){

		// Locale.ENGLISH keeps a decimal point in the coordinates. %f gives six decimals, so 12.5
		// becomes "12.500000". The title in parentheses labels the destination.
		String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", destLat, destLon, title);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		// Sends the intent to the Maps app's activity by its class name; if that activity isn't
		// installed, startActivity throws ActivityNotFoundException.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		context.startActivity(intent);
	}
}
