/*
 * Shows the weekly planting leaderboard: the user's own week score and rank above a
 * pull-to-refresh list of ranked players. onResume (when the network is available), a pull-down
 * and onUploadSuccess all call the task manager's queryRanking. onRanking fills the header and
 * hands the rows to RankAdapter. RankAdapter pads short lists to six rows with one shared
 * placeholder and gives the top three rows their own colors. Scores are divided by ten and shown
 * with one decimal.
 */
package com.yy.pomodoro.activity.main;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshBase;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.androidlib.widget.util.LoadingAnimator;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.Rank;

import java.util.List;

/**
 * 植树榜界面.
 */
public class RankingPlantFragment extends BaseFragment 
    implements PullToRefreshBase.OnRefreshListener<ListView>, AppCallbacks.RankingCallback, AppCallbacks.UploadCallback {

    private View rootView;
    private TextView tvWeekScore;
    private TextView tvWeekRank;
    /**
     * One adapter instance serves the fragment's whole view lifetime; onRanking replaces its items
     * rather than building a new adapter.
     */
    private RankAdapter mRankAdapter;

    private PullToRefreshListView ptfLvRankingPlant;
    /**
     * Wraps the list: it hands out the list view through attachAdapter and switches to its empty
     * state through showEmpty.
     */
    private LoadingAnimator laRankingPlant;
    
    public RankingPlantFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the layout root's layout params are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_ranking, null);
        tvWeekScore = (TextView) rootView.findViewById(R.id.tv_week_score);
        tvWeekRank = (TextView) rootView.findViewById(R.id.tv_week_rank);

        // Both header numbers share one typeface, fetched from TypefaceCache by its asset path.
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Helvetica LT 35 Thin.ttf");
        tvWeekScore.setTypeface(typeface);
        tvWeekRank.setTypeface(typeface);

        mRankAdapter = new RankAdapter();
        laRankingPlant = (LoadingAnimator) rootView.findViewById(R.id.la_ranking);
        // attachAdapter returns the list view the animator manages; the cast relies on the
        // fragment_ranking layout placing a PullToRefreshListView there.
        ptfLvRankingPlant = (PullToRefreshListView) laRankingPlant.attachAdapter(mRankAdapter);
        
        ptfLvRankingPlant.setVerticalScrollBarEnabled(true);
        ptfLvRankingPlant.setAdapter(mRankAdapter);
        // A pull-down gesture calls onPullDownToRefresh on this fragment.
        ptfLvRankingPlant.setOnRefreshListener(this);

        return rootView;
    }

    /**
     * Renders one ranking result. The network check runs first: with no network it shows a toast,
     * stops the refresh spinner and shows the empty state, leaving the list and header untouched.
     * Otherwise the list is always replaced, even on failure. Example: success with score 125 and
     * weekRank 3 shows "12.5" and "3"; a weekRank of 0 shows the none string.
     */
    @Override
    public void onRanking(boolean success, List<Rank> result, int score, int weekRank) {
        if(! NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())){
            ToastUtils.showToast(getActivity().getApplicationContext(), getString(R.string.no_network_tip));
            ptfLvRankingPlant.onRefreshComplete();
            laRankingPlant.showEmpty();
            return;
        }
        mRankAdapter.setItems(result);
        if (! success) {
            // On failure the header is reset to placeholder text, so figures from an earlier
            // result are not left on screen.
            tvWeekScore.setText("-");
            tvWeekRank.setText(R.string.none);
        } else {
            // 显示成绩和排名
            tvWeekScore.setText(String.format("%.1f", score / 10f));

            if (weekRank > 0) {
                tvWeekRank.setText(String.valueOf(weekRank));
            } else {
                tvWeekRank.setText(getString(R.string.none));
            }
        }
        // Stops the pull-to-refresh animation whether the query succeeded or not.
        ptfLvRankingPlant.onRefreshComplete();
        
        FragmentActivity activity = getActivity();
        // The failure toast needs a live activity. It appears only when there are no rows to show,
        // so a failed query that still returned rows stays silent.
        if (! success && activity != null) {
            if (null == result || 0 == result.size()) {
                // 失败提示	
                ToastUtils.showToastById(getActivity(), R.string.query_ranking_failed);
            }
        }
    }

    @Override
    public void onUploadSuccess() {
        // 上传数据完成, 需要重新获取排名
        AppModel.INSTANCE.getTaskManager().queryRanking();
    }

    @Override
    public void onPullDownToRefresh() {
        // 下拉刷新需要重新获取排名
        AppModel.INSTANCE.getTaskManager().queryRanking();
    }

    /**
     * Empty: reaching the end of the list starts no further loading.
     */
    public void onLastItemVisible() {
    }

    /**
     * Reloads the ranking each time the fragment becomes visible. With no network it instead shows
     * a toast and puts the list in its empty state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(! NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())){
            ToastUtils.showToast(getActivity().getApplicationContext(), getString(R.string.no_network_tip));
            ptfLvRankingPlant.onRefreshComplete();
            laRankingPlant.showEmpty();
            return;
        }else {
            AppModel.INSTANCE.getTaskManager().queryRanking();
        }
    }

    /**
     * 排行适配器
     */
    private static final class RankAdapter extends BaseListAdapter<Rank> {

        /**
         * Keeps one row's views so that getView looks them up only once per inflated row.
         */
        private static final class RankViewHolder {
            public TextView rankText;
            public TextView nameText;
            public ImageView levelIcon;
            public TextView levelText;
            public TextView scoreText;
            public ImageView plantIcon;
            public ImageView ambassadorIcon;
        }

        /**
         * The single shared filler row. getView compares items to it by identity (!=) to tell
         * padding rows from real ones.
         */
        private final Rank placeholderRank = new Rank();
        /**
         * Minimum number of rows the list shows.
         */
        private final int itemCount = 6;
        
        /**
         * Pads the given list in place up to itemCount with placeholderRank before storing it.
         * Example: four ranks arrive, two placeholders are appended and six rows show; seven ranks
         * are stored unchanged. Because the caller's list itself is modified, it must support add.
         */
        @Override
        public final void setItems(List<Rank> data) {
            if(data.size()<itemCount){
                int startCount = data.size();
                for(int i=startCount; i<itemCount; i++){
                    data.add(placeholderRank);
                } 
            }
            super.setItems(data);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            // A row is inflated only when no recycled view is offered; recycled rows carry their
            // holder in the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ranking, null);

                RankViewHolder rankViewHolder = new RankViewHolder();
                rankViewHolder.rankText = (TextView) convertView.findViewById(R.id.tv_ranking);
                rankViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                rankViewHolder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
                rankViewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
                rankViewHolder.levelText = (TextView) convertView.findViewById(R.id.tv_level);
                rankViewHolder.plantIcon = (ImageView) convertView.findViewById(R.id.iv_plant);
                rankViewHolder.ambassadorIcon = (ImageView) convertView.findViewById(R.id.iv_ambassor);

                convertView.setTag(rankViewHolder);
            }

            RankViewHolder rankViewHolder = (RankViewHolder) convertView.getTag();
            Rank item = getItem(position);
            if(item != null && rankViewHolder != null){
                int resid;
                // Rows 0 to 2 get the first-, second- and third-place backgrounds; every later row
                // uses the common one.
                switch (position) {
                    case 0 :
                        resid = R.color.bg_rank_first;
                        break;
                    case 1 :
                        resid = R.color.bg_rank_second;
                        break;
                    case 2 :
                        resid = R.color.bg_rank_third;
                        break;
                    default :
                        resid = R.color.bg_rank;
                        break;
                }
                convertView.setBackgroundColor(context.getResources().getColor(resid));
                // The shown rank is the position plus one, so padding rows are numbered too: rows
                // 5 and 6 when two placeholders follow four ranks.
                rankViewHolder.rankText.setText(String.valueOf(position + 1));
                rankViewHolder.rankText.setTextColor(
                        getRankNumberColor(context, position));
                rankViewHolder.nameText.setTextColor(
                        getRankNumberColor(context, position));
                rankViewHolder.scoreText.setTextColor(
                        getRankNumberColor(context, position));
                
                // Real rows show nick, score and icon data. Filler rows have every field cleared,
                // because a recycled view may still hold an earlier row's content.
                if(item!=placeholderRank){
                    rankViewHolder.nameText.setText(item.nick);
                    // Example: a score of 87 becomes "8.7".
                    rankViewHolder.scoreText.setText(String.format("%.1f", item.score / 10f));
    
                    if (item.icon != null) {
                        rankViewHolder.levelIcon.setImageResource(
                                AppModel.INSTANCE.getLoginManager().getLevelSmallDrawable(
                                        item.icon.level));
                        rankViewHolder.levelText.setText(String.valueOf(item.icon.level));
    
                        // Fruit codes 1 to 5 pick a plant picture; any other code falls back to
                        // the first plant.
                        switch (item.icon.fruit) {
                            case 1 :
                                rankViewHolder.plantIcon.setImageResource(R.drawable.rank_plant_1);
                                break;
                            case 2 :
                                rankViewHolder.plantIcon.setImageResource(R.drawable.rank_plant_2);;
                                break;
                            case 3 :
                                rankViewHolder.plantIcon.setImageResource(R.drawable.rank_plant_3);
                                break;
                            case 4 :
                                rankViewHolder.plantIcon.setImageResource(R.drawable.ic_rank_watermelon);
                                break;
                            case 5 :
                                rankViewHolder.plantIcon.setImageResource(R.drawable.ic_rank_onion);
                                break;
                            default :
                                rankViewHolder.plantIcon.setImageResource(R.drawable.rank_plant_1);
                                break;
                        }
                    } else {
                        // With no icon data the level and plant views are cleared, so a recycled
                        // row does not keep another player's pictures.
                        rankViewHolder.levelIcon.setImageBitmap(null);
                        rankViewHolder.levelText.setText("");
                        rankViewHolder.plantIcon.setImageBitmap(null);
                    }
                }else{
                    rankViewHolder.nameText.setText("");
                    rankViewHolder.scoreText.setText("");
                    rankViewHolder.levelIcon.setImageBitmap(null);
                    rankViewHolder.levelText.setText("");
                    rankViewHolder.plantIcon.setImageBitmap(null);
                    rankViewHolder.ambassadorIcon.setImageBitmap(null); 
                }
    
                // The ambassador badge shows only when the icon's family value is 1; otherwise the
                // view is removed from the layout.
                if (item.icon != null && item.icon.family == 1) {
                    rankViewHolder.ambassadorIcon.setImageResource(R.drawable.rank_ambassador);
                    rankViewHolder.ambassadorIcon.setVisibility(View.VISIBLE);
                } else {
                    rankViewHolder.ambassadorIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Picks the text color for the rank number, name and score so it matches the background
         * bands in getView: the first three positions each have their own color and all later ones
         * share one.
         */
        private static int getRankNumberColor(Context context, int position) {
            int resid;
            switch (position) {
                case 0 :
                    resid = R.color.bg_rank_first_number;
                    break;
                case 1 :
                    resid = R.color.bg_rank_second_number;
                    break;
                case 2 :
                    resid = R.color.bg_rank_third_number;
                    break;
                default :
                    resid = R.color.bg_rank_number;
                    break;
            }
            return context.getResources().getColor(resid);
        }
    }
}
