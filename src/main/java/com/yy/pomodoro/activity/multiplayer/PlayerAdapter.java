/*
 * Binds each Player in the list to a recycled item_player row showing the nickname, a rank icon
 * for the player's plant and status stamps. Rows are inflated once and reused, with child views
 * cached in a ViewHolder stored as the row's tag.
 */
package com.yy.pomodoro.activity.multiplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.jsonresult.Player;

public final class PlayerAdapter extends BaseListAdapter<Player> {
    /**
     * A null convertView means no recycled row is available, so a row is inflated and its holder
     * attached. A recycled row reuses the holder from its tag.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.plantView = (ImageView) convertView.findViewById(R.id.iv_plant);
            holder.stampsView = (StatusStampsView) convertView.findViewById(R.id.ssv_stamps);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        Player player = getItem(position);
        // A row with no holder or no player is returned unchanged, so it keeps whatever content it
        // last showed.
        if (holder == null || player == null) {
            return convertView;
        }

        holder.nameView.setText(player.nick);

        Plant plant = Plant.fromType(player.plantType);
        // When fromType finds no plant, resource 0 is set so a recycled row does not keep the
        // previous player's icon.
        if (plant != null) {
            holder.plantView.setImageResource(plant.getRankIcon());
        } else {
            holder.plantView.setImageResource(0);
        }

        // Stamps are drawn from both the enter count and the status together.
        holder.stampsView.setStatuses(player.enterCount, player.status);

        return convertView;
    }

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    static final class ViewHolder {
        /** 玩家昵称 */
        TextView nameView;

        /** 植物图标 */
        ImageView plantView;

        /** 印章 */
        StatusStampsView stampsView;
    }
}
