/*
 * Shows the running focus task: a countdown timer, a seed progress bar, a plant scene image and
 * changing encouragement text, then switches to a success or failure result with back and share
 * buttons. onCreateView reads the seed count, total duration and plant type from the task manager
 * and registers this fragment as its listener; onDestroy removes it. After that, the task manager
 * drives the screen through onProgress with the remaining time and through onSuccess, onFailure
 * and onGiveUp. onResume and onPause pass foreground and background to the task manager. Sharing
 * goes through ShareSdk, with a callback that shows at most one toast per share started.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.activity.main.MainFragment;
import com.yy.pomodoro.activity.main.SlidingContentFragment;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.appmodel.AppFocusTask.TaskState;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.widget.CloudAnimationView;
import com.yy.pomodoro.widget.FixedCountSeedProgressBar;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.TitleBar;

import java.util.Locale;

/**
 * 番茄钟任务计时界面
 */
public class TaskFragment extends SlidingContentFragment implements TaskManager.TaskListener {
	
	/** 控件 */
	private View rootView;
	private TextView timerView;
	private TextView resultView;
	private ImageView sceneView;
	private TextView encourageView;
	private FixedCountSeedProgressBar seedProgressBar;
	private View btnGiveUp;
	private Button btnBack;
	private View btnShare;
	private View superModelTip;
	private CloudAnimationView cloudView;
	
	/** 任务总时长 */
	private long totalDuration;
	/**
	 * Built from the task manager's plant type, and supplies the stage, success and failure images
	 * used below.
	 */
	private Plant plant;
	
	/** 是否当前界面（在前面）*/
	private boolean resumed;
	
