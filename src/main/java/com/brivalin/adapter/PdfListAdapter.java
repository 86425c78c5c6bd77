/*
 * Lists CarWashModel entries in a RecyclerView, each row showing a title and an arrow. The tag
 * given to the constructor decides whether a discount value is shown: it is shown for "mot",
 * "insurance" and "account" and hidden for any other tag. Tapping a row stores the entry's address
 * in the shared static Utils.pdfPath and starts WebViewActivity with the entry as the "object"
 * extra.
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

import java.io.Serializable;
import java.util.List;

public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.MyViewHolder> {
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDiscount;
        LinearLayout layoutArrow;

        public MyViewHolder(View view) {
            super(view);
            view.setClickable(true);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtDiscount = (TextView) view.findViewById(R.id.txtDiscount);
            layoutArrow = (LinearLayout) view.findViewById(R.id.layoutArrow);
        }
    }

    /**
     * Compared with equals on each bind; a null tag throws there, and the catch block logs it and
     * leaves the row half bound.
     */
    private String tag = "";
    private List<CarWashModel> list;
    private Context mContext;

    public PdfListAdapter(Context context, List<CarWashModel> list, String tag) {
        this.mContext = context;
        this.list = list;
        this.tag = tag;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pfd_list_row_carwash, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        try {
            final CarWashModel model = list.get(position);
            holder.txtTitle.setText(model.getTitle());
            holder.layoutArrow.setVisibility(View.VISIBLE);
            if (tag.equals("mot")) {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                // Concatenating with an empty string makes the argument a String whatever type
                // getDiscount returns, so the CharSequence overload of setText is used.
                holder.txtDiscount.setText("" + model.getDiscount());
            } else if (tag.equals("insurance")) {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                holder.txtDiscount.setText("" + model.getDiscount());
            } else if (tag.equals("account")) {
                holder.txtDiscount.setVisibility(View.VISIBLE);
                holder.txtDiscount.setText("" + model.getDiscount());
            }else {
                // The discount view is hidden explicitly because a recycled holder may still show
                // a value from an earlier bind.
                holder.txtDiscount.setVisibility(View.GONE);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is written to the static field before the activity starts, so
                    // whatever runs next finds the path of the row tapped last.
                    Utils.pdfPath = model.getAddress();

                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    // The cast requires CarWashModel to implement Serializable; the listener runs
                    // outside the try block, so a failure here is not caught.
                    intent.putExtra("object", (Serializable) list.get(position));
                    mContext.startActivity(intent);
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


    /**
     * Resolves a colour resource id into a colour value and applies it as the card's background.
     */
    void setBackground(int colorID, CardView cardView) {
        cardView.setCardBackgroundColor(mContext.getResources().getColor(colorID));
    }

    public void showDirections(String address, Context context) {

        // Uri.encode escapes spaces and other reserved characters in the address so it can stand
        // as the q query parameter.
        final String typeMyPositionAsSource = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
        final Intent pedestrianNavIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(typeMyPositionAsSource));
        // Naming the Maps activity directly sends the intent only to that component, so
        // startActivity throws ActivityNotFoundException on a device without it.
        pedestrianNavIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        context.startActivity(pedestrianNavIntent);
    }

}
