/*
 * Binds category items to grid cells that show an icon and a title. The list is held by reference:
 * setdata replaces it, and getData returns that same object, so edits made through getData change
 * what is shown. getView reuses recycled cells through a ViewHolder kept in the view's tag.
 */
package com.altero.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.altero.www.R;
import com.altero.www.modal.MenuModal;
import com.altero.www.utils.Constant;

import java.util.List;

/**
 * Grid of categories (icon and title) on the right of the category picker. setdata swaps the
 * shown list; the caller notifies the view.
 */
public class MenuPageRightAdapter extends BaseAdapter {
    private Context context;
    private List<MenuModal> list;

    public MenuPageRightAdapter(Context context, List<MenuModal> list) {
        this.context = context;
        this.list = list;
    }

    public void setdata(List<MenuModal> list) {
        this.list = list;
    }

    public List<MenuModal> getData() {
        return this.list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid can be attached before any data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public MenuModal getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the data is swapped.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // The cell is inflated with attachToRoot set to false, so the grid adds it itself.
            view = LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
            holder = new ViewHolder();
            holder.menu_icon = view.findViewById(R.id.menu_icon);
            holder.menu_title = view.findViewById(R.id.menu_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MenuModal modal = list.get(position);
        holder.menu_title.setText(modal.getTitle());
        // Picasso resizes each icon to 50 by 50 pixels before showing it.
        Picasso.with(context).load(Constant.SERVER_FILE_HOST +
                modal.getIcon()).resize(50, 50).into(holder.menu_icon);
        return view;
    }

    class ViewHolder {
        ImageView menu_icon;
        TextView menu_title;
    }
}
