/*
 * Binds member records to list rows that show the name, a "Member since" line, a badge for
 * subscribed members and a round profile photo that Glide loads while a progress bar spins until
 * the load succeeds or fails. Tapping a row opens ViewProfileActivity with that member's details.
 * The filter replaces memberList with the members whose registration number or name contains the
 * typed text; Utils.isProvider decides which field is searched. The first filter pass saves the
 * list it started from in origanlList, so later queries search that full list and not the previous
 * result.
 */
package com.brivalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivalin.R;
import com.brivalin.activity.ViewProfileActivity;
import com.brivalin.common.Utils;
import com.brivalin.model.MemberModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter implements Filterable {
    private Activity context;
    /**
     * Reassigned on every getView call, so it holds the item of the row bound last, not of any
     * particular row.
     */
    private MemberModel model;
    LayoutInflater inflater;
    private ArrayList<MemberModel> memberList;
    /**
     * Null until the first filter pass, which points it at the current memberList; after that it
     * stays the list every query is matched against.
     */
    private ArrayList<MemberModel> origanlList;


    public MemberAdapter(Activity context, ArrayList<MemberModel> ref_list) {
        this.context = context;
        this.memberList = ref_list;
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public MemberModel getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled: a new row is inflated and its child views cached in a ViewHolder tag only
     * when convertView is null; otherwise the cached holder is reused and every field is set again
     * for the new position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View row = convertView;
        if (row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.row_member_item, null);
            holder.tvname = (TextView) row.findViewById(R.id.tvname);
            holder.tvUsrSince = (TextView) row.findViewById(R.id.tvUsrSince);
            holder.ivMember = (CircleImageView) row.findViewById(R.id.ivMember);
            holder.ivVerifyImg = (ImageView) row.findViewById(R.id.ivVerifyImg);
            holder.pbProfile = (ProgressBar) row.findViewById(R.id.pbProfile);
            holder.rlImage = (RelativeLayout) row.findViewById(R.id.rlImage);
            holder.llMain = (LinearLayout) row.findViewById(R.id.llMain);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        model = getItem(position);

        try {

            holder.tvname.setText(model.getName());
            holder.tvUsrSince.setText("Member since " + model.getMemberTime());
            // The spinner is shown again on each bind because a recycled row may have had it
            // hidden by an earlier load.
            holder.pbProfile.setVisibility(View.VISIBLE);

            // Only the exact text "1", in any case, counts as subscribed; any other value hides
            // the badge.
            if (model.getIsSubscribed().equalsIgnoreCase("1")) {
                holder.ivVerifyImg.setVisibility(View.VISIBLE);
            } else {
                holder.ivVerifyImg.setVisibility(View.GONE);
            }


            // Both listener callbacks hide the spinner and return false, so Glide still handles
            // the result itself: it shows the image on success or its own fallback on failure.
            Glide.with(context).load(model.getProfile()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.pbProfile.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.pbProfile.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivMember);
            // The position is stored on the row's clickable layout so the click handler reads the
            // position of whatever the recycled row shows now.
            holder.llMain.setTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The position is resolved against memberList at click time, so after
                    // filtering it indexes the filtered list that the adapter is showing.
                    int pos = (Integer) holder.llMain.getTag();
                    MemberModel mymodel = memberList.get(pos);
                    context.startActivity(new Intent(context, ViewProfileActivity.class).putExtra("AllDetails", mymodel.getMemberDetails()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return row;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults fr = new FilterResults();
                ArrayList<MemberModel> filList = new ArrayList<MemberModel>();

                // With isProvider equal to "1" members are matched on registration number,
                // otherwise on name; both match case-insensitively on a substring. For example,
                // the query "ab" lowercased matches the name "Abby" because "abby" contains "ab".
                if (Utils.isProvider.equals("1")) {

                    if (origanlList == null)
                        origanlList = memberList;

                    if (constraint != null) {
                        if (origanlList != null && origanlList.size() > 0) {
                            for (final MemberModel g : origanlList) {
                                // Members without a registration number are skipped rather than
                                // compared.
                                if (g.getvRegistrationNumber() != null && g.getvRegistrationNumber().toLowerCase().contains(constraint.toString().toLowerCase()))
                                    filList.add(g);
                            }
                        }
                        // An empty query matches every member, since every string contains "".
                        // When the constraint is null, values stays unset.
                        fr.values = filList;
                    }
                } else {
                    if (origanlList == null)
                        origanlList = memberList;

                    if (constraint != null) {
                        if (origanlList != null && origanlList.size() > 0) {
                            for (final MemberModel g : origanlList) {
                                if (g.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                                    filList.add(g);
                            }
                        }
                        fr.values = filList;
                    }
                }
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter switches to the list built in performFiltering, then asks the view
                // to redraw from it.
                memberList = (ArrayList<MemberModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    protected class ViewHolder {
        TextView tvname, tvUsrSince;
        CircleImageView ivMember;
        ImageView ivVerifyImg;
        ProgressBar pbProfile;
        RelativeLayout rlImage;
        LinearLayout llMain;
    }
}
