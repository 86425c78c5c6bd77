/*
 * Supplies the navigation drawer's rows, each drawn with its title and icon in grey on a white
 * background. The row whose index equals selectedPos is drawn highlighted instead: light grey
 * background, a blue marker strip in tvClr, blue title text and, for positions 0 to 7, the
 * selected variant of that row's icon. setSelection only stores the index, and getView reads it
 * the next time each row is drawn.
 */
package com.brivalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivalin.R;
import com.brivalin.model.NavDrawerItemModel;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private ArrayList<NavDrawerItemModel> navDrawerItems;
    /**
     * No row has index -1, so nothing is highlighted until setSelection is called.
     */
    private static final int NOT_SELECTED = -1;

    public NavigationAdapter(Context context, ArrayList<NavDrawerItemModel> list) {
        this.context = context;
        this.navDrawerItems = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View row = convertView;

        if (row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.row_drawer_values, null);
            holder.ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
            holder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
            holder.tvClr = (TextView) row.findViewById(R.id.tvClr);
            holder.rlItems = (RelativeLayout) row.findViewById(R.id.rlItems);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Title colour and icon are reset to their unselected values on every bind, so a recycled
        // row that was once highlighted does not keep its blue title or selected icon.
        holder.rlItems.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(navDrawerItems.get(position).getTitle());
        holder.tvTitle.setTextColor(Color.parseColor("#848484"));
        holder.ivIcon.setImageResource(navDrawerItems.get(position).getIcon());


        // Only one row matches selectedPos; every other row takes the else branch below.
        if (position == selectedPos) {
            row.setBackgroundColor(Color.parseColor("#E8E8E8"));

            // Each case from 0 to 7 sets the same blue colours and swaps in a fixed selected icon,
            // so the order of the items in the list must match this switch. For example, selecting
            // position 3 shows ic_side_menu_chat_selected whatever item sits at index 3.
            switch (position) {

                case 0:
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_home_selected);
                    break;
                case 1:
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_profile_selected);
                    break;
                case 2:
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_document_selected);
                    break;
                case 3:
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_chat_selected);
                    break;
                case 4:
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_change_password_selected);
                    break;
                case 5:
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_about_us_selected);
                    break;
                case 6:
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_coming_soon_selected);
                    break;
                case 7:
                    holder.tvClr.setBackgroundColor(Color.parseColor("#1AA1D9"));
                    holder.tvTitle.setTextColor(Color.parseColor("#1AA1D9"));
                    holder.ivIcon.setImageResource(R.drawable.ic_side_menu_logout_selected);
                    break;

                // A selected position of 8 or more falls back to a white background and strip, and
                // the item's normal icon set above stays in place.
                default:
                    row.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.tvClr.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;

            }
        } else {
            // Unselected rows are painted white explicitly because a recycled row may still have
            // the grey background and blue strip of a former selection.
            row.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tvClr.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return row;
    }

    public class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle, tvClr;
        RelativeLayout rlItems;
    }

    private int selectedPos = NOT_SELECTED;

    /**
     * Both branches store position, so every call replaces the selected index, including -1 or an
     * index beyond the list.
     */
    public void setSelection(int position) {
        if (selectedPos == position) {
            selectedPos = position;
        } else selectedPos = position;
    }
}
