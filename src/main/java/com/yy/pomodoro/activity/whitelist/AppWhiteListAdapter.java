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

/**
 * Each row shows an app's icon, its name and a check mark when the app is in the white list.
 */
public final class AppWhiteListAdapter extends BaseListAdapter<AppItem> {

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        Context localContext = paramViewGroup.getContext();
        ViewHolder localViewHolder;
        // Child views are looked up only for a newly inflated row; recycled rows take the holder
        // from their tag.
        if (paramView == null) {
            paramView = LayoutInflater.from(localContext).inflate(R.layout.item_app_white_list, paramViewGroup, false);
            localViewHolder = new ViewHolder();
            localViewHolder.icon = (ImageView) paramView.findViewById(R.id.iv_icon);
            localViewHolder.nameView = (TextView) paramView.findViewById(R.id.tv_name);
            localViewHolder.checkedIcon = (ImageView) paramView.findViewById(R.id.iv_checked);
            paramView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) paramView.getTag();
        }
        AppItem appItem = getItem(paramInt);
        localViewHolder.icon.setImageDrawable(appItem.icon);
        localViewHolder.nameView.setText(appItem.name);

        // Visibility is set in both cases so a recycled row never keeps the previous item's check
        // mark.
        localViewHolder.checkedIcon.setVisibility(appItem.inWhiteList ? View.VISIBLE : View.GONE);
        return paramView;
    }

    /**
     * Caches a row's child views to avoid findViewById on every bind.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView nameView;
        ImageView checkedIcon;// 是否被选中到白名单里
    }

}
