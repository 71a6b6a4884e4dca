/*
 * Shows the persistence ranking: the user's score and rank in a header, and a list of top entries.
 * On every resume it starts an upload of pending records, then either shows the empty state when
 * there is no network or asks the habit manager for the rank. The answer arrives in
 * onHabitRankAck, which fills the header and hands the list to RankAdapter. Pull-down refresh asks
 * for the rank again, and the adapter pads the list to six rows with a shared placeholder.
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

import com.yy.androidlib.util.network.NetworkUtils;
import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshBase;
import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.androidlib.widget.util.LoadingAnimator;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.LoginManager;
import com.yy.pomodoro.appmodel.callback.HabitCallbacks;
import com.yy.pomodoro.appmodel.jsonresult.Rank;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;

import java.util.List;

public class RankingPersistFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,HabitCallbacks.HabitRankListener {
	private PullToRefreshListView listView;
	private LoadingAnimator loadingAnimator;
	private RankAdapter adapter;

	private View rootView;
	private TextView scoreView;
	private TextView rankView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so layout params come from the view itself rather than the
		// container.
		rootView = inflater.inflate(R.layout.fragment_ranking, null);

		scoreView = (TextView)rootView.findViewById(R.id.tv_week_score);
		rankView = (TextView)rootView.findViewById(R.id.tv_week_rank);

		Typeface tf = TypefaceCache.getTypeface(getActivity(), "fonts/Helvetica LT 35 Thin.ttf");
		scoreView.setTypeface(tf);
		rankView.setTypeface(tf);

		adapter = new RankAdapter();

		loadingAnimator = (LoadingAnimator) rootView
				.findViewById(R.id.la_ranking);
		// The list view is the one returned by the loading animator after it wraps the adapter.
		listView = (PullToRefreshListView) loadingAnimator
				.attachAdapter(adapter);
		listView.setVerticalScrollBarEnabled(true);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppModel.INSTANCE.getRecordManager().uploadPendingRecords();
		// With no network, no request is made: a toast shows, any refresh spinner stops and the
		// empty state is displayed.
		if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			ToastUtils.showToast(getActivity().getApplicationContext(),
					getString(R.string.no_network_tip));
			listView.onRefreshComplete();
			loadingAnimator.showEmpty();
		} else {
			requestRanking();
		}
	}

	@Override
	public void onHabitRankAck(boolean success, int score, int rank, List<Rank> top) {
		// The network is checked again when the answer arrives, and the result is discarded if it
		// is down.
		if (!NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
			ToastUtils.showToast(getActivity().getApplicationContext(),
					getString(R.string.no_network_tip));
			listView.onRefreshComplete();
			loadingAnimator.showEmpty();
		} else {
			// The list is filled even on failure; only the header switches to placeholder text.
			adapter.setItems(top);
			if (!success) {
				scoreView.setText("-");
				rankView.setText(R.string.none);
			} else {
				// Scores are kept in tenths: 123 shows as "12.3". String.format uses the default
				// locale, so the decimal separator can vary.
				scoreView.setText(String.format("%.1f",score/10f));
				// A rank of 0 or below shows the "none" text instead of a number.
				if(rank > 0){
					rankView.setText(String.valueOf(rank));
				}else{
					rankView.setText(getString(R.string.none));
				}
			}
			listView.onRefreshComplete();
			FragmentActivity activity = getActivity();
			if (!success && activity != null && (top == null || top.size() == 0)) {
				ToastUtils.showToastById(getActivity(),
						R.string.query_ranking_failed);
			}
		}
	}

	@Override
	public void onPullDownToRefresh() {
		requestRanking();
	}

	public void onLastItemVisible() {

	}

	/**
	 * Only starts the query; the header and list are filled in onHabitRankAck.
	 */
	private static void requestRanking() {
		AppModel.INSTANCE.getHabitManager().queryHabitRank();
	}

	/**
	 * Renders rank rows, coloring the first three positions differently and blanking placeholder
	 * rows.
	 */
	private static final class RankAdapter extends BaseListAdapter<Rank> {

		/**
		 * The minimum number of rows the list shows.
		 */
		private final int rowCount = 6;

		@Override
		public void setItems(List<Rank> rankList) {
			// Pads the given list itself, not a copy, up to six entries with emptyRank. Four ranks
			// get two placeholders, and eight are left as they are.
			int startCount = rankList.size();

			for(int i= startCount;i<rowCount;i++){
				rankList.add(emptyRank);
			}
			super.setItems(rankList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();

			// A new row gets its holder once, and its plant icon hidden once, at inflation;
			// recycled rows reuse both.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_ranking, null);
				RankViewHolder holder = new RankViewHolder();
				holder.rankView = (TextView) convertView
						.findViewById(R.id.tv_ranking);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.scoreView = (TextView) convertView
						.findViewById(R.id.tv_score);
				holder.levelIconView = (ImageView) convertView
						.findViewById(R.id.iv_level);
				holder.levelView = (TextView) convertView
						.findViewById(R.id.tv_level);
				holder.ambassadorIconView = (ImageView) convertView
						.findViewById(R.id.iv_ambassor);
				convertView.findViewById(R.id.iv_plant).setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			RankViewHolder holder = (RankViewHolder) convertView.getTag();
			Rank rank = getItem(position);
			// Without a holder or an item, the row is returned untouched.
			if (holder == null || rank == null) {
				return convertView;
			}

			//设置背景
			int backgroundColorResId = R.color.bg_rank;
			// Positions 0 to 2 get their own background, and every later row gets bg_rank,
			// placeholders included.
			switch (position){
				case 0:
					backgroundColorResId = R.color.bg_rank_first;
					break;
				case 1:
					backgroundColorResId = R.color.bg_rank_second;
					break;
				case 2:
					backgroundColorResId = R.color.bg_rank_third;
					break;
				default:
					backgroundColorResId = R.color.bg_rank;
					break;
			}
			convertView.setBackgroundColor(context.getResources().getColor(backgroundColorResId));

			// Placeholders are found by reference. Their fields are cleared so a recycled row does
			// not keep the previous entry's text or icon.
			if(rank != emptyRank) {
				//前3名用彩色
				holder.rankView.setText(String.valueOf(position + 1));
				holder.rankView.setTextColor(rankNumberColor(context, position));
				holder.nameView.setTextColor(rankNumberColor(context, position));
				holder.scoreView.setTextColor(rankNumberColor(context, position));
				holder.nameView.setText(rank.nick);

				// Row scores use the same tenths format as the header.
				holder.scoreView.setText(String.format("%.1f", rank.score / 10f));

				if (rank.icon != null) {
					AppModel.INSTANCE.getLoginManager();
					holder.levelIconView.setImageResource(LoginManager.getLevelSmallDrawable(rank.icon.level));
					holder.levelView.setText(String.valueOf(rank.icon.level));
				} else {
					holder.levelIconView.setImageBitmap(null);
					holder.levelView.setText("");
				}
			}else{
				holder.rankView.setText("");
				holder.nameView.setText("");
				holder.scoreView.setText("");
				holder.levelIconView.setImageBitmap(null);
				holder.levelView.setText("");
			}
			//显示大使徽章
			if (rank.icon != null && rank.icon.family == 1) {
				holder.ambassadorIconView
						.setImageResource(R.drawable.rank_ambassador);
				holder.ambassadorIconView.setVisibility(View.VISIBLE);
			} else {
				holder.ambassadorIconView.setVisibility(View.GONE);
			}

			return convertView;

		}


		/**
		 * Maps positions 0 to 2 to their own number colors, and every other position to
		 * bg_rank_number.
		 */
		private static int rankNumberColor(Context context,int position){
			int colorResId = R.color.bg_rank_number;
			switch (position){
				case 0:
					colorResId = R.color.bg_rank_first_number;
					break;
				case 1:
					colorResId = R.color.bg_rank_second_number;
					break;
				case 2:
					colorResId = R.color.bg_rank_third_number;
					break;
				default:
					colorResId = R.color.bg_rank_number;
					break;
			}
			return context.getResources().getColor(colorResId);
		}

		/**
		 * One placeholder instance per adapter, compared by identity in getView.
		 */
		private final Rank emptyRank = new Rank();

		/**
		 * Caches a row's child views in the row's tag so getView skips findViewById on recycled
		 * rows.
		 */
		private static final class RankViewHolder {
			public TextView rankView;
			public TextView nameView;
			public ImageView levelIconView;
			public TextView levelView;
			public TextView scoreView;
			public ImageView ambassadorIconView;
		}
	}

}
