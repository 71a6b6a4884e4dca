/*
 * Shows the farm screen for one selected week: the week's success and failure counts, a rebuilt
 * farm drawing, and a share action. onCreateView points the record manager at the navigator's
 * starting week and fires its queries. Analysis results come back through onAnaylzeResult and are
 * applied only if they match the selected week. A week change, record update or user change
 * recomputes stats and rebuilds the farm, and task events bump the counters in place. Sharing sets
 * sharePending before calling ShareSdk, and shareCallback reads and clears that flag to decide
 * whether to show a toast.
 */
package com.yy.pomodoro.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.d.a_2;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.FarmLevelActivity;
import com.yy.pomodoro.activity.ReportAndRankingActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.util.BitmapCache;
import com.yy.pomodoro.util.DateUtils2;
import com.yy.pomodoro.util.FarmLayoutBuilder;
import com.yy.pomodoro.util.FarmTheme;
import com.yy.pomodoro.util.IntentNavigator;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.widget.CloudAnimationView;
import com.yy.pomodoro.widget.FarmView;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.TitleBar;
import com.yy.pomodoro.widget.WeekNavigator;
import com.yy.pomodoro.wxapi.WXEntryActivity;

import java.util.Locale;

/**
 * The TaskManager listener is added in onCreateView and removed in onDestroyView, so onSuccess,
 * onFailure and onGiveUp reach this fragment only while its view exists.
 */