	/** 是否正在分享结果 */
	private boolean sharePending;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.activity_task, container, false);
		// Returning true from every touch stops touches from falling through to views underneath
		// this fragment's layout.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// consume all touch events
				return true;
			}
		});
		
		cloudView = (CloudAnimationView) rootView.findViewById(R.id.view_cloud_animation);
		sceneView = (ImageView) rootView.findViewById(R.id.iv_scene);
		encourageView = (TextView) rootView.findViewById(R.id.tv_encourage_message);
		seedProgressBar = (FixedCountSeedProgressBar) rootView.findViewById(R.id.view_seed_progress_bar);
		timerView = (TextView) rootView.findViewById(R.id.tv_timer);
		timerView.setTypeface(TypefaceCache.getTypeface(getActivity(), "fonts/Helvetica-LT-25-Ultra-Light.ttf"));
		resultView = (TextView) rootView.findViewById(R.id.tv_result);
		btnGiveUp = rootView.findViewById(R.id.btn_give_up);
		btnGiveUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiveUpDialog();
			}
		});
		
		btnBack = (Button) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // reset the task before going back
			    AppModel.INSTANCE.getTaskManager().reset();
			    backToMainFragment();
			}
		});
		
		// share button
		btnShare = rootView.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareTypeSelectDialog.Builder srBuilder = new ShareTypeSelectDialog.Builder();
				srBuilder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {
					@Override
					public void onShareTypeSelected(int shareType) {
						// Integer division counts whole 1,500,000 ms units in the total duration
						// and scales the count by SEED_MINUTES. For example, a 3,000,000 ms task
						// gives 2 * SEED_MINUTES, and any remainder under 1,500,000 ms is dropped.
						String desc = String.format(Locale.getDefault(), 
								getString(R.string.plant_success_share_text),
								Long.valueOf(totalDuration / 1500000L * TaskManager.SEED_MINUTES));
						// Only share type 2 gets the click-to-enter text appended to the
						// description.
						if (shareType == 2) {
							desc += getString(R.string.share_click_to_enter);
						}
						
						ShareInfo shareInfo = new ShareInfo(7, 
								getString(R.string.share_title), 
								desc, ShareManager.shareImageUrl);
						
						shareInfo.targetUrl = "http://site.example";  // share click url
						shareInfo.shareKind = 3;
						
						int type;
						// Maps the dialog's share type onto the ShareInfo type. Types 0 and 1 both
						// use type 5 but differ in displayMode, and type 0 also uses the
						// description as the title. Unknown values fall back to 7, the same as
						// type 2.
						switch (shareType) {
						case 0:
							shareInfo.displayMode = 1;
							shareInfo.shareTitle = desc;
							type = 5;
							break;
						case 1:
							shareInfo.displayMode = 0;
							type = 5;
							break;
						case 2:
							type = 7;
							break;
						case 3:
							type = 3;
							break;
						case 4:
							type = 6;
							break;
						default:
							type = 7;
							break;
						}
						shareInfo.type = type;
						
						// Set before calling share, so shareCallback reacts only to results of a
						// share that this fragment started.
						sharePending = true;
						ShareSdk.INSTANCE.share(getActivity(), shareInfo, shareCallback);
					}
				});
				
				AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), srBuilder.build());
			}
		});
		
		// super model tip
		superModelTip = rootView.findViewById(R.id.tv_super_model_tip);
		// INVISIBLE rather than GONE keeps the tip's space in the layout, so other views do not
		// shift.
		if (AppModel.INSTANCE.getSettingsProxy().isSuperMode()) {
			superModelTip.setVisibility(View.VISIBLE);
		} else {
			superModelTip.setVisibility(View.INVISIBLE);
		}
		
		// get plant
		int seedCount = AppModel.INSTANCE.getTaskManager().getSeedCount();
		totalDuration = AppModel.INSTANCE.getTaskManager().getTotalDuration();
		plant = Plant.fromType(AppModel.INSTANCE.getTaskManager().getPlantType());
		seedProgressBar.setPlant(plant);
		seedProgressBar.setTotalCount(seedCount);
		// The scene starts at stage image 1 until the first onProgress picks an index.
		sceneView.setImageResource(plant.getStageImage(1));
		
		// Stays false until onResume runs, so onFailure shows the super-mode warning only after
		// the screen has been resumed.
		resumed = false;
		
		// Paired with removeListener in onDestroy.
		AppModel.INSTANCE.getTaskManager().addListener(this);
		
		TitleBar tb=(TitleBar)rootView.findViewById(R.id.tb_title);
		
		tb.setLeftButton(0, R.drawable.navigator, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppModel.INSTANCE.getTaskManager().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		cloudView.start();
		LogUtil.info(this, "onTaskActivityResume: %s", this);
		// Tells the task manager the screen is in front; onPause sends the matching onBackground.
		AppModel.INSTANCE.getTaskManager().onForeground();
		resumed = true;
		
		// If the task manager is still in INITIAL state, the user is sent back to the main
		// fragment.
		boolean hasTaskInProgress = AppModel.INSTANCE.getTaskManager().getState() != TaskState.INITIAL;
		if (!hasTaskInProgress) {
			backToMainFragment();
		}
	}
	
	private void backToMainFragment(){
		// The cast assumes the host is MainActivity and that the fragment is still attached.
		MainActivity activity = (MainActivity) getActivity();
		MainFragment.class.getSimpleName();
		activity.commitFragment(MainFragment.class);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cloudView.stop();
		LogUtil.info(this, "onTaskActivityPause: %s", this);
		AppModel.INSTANCE.getTaskManager().onBackground();
	}
	
	/**
	 * 显示放弃种植对话框
	 */
	public void showGiveUpDialog() {
		ConfirmDialog.ConfirmParams params = new ConfirmDialog.ConfirmParams();
		params.setTitle(getString(R.string.confirm_give_up_title));
		params.setMessage(getString(R.string.confirm_give_up_message));
		params.setPositiveResId(R.string.confirm_give_up_positive);
		params.setNegativeResId(R.string.cancel);
		params.setCallback(new ButtonCallbacks.ButtonListener() {
			@Override
			public void onPositiveButtonClicked(int requestId) {
				// While a task runs, giving up is left to the task manager; otherwise the main
				// fragment is committed directly. The dialog is dismissed in both cases.
				if (AppModel.INSTANCE.getTaskManager().isRunning()) {
					AppModel.INSTANCE.getTaskManager().giveUp();
				} else {
					LogUtil.info(this, "commit fragment, confirm give up");
					MainActivity activity = (MainActivity) getActivity();
					MainFragment.class.getSimpleName();
					activity.commitFragment(MainFragment.class);
				}
				AppModel.INSTANCE.getTaskDialogController().dismissDialog();
			}
			
			@Override
			public void onNegativeButtonClicked(int requestId) {
				AppModel.INSTANCE.getTaskDialogController().dismissDialog();
			}
		});
		
		AppModel.INSTANCE.getTaskDialogController().showDialog(getActivity(), params.create());
	}
	
	@Override
	public void onProgress(long timeInMill) {
		// update timer text
		if (timerView != null) {
			// timeInMill is the remaining time in milliseconds. For example, 125,000 gives sec =
			// 125 % 60 = 5 and min = 125000 / 60 / 1000 = 2, shown as 2:05. Minutes do not wrap at
			// 60.
			int sec = (int) ((timeInMill / 1000) % 60);
			int min = (int) ((timeInMill / 60) / 1000);
			StringBuilder text = new StringBuilder();
			text.append(min).append(':');
			if (sec < 10) {
				text.append('0');
			}
			text.append(sec);
			timerView.setText(text.toString());
		}
		
		// update seed progress
		if (seedProgressBar != null) {
			// Counts the whole 1,500,000 ms units elapsed. With totalDuration 3,000,000 and
			// 1,400,000 remaining, elapsed is 1,600,000, so one seed is shown as found.
			int foundCount = (int) ((totalDuration - timeInMill) 
					/ 1500000L);
			seedProgressBar.setProgress(foundCount);
		}
		
		// update scene
		if (sceneView != null) {
			// find scene index
			long timeInSeed = timeInMill - (totalDuration - AppModel.INSTANCE.getTaskManager().getSeedCount() * 1500000L);
			// Each 300,000 ms step picks a stage, cycling every five steps and counting down.
			// Remaining 1,400,000 gives 4 % 5 = 4, so index 1; remaining 1,500,000 gives 0, so
			// index 5. For a non-negative timeInSeed the index stays in 1 to 5.
			int sceneIndex = 5 - (int) ((timeInSeed / 300000L) % 5);
			int sceneResId = plant.getStageImage(sceneIndex);
			// A zero resource id leaves the current scene image in place.
			if (sceneResId != 0) {
				sceneView.setImageResource(sceneResId);
			}
		}
		
		// update encourage
		if (encourageView != null && totalDuration > 0) {
			// Maps elapsed time onto the 25 messages. With total 3,000,000 and elapsed 1,600,000,
			// the index is 40,000,000 / 3,000,000 = 13. The totalDuration > 0 check above prevents
			// division by zero. The range check skips positions such as a negative elapsed value,
			// or elapsed equal to total, which would give 25.
			int messagePos = (int) (((totalDuration - timeInMill) * encouragementMessages.length)
					/ totalDuration);
			if (messagePos >= 0 && messagePos < encouragementMessages.length) {
				encourageView.setText(encouragementMessages[messagePos]);
			}
		}
		
	}

	@Override
	public void onFailure() {
		// Closes any open dialog, such as the give-up confirm, before switching to the result
		// layout. On failure only the back button is offered; share stays hidden.
		AppModel.INSTANCE.getTaskDialogController().dismissDialog();
		btnGiveUp.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.GONE);
		encourageView.setVisibility(View.INVISIBLE);
		timerView.setVisibility(View.INVISIBLE);
		resultView.setVisibility(View.VISIBLE);
		superModelTip.setVisibility(View.INVISIBLE);
		
		resultView.setText(R.string.failure_message);
		sceneView.setImageResource(plant.getFailureImage());
		// The progress bar is redrawn from the finished seed count reported by the task manager.
		seedProgressBar.setProgressShowingFailures(AppModel.INSTANCE.getTaskManager().getFinishedSeedCount());
		
		// warn the user if in super mode
		if (AppModel.INSTANCE.getSettingsProxy().isSuperMode() && resumed) {
			AppModel.INSTANCE.getTaskDialogController().showWarning(getActivity());
		}
	}

	@Override
	public void onGiveUp() {
		// Giving up shows exactly the failure result, including the super-mode warning.
		onFailure();
	}

	@Override
	public void onSuccess() {
		// Same layout switch as onFailure, except that the share button is shown and the success
		// image and message are used.
		AppModel.INSTANCE.getTaskDialogController().dismissDialog();
		btnGiveUp.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.VISIBLE);
		encourageView.setVisibility(View.INVISIBLE);
		timerView.setVisibility(View.INVISIBLE);
		resultView.setVisibility(View.VISIBLE);
		superModelTip.setVisibility(View.INVISIBLE);

		resultView.setText(R.string.success_message);
		sceneView.setImageResource(plant.getSuccessImage());
		seedProgressBar.setProgressShowingFailures(AppModel.INSTANCE.getTaskManager().getFinishedSeedCount());
	}
	
	/** 
	 * 给用户的鼓励消息
	 */
	private final int[] encouragementMessages = {
			R.string.plant_encourage_message_0,
			R.string.plant_encourage_message_1, 
			R.string.plant_encourage_message_2,
			R.string.plant_encourage_message_3,
			R.string.plant_encourage_message_4,
			R.string.plant_encourage_message_5,
			R.string.plant_encourage_message_6,
			R.string.plant_encourage_message_7,
			R.string.plant_encourage_message_8,
			R.string.plant_encourage_message_9,
			R.string.plant_encourage_message_10,
			R.string.plant_encourage_message_11,
			R.string.plant_encourage_message_12,
			R.string.plant_encourage_message_13,
			R.string.plant_encourage_message_14,
			R.string.plant_encourage_message_15,
			R.string.plant_encourage_message_16,
			R.string.plant_encourage_message_17,
			R.string.plant_encourage_message_18,
			R.string.plant_encourage_message_19,
			R.string.plant_encourage_message_20,
			R.string.plant_encourage_message_21,
			R.string.plant_encourage_message_22,
			R.string.plant_encourage_message_23,
			R.string.plant_encourage_message_24,
	};
	
	
	/** 分享回调 */
	private AuthListener shareCallback = new AuthListener() {
		@Override
		public void onCompleteSuc(TokenInfo tkInfo, UserInfo usrInfo,
				String originJson) {
			// Clearing sharePending first means a repeated or late callback shows no second toast.
			// The getActivity check skips the toast when the fragment is detached.
			if (sharePending) {
				sharePending = false;
                if (getActivity() != null) {
                    // The toast is posted to the UI thread, so it works whichever thread the SDK
                    // calls back on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.share_success));
                        }
                    });
                }			
            }
		}

		@Override
		public void onFail(final int errorCode) {
			if (sharePending) {
				sharePending = false;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
							// Error codes 12 and 13 each have their own message; any other code
							// shows the generic share-failure text.
							if (errorCode == 12) {
								ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.not_install_weixin));
							} else if (errorCode == 13) {
								ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.weixin_version_too_low));
							} else {
								ToastUtils.showToast(AppModel.INSTANCE.getContext(), getString(R.string.share_fail));
							}
                        }
                    });
                }
			}
		}

		@Override
		public void onCancel() {
			// Cancel only clears the flag and shows no toast.
			sharePending = false;
		}

        @Override
        public boolean isGetCode() {
            return false;
        }
	};
}
