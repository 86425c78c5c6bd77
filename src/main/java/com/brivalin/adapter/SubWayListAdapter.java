/*
 * Lists ServiceMapModel places in a RecyclerView, each row showing a title and either the address
 * or an arrow, depending on the flag given to the constructor. Tapping a row opens Google Maps
 * with directions to the place's coordinates, labelled with its title.
 */
package com.brivalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalin.R;
import com.brivalin.model.ServiceMapModel;

import java.util.List;
import java.util.Locale;

public class SubWayListAdapter extends RecyclerView.Adapter<SubWayListAdapter.MyViewHolder> {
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

    private List<ServiceMapModel> list;
    private Context mContext;
    /**
     * Overwritten by the constructor, so this default applies only before construction finishes.
     */
    private boolean isDetailShouldShow = true;

    public SubWayListAdapter(Context context, List<ServiceMapModel> list, boolean isDetailShouldShow) {
        this.mContext = context;
        this.list = list;
        this.isDetailShouldShow = isDetailShouldShow;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_carwash, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        try {
            final ServiceMapModel model=list.get(position);

            holder.txtTitle.setText(model.getTitle());
            // Both branches set the visibility of the address and the arrow, since a recycled
            // holder may have been bound under the other setting.
            if (isDetailShouldShow) {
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

                    // The model captured at bind time is used, so the click always targets the
                    // item this row was bound to.
                    showDirections(model.getLat(), model.getLng(), mContext, model.getTitle());
                }
            });
        } catch (Exception e) {
            Log.e("Error:", "" + e);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void showDirections(double destLat, double destLon, Context context, String title) {

        // Locale.ENGLISH keeps '.' as the decimal separator; under a locale with a comma decimal
        // separator, %f would produce "51,500000" and split the coordinate pair. For example,
        // latitude 51.5, longitude -0.12 and title "Depot" give daddr=51.500000,-0.120000 (Depot),
        // since %f prints six decimal places.
        final String typeMyPositionAsSource = String.format(Locale.ENGLISH,
                "http://maps.google.com/maps?daddr=%f,%f (%s)", destLat, destLon, title);
        final Intent pedestrianNavIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(typeMyPositionAsSource));
        // Naming the Maps activity directly means startActivity throws ActivityNotFoundException
        // if that component is not installed.
        pedestrianNavIntent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        context.startActivity(pedestrianNavIntent);
    }
}
