/*
 * Shows a fixed ten-row leaderboard, with the user's own rank and duration in a status line above
 * it. onCreateView builds a pull-to-refresh list backed by a RankAdapter and asks the task manager
 * for the ranking. A pull-down and a successful upload both ask again. Each ranking result reaches
 * onRanking, which pads the list, rewrites the status line and ends the refresh spinner, so a pull
 * keeps spinning until a result is handled. RankAdapter colours each row by its position and
 * blanks out padding rows.
 */
package com.yy.pomodoro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshBase;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.androidlib.widget.util.LoadingAnimator;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.jsonresult.Rank;

import java.util.List;

/**
 * RankingList页。
 */
public class RankingFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AppCallbacks.RankingCallback, AppCallbacks.UploadCallback {
    private LoadingAnimator loadingAnimator;
    private TextView statusView;
    private RankAdapter rankAdapter;
    private PullToRefreshListView listView;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_ranking, null);
        statusView = (TextView) view.findViewById(R.id.tv_my_status);

        rankAdapter = new RankAdapter();
        // The loading animator wraps the list, and attachAdapter hands back the pull-to-refresh
        // list it manages for this adapter.
        loadingAnimator = (LoadingAnimator) view.findViewById(R.id.la_ranking);
        // 创建下拉刷新的ListView
        listView = (PullToRefreshListView) loadingAnimator.attachAdapter(rankAdapter);
        listView.setAdapter(rankAdapter);
        listView.setOnRefreshListener(this);

        // Shows a starting status before any result arrives: rank 0, and because the duration is 0
        // the "none" string takes its place.
        updateStatus(0, 0);

        // 每次进入激励页面刷新一次排行榜
        AppModel.INSTANCE.getTaskManager().queryRanking();

        return view;
    }

    @Override
    public void onRanking(boolean result, List<Rank> ranks, int myRank, int duration) {
        // setItems pads the given list in place up to ten rows, so the caller's list itself gains
        // placeholder entries.
        rankAdapter.setItems(ranks);
        updateStatus(myRank, duration);
        // Ends the pull-down spinner whether or not the query succeeded; the list and status are
        // still refreshed with whatever was passed in.
        listView.onRefreshComplete();

        // getActivity() is null once the fragment is detached, so a failure that arrives then
        // shows no toast.
        if (!result && getActivity() != null) {
            ToastUtils.showToastById(getActivity(), R.string.query_ranking_failed);
        }
    }

    private void updateStatus(int myRank, int duration) {
        // A duration of 0 or less shows the "none" string instead of a number. Example: myRank 3
        // and duration 0 formats my_status with 3 and the none text; duration 40 formats it with 3
        // and "40".
        String durationString = duration > 0 ? String.valueOf(duration) : getString(R.string.none);
        String statusText = getString(R.string.my_status, myRank, durationString);
        statusView.setText(statusText);
    }

    /**
     * Not marked as an override and left empty, so reaching the end of the list loads nothing
     * more.
     */
    public void onLastItemVisible() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPullDownToRefresh() {
        // A pull re-issues the same query; onRanking then closes the refresh.
        AppModel.INSTANCE.getTaskManager().queryRanking();
    }

    @Override
    public void onUploadSuccess() {
        // Requeries after an upload so the user's new score appears on the board.
        AppModel.INSTANCE.getTaskManager().queryRanking();
    }

    /**
     * Adapter that always presents at least rankCount rows. Rows past the real entries all hold
     * one shared placeholder instance, which getView recognises by reference.
     */
    private static final class RankAdapter extends BaseListAdapter<Rank> {
        private final int rankCount = 10;//固定排行榜上只显示TOP10
        private final Rank placeholderRank = new Rank();

        @Override
        public final void setItems(List<Rank> items) {
            // 填充保证条目数
            for (int i = items.size(); i < rankCount; i++) {
                // The same placeholderRank object fills every missing row: three ranks gain seven
                // references to it. A list of ten or more passes through unchanged.
                items.add(placeholderRank);
            }

            super.setItems(items);
        }

        @Override
        public final View getView(int position, View convertedView, ViewGroup parent) {
            Context context = parent.getContext();
            View view = convertedView;
            // Rows are recycled. Only a fresh view inflates the layout and stores a holder in its
            // tag, and recycled views reuse that holder.
            if (view == null) {
                // inflate布局
                view = LayoutInflater.from(context).inflate(R.layout.item_ranking, null);

                // create ViewHolder
                RankViewHolder holder = new RankViewHolder();
                holder.rankView = (TextView) view.findViewById(R.id.tv_ranking);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.scoreView = (TextView) view.findViewById(R.id.tv_score);

                view.setTag(holder);
            }

            // setData to item view
            RankViewHolder holder = (RankViewHolder) view.getTag();
            Rank item = getItem(position);
            // A view without a holder or a null item is returned as it is, still showing whatever
            // it held before.
            if (holder != null && item != null) {
                // 背景色
                int backgroundColorId;
                // Positions 0 to 2 get their own backgrounds for first, second and third place,
                // and every later row shares bg_rank. The colour is set on every bind so a
                // recycled view never keeps another position's colour.
                switch (position) {
                    case 0:
                        backgroundColorId = R.color.bg_rank_first;
                        break;
                    case 1:
                        backgroundColorId = R.color.bg_rank_second;
                        break;
                    case 2:
                        backgroundColorId = R.color.bg_rank_third;
                        break;
                    default:
                        backgroundColorId = R.color.bg_rank;
                        break;
                }
                view.setBackgroundColor(context.getResources().getColor(backgroundColorId));

                // The shown rank comes from the position, not from the Rank object, so position 0
                // shows 1.
                holder.rankView.setText(String.valueOf(position + 1));

                // 排名背景色
                int rankBackgroundColorId;
                switch (position) {
                    case 0:
                        rankBackgroundColorId = R.color.bg_rank_first_number;
                        break;
                    case 1:
                        rankBackgroundColorId = R.color.bg_rank_second_number;
                        break;
                    case 2:
                        rankBackgroundColorId = R.color.bg_rank_third_number;
                        break;
                    default:
                        rankBackgroundColorId = R.color.bg_rank_number;
                        break;
                }
                holder.rankView.setBackgroundColor(context.getResources()
                        .getColor(rankBackgroundColorId));

                // 填充保证条目数，不显示排行榜信息
                if (item == placeholderRank) {
                    // Placeholders are matched by reference, not by content. Their text and icon
                    // are all cleared because the view may have been recycled from a real row.
                    holder.nameView.setText("");
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.scoreView.setText("");
                } else {
                    holder.nameView.setText(item.nick);
                    holder.scoreView.setText(String.valueOf(item.score));

                    // A row with no icon, or with a level that Plant.fromType returns null for,
                    // gets no drawable. Otherwise the plant's rank icon is placed at the right of
                    // the name.
                    Plant plant = item.icon == null ? null : Plant.fromType(item.icon.level);
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            plant == null ? 0 : plant.getRankIcon(), 0);
                }
            }

            return view;
        }

        /**
         * Holds a row's three text views so getView looks them up only once, when the row is
         * inflated.
         */
        private static final class RankViewHolder {
            public TextView rankView;
            public TextView nameView;
            public TextView scoreView;
        }
    }
}