public class MyFarmFragment extends SlidingContentFragment implements
		AppCallbacks.AnalyzeCallback, AppCallbacks.FirstRecordCallback, AppCallbacks.RecordUpdatedCallback,
		AppCallbacks.UserChangedCallback,TaskManager.TaskListener,WeekNavigator.OnWeekChangedListener {
	private View rootView;

	/**
	 * Replaced by a new instance on every rebuildFarmView call; the previous one is dropped from
	 * the scroll view.
	 */
	private FarmView farmView;

	private WeekNavigator weekNavigator;
	private TextView successView;
	private TextView failureView;
	private CloudAnimationView cloudView;
	private CloudAnimationView cloudView2;
	/**
	 * Shows the selected week's title, written by refreshWeekStats.
	 */
	private Button weekButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.activity_my_farm, container, false);
		cloudView = (CloudAnimationView) rootView
				.findViewById(R.id.view_cloud_animation);
		cloudView2 = (CloudAnimationView) rootView
				.findViewById(R.id.view_cloud_animation1);
		weekNavigator = (WeekNavigator) rootView.findViewById(R.id.wn_week);
		weekButton=(Button) rootView.findViewById(R.id.btn_week);
		weekNavigator.setOnWeekChangedListener(this);
		weekNavigator.setTheme(WeekNavigator.WeekNavigatorTheme.WHITE);

		successView = (TextView) rootView.findViewById(R.id.tv_week_success);
		failureView = (TextView) rootView.findViewById(R.id.tv_week_failure);
		Typeface tf = TypefaceCache
				.getTypeface(getActivity(), "fonts/Helvetica-LT-25-Ultra-Light.ttf");
		successView.setTypeface(tf);
		failureView.setTypeface(tf);

		View bgView = rootView.findViewById(R.id.bg_farm_middle);
		ViewGroup.LayoutParams lps = bgView.getLayoutParams();
		// The middle background is one third of the screen height, using integer division: a 1920
		// px screen gives 640 px.
		lps.height = ScreenUtils.getScreenHeight(getActivity()) / 3;
		bgView.setLayoutParams(lps);

		// The current week must be set before the queries below so they target the week the
		// navigator starts on.
		AppModel.INSTANCE.getRecordManager().setCurrentWeek(
				weekNavigator.getSelectedWeek());
		// 获取本周数据
		AppModel.INSTANCE.getRecordManager().queryWeekRecords();
		// 获取今天数量
		AppModel.INSTANCE.getRecordManager().queryTodayCount();
		AppModel.INSTANCE.getRecordManager().queryTotalRecords();

		// Users who are not logged in go to the login entry activity instead of the level screen.
		rootView.findViewById(R.id.iv_farm_reward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppModel.INSTANCE.getLoginManager().isLoggedIn()){
					Intent intent = new Intent(getActivity(),WXEntryActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),FarmLevelActivity.class);
					startActivity(intent);
				}
			}
		});
		// Same login gate as the reward icon, but through IntentNavigator for the logged-out case.
		rootView.findViewById(R.id.btn_plant_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if(!AppModel.INSTANCE.getLoginManager().isLoggedIn()){
					IntentNavigator.openWxEntry(activity);
				}else{
						activity.startActivity(new Intent(activity, ReportAndRankingActivity.class));
				}
			}
		});
		TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.tb_title);
		titleBar.setLeftButton(0,
				R.drawable.navigator, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleMenu();
					}
				});
		titleBar.setRightText(R.string.share, getResources().getColor(R.color.white), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is offered only when at least one counter is not the literal text "0".
				// With "0" and "0" the user gets the no_plant_record toast and no dialog opens.
				final String successText = successView.getText().toString();
				final String failureText = failureView.getText().toString();
				if((successText!=null && !successText.equals("0")) || (failureText!=null && !failureText.equals("0"))) {
					ShareTypeSelectDialog.Builder typeSelectDialogBuilder = new ShareTypeSelectDialog.Builder();
					typeSelectDialogBuilder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {
						@Override
						public void onShareTypeSelected(int type) {
							// Starts at 5 and keeps that value for types 0 and 1; every other
							// branch of the switch overwrites it.
							int shareType = 5;
							try {
								// Integer.valueOf throws on empty or non-numeric text, which lands
								// in the catch below as a share_fail toast. For "4" the text is
								// formatted with 4 * 25 = 100.
								int successCount = Integer.valueOf(successText);
								int successXP = successCount * 25;
								String text = String.format(Locale.getDefault(), getString(R.string.one_week_share_text), successXP);
								// Only type 2 gets the extra click-to-enter suffix appended to the
								// share text.
								if (type == 2) {
									text += getString(R.string.share_click_to_enter);
								}

								ShareInfo shareInfo = new ShareInfo(
										7,
										getString(R.string.share_title),
										text,
										ShareManager.shareImageUrl);
								shareInfo.targetUrl = "http://farm.example";
								shareInfo.shareKind = 3;

								String packageName;
								// The package name chosen here is what TaskManager.isWhiteListed
								// checks below. It is empty for type 3 and for unknown types.
								switch (type) {
									case 0:
										shareInfo.displayMode = 1;
										shareInfo.description = text;
										packageName = "com.tencent.mm";
										break;
									case 1:
										shareInfo.displayMode = 0;
										packageName = "com.tencent.mm";
										break;
									case 2:
										packageName = "com.sina.weibo";
										shareType = 7;
										break;
									case 3:
										shareType = 3;
										packageName = "";
										break;
									case 4:
										shareType = 6;
										packageName = "com.tencent.mobileqq";
										break;
									default:
										shareType = 7;
										packageName = "";
										break;
								}
								// Assigned after the switch so each branch's choice, or the
								// initial 5, is what goes out.
								shareInfo.type = shareType;

								// While a task runs, a share to a package that isn't whitelisted
								// is not started. The user only sees a confirm dialog whose two
								// buttons both just dismiss it.
								if (AppModel.INSTANCE.getTaskManager().isRunning() && !TaskManager.isWhiteListed(packageName)) {
									ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
									params.setTitle(getString(R.string.share_later));
									params.setMessageResId(R.string.share_waring);
									params.setCallback(new ButtonCallbacks.ButtonListener() {
										@Override
										public void onPositiveButtonClicked(int dialogId) {
											AppModel.INSTANCE.getTaskDialogController().dismissDialog();
										}

										@Override
										public void onNegativeButtonClicked(int dialogId) {
											AppModel.INSTANCE.getTaskDialogController().dismissDialog();
										}
									});

									// 弹出对话框
									AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), params.create());
								} else {
									// Set before the call so shareCallback handles the result;
									// without it, success and failure toasts are suppressed.
									sharePending = true;
									ShareSdk.INSTANCE.share(getActivity(), shareInfo,
											shareCallback);
								}
							} catch (Exception e) {
								// Any exception while building or starting the share ends here,
								// including a non-numeric success count.
								ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.share_fail));
							}
						}
					});

					// The type picker is shown through the same task dialog controller as the
					// warning dialog.
					AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), typeSelectDialogBuilder.build());
				} else {
					ToastUtils.showToastById(AppModel.INSTANCE.getContext(),R.string.no_plant_record);
				}
			}
		});
		AppModel.INSTANCE.getShareManager();
		ShareManager.init();
		AppModel.INSTANCE.getTaskManager().addListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addListener in onCreateView so the task manager stops calling into a fragment
		// with no view.
		AppModel.INSTANCE.getTaskManager().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The clouds animate only between onResume and onPause.
		cloudView.start();
		cloudView2.start();
		FarmTheme.updateTheme();
	}

	@Override
	public void onPause() {
		super.onPause();
		cloudView.stop();
		cloudView2.stop();
		// Farm bitmaps are preloaded each time the fragment pauses.
		BitmapCache.getInstance(AppModel.INSTANCE.getContext()).preloadFarmBitmaps();
	}

	/**
	 * Updates the week title and asks the record manager to analyze the selected range. The counts
	 * themselves are written later by onAnaylzeResult, not here.
	 */
	private void refreshWeekStats() {
		String text = weekNavigator.formatWeekTitle(weekNavigator.getSelectedWeek()).toString();
		weekButton.setText(text);
		DateUtils2.WeekRange range = weekNavigator.getSelectedWeek();
		AppModel.INSTANCE.getRecordManager()
				.analyze(range.getWeekStart(), range.getWeekEnd());
	}

	@Override
	public void onAnaylzeResult(long weekStart, long weekEnd, int success,
			int failure) {
		DateUtils2.WeekRange range = weekNavigator.getSelectedWeek();
		// Results for any other range are ignored, so a late answer for a week the user has
		// already left cannot overwrite the shown counts.
		if (weekStart == range.getWeekStart()
				&& weekEnd == range.getWeekEnd()) {
			successView.setText(String.valueOf(success));
			failureView.setText(String.valueOf(failure));
		}
	}

	@Override
	public void onTodaySuccess(int todaySuccess) {
	}

	@Override
	public void onTotalSuccess(int totalSuccess) {

	}

	@Override
	public void onWeekChanged() {
		// The record manager must learn the new week before the stats and farm are recomputed for
		// it.
		AppModel.INSTANCE.getRecordManager().setCurrentWeek(weekNavigator.getSelectedWeek());
		refreshWeekStats();
		rebuildFarmView();
	}

	/**
	 * Builds a fresh FarmView and makes it the scroll view's only child. It is offset below the
	 * title bar and week navigator, filled with the selected week's elements, then scrolled toward
	 * the last plant.
	 */
	private void rebuildFarmView() {
		farmView = new FarmView(getActivity());
		farmView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final ScrollView scrollView= (ScrollView) rootView.findViewById(R.id.scrollview);
		scrollView.removeAllViews();
		scrollView.addView(farmView);

		// Each dimension is truncated separately before adding: 48.5 and 56.0 give 48 + 56 = 104.
		int topHeight = (int) getResources().getDimension(R.dimen.week_navigator_height) +
				(int) getResources().getDimension(R.dimen.title_bar_height);
		farmView.setOffsetY(topHeight);
		farmView.setElements(FarmLayoutBuilder.loadFarmElements(
				weekNavigator.getSelectedWeek().getWeekStart(),
				weekNavigator.getSelectedWeek().getWeekEnd()));

		// Aims to put the last plant at mid-screen: lastPlantY 2000 on a 1920 px screen gives 2000
		// - 960 = 1040. ScrollView clamps a negative target to the top.
		final int scrollHeight = farmView.getLastPlantY()
				- ScreenUtils.getScreenHeight(getActivity()) / 2;

		// Posted so the scroll happens after the newly added FarmView has been laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, scrollHeight);
			}
		});
	}

	@Override
	public void onFirstRecordTime(long firstRecordTime) {
		// The navigator's base week follows the time of the first record.
		weekNavigator.setBaseWeekMillis(firstRecordTime);
	}

	// 用户数据更新 更新农田页面
	@Override
	public void onUserChanged() {
		refreshAll();
	}

	@Override
	public void onRecordUpdated() {
		refreshAll();
	}

	@Override
	public void onProgress(long timeRemain) {

	}

	/**
	 * Bumps the shown failure count in place without re-querying. Nothing changes while the text
	 * is empty, and non-numeric text counts as 0, so it becomes "1".
	 */
	@Override
	public void onFailure() {
		if(failureView.getText().toString().length() > 0) {
			int number = 0;

			try {
				number = Integer.valueOf(failureView.getText().toString());
			} catch (Exception e) {
			}

			failureView.setText(String.valueOf(number + 1));
		}
	}

	@Override
	public void onGiveUp() {
		// A give-up is counted the same way as a failure.
		onFailure();
	}

	/**
	 * Same in-place increment as onFailure, applied to the success counter.
	 */
	@Override
	public void onSuccess() {
		if(successView.getText().toString().length() > 0) {
			int number = 0;

			try {
				number = Integer.valueOf(successView.getText().toString());
			} catch (Exception e) {
			}

			successView.setText(String.valueOf(number + 1));
		}
	}

	/**
	 * Re-issues the same three queries as onCreateView, then recomputes the week stats and
	 * rebuilds the farm.
	 */
	private void refreshAll() {
		AppModel.INSTANCE.getRecordManager()
				.queryWeekRecords();
		AppModel.INSTANCE.getRecordManager().queryTodayCount();
		AppModel.INSTANCE.getRecordManager().queryTotalRecords();
		refreshWeekStats();
		rebuildFarmView();
	}

	/**
	 * Every callback method clears sharePending, and only success and failure show a toast, posted
	 * with runOnUiThread. A second callback for the same share therefore shows nothing.
	 */
	AuthListener shareCallback=new AuthListener() {
		@Override
		public boolean isGetCode() {
			return false;
		}

		@Override
		public void onCompleteSuc(TokenInfo info, UserInfo userInfo, String raw) {
			if (sharePending) {
				sharePending = false;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.share_success));
					}
				});
			}
		}

		@Override
		public void onCancel() {
			// A cancel clears the flag without any toast.
			sharePending = false;
		}

		@Override
		public void onFail(final int code) {
			if (sharePending) {
				sharePending = false;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Codes 12 and 13 get their own messages; any other code shows share_fail.
						if (code == 12) {
							ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.not_install_weixin));
						} else if (code == 13) {
							ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.weixin_version_too_low));
						} else {
							ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.share_fail));
						}
					}
				});
			}
		}
	};
	/**
	 * Set to true just before ShareSdk.share, then read and cleared by shareCallback.
	 */
	boolean sharePending;

	@Override
	public void onReq(a_2 req) {
		
	}

	@Override
	public void onResp(com.tencent.mm.sdk.d.b resp) {
		
	}
}
