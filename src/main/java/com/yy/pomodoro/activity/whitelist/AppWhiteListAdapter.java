/*
 * Builds the rows of the white-list screen, each showing an app's icon, its name and a check mark
 * visible only while that app's inWhiteList flag is set. New rows are inflated once and their
 * child views stored in a ViewHolder tag. Recycled rows reuse those views instead of looking them
 * up again.
 */
package com.yy.pomodoro.activity.whitelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppListModel.AppItem;

public final class AppWhiteListAdapter extends BaseListAdapter<AppItem> {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            // Passing false inflates with the parent's layout params but leaves attaching to the
            // ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_white_list, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        AppItem appItem = getItem(position);
        holder.icon.setImageDrawable(appItem.icon);
        holder.nameView.setText(appItem.name);

        // Set in both directions because a recycled row keeps the previous item's visibility; GONE
        // also frees the mark's space.
        holder.checkedIcon.setVisibility(appItem.inWhiteList ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches the three child views of one row so getView only looks them up once per inflated row.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView nameView;
        ImageView checkedIcon;// 是否被选中到白名单里
    }

}
