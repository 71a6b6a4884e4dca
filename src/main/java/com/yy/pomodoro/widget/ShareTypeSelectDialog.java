/*
 * Shows a bottom sheet of share targets and turns a tap into an integer code passed to the
 * builder's ShareTypeListener. Builder collects one ShareInfo per target and a listener. build
 * creates the dialog and stores the builder as its params, so onCreateView reads the title from it
 * and each tap reads the listener from it. Without a caller listener, the default one fills in the
 * chosen ShareInfo and forwards it with a package name to the app-wide share observer.
 */
package com.yy.pomodoro.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.ToastUtils;

/**
 * 分享对话框
 */
public class ShareTypeSelectDialog extends BaseDialog {

	/**
	 * With EMPTY, onCreateView hides no option; any other value hides the matching option.
	 */
	public enum ShareType {
		WeiXinZone,
		WeiXinFriend,
		SinaWeibo,
		QQZone,
		QQWeibo,
		EMPTY
	}

	private View weixinZoneView;
	private View weixinFriendView;
	private View sinaWeiboView;
	private View qqWeiboView;
	private View qqZoneView;
	private View dividerLine;
	private TextView titleView;
	private ShareType selectedType = ShareType.EMPTY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_share_type_select, container, false);
		weixinZoneView = view.findViewById(R.id.tv_weixin_zone);
		// Tap codes are fixed per view: weixinZoneView 0, weixinFriendView 1, sinaWeiboView 2,
		// qqWeiboView 3, qqZoneView 4. They must match the switch in the default listener.
		weixinZoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is fetched from the builder on each tap, so a listener set after
				// build still takes effect. With no listener, the tap reports no statistic and
				// does nothing else.
				Builder.ShareTypeListener listener = getBuilder().getListener();
				if (listener != null) {
					AppModel.INSTANCE.getStatistics().reportClick();
					listener.onShareTypeSelected(0);
				}
			}
		});
		weixinFriendView = view.findViewById(R.id.tv_weixin_friend);
		weixinFriendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder.ShareTypeListener listener = getBuilder().getListener();
				if (listener != null) {
					AppModel.INSTANCE.getStatistics().reportClick();
					listener.onShareTypeSelected(1);
				}
			}
		});
		sinaWeiboView = view.findViewById(R.id.tv_sina_weibo);
		sinaWeiboView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder.ShareTypeListener listener = getBuilder().getListener();
				if (listener != null) {
					AppModel.INSTANCE.getStatistics().reportClick();
					listener.onShareTypeSelected(2);
				}
			}
		});
		qqWeiboView = view.findViewById(R.id.tv_qq_weibo);
		qqWeiboView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder.ShareTypeListener listener = getBuilder().getListener();
				if (listener != null) {
					AppModel.INSTANCE.getStatistics().reportClick();
					listener.onShareTypeSelected(3);
				}
			}
		});
		qqZoneView = view.findViewById(R.id.tv_qq_zone);
		qqZoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder.ShareTypeListener listener = getBuilder().getListener();
				if (listener != null) {
					AppModel.INSTANCE.getStatistics().reportClick();
					listener.onShareTypeSelected(4);
				}

			}
		});
		// Cancel reports the click and closes the dialog.
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppModel.INSTANCE.getStatistics().reportClick();
				dismiss();
			}
		});

		titleView = (TextView) view.findViewById(R.id.tv_title);
		dividerLine = view.findViewById(R.id.view_line);
		// A title set through setDialogTitle wins, otherwise the builder's title is used; the
		// title and its divider are shown only when it is non-empty.
		if (EmptyCheck.isEmpty(title)) {
			title = ((Builder) params).getTitle();
		}
		if (title != null && title.length() > 0) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		}
		Dialog dialog = getDialog();
		// Gravity and animation are applied only when both the dialog and its window exist. BOTTOM
		// anchors the sheet to the lower screen edge.
		if (dialog != null && dialog.getWindow() != null) {
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.getAttributes().windowAnimations = R.style.TaskSelectDialogAnimation;
		}

		// Hides the one option matching selectedType, as set by setSelectedType or by build.
		switch (selectedType) {
		case WeiXinZone: {
			weixinZoneView.setVisibility(View.GONE);
			break;
		}
		case WeiXinFriend: {
			weixinFriendView.setVisibility(View.GONE);
			break;
		}
		case SinaWeibo: {
			sinaWeiboView.setVisibility(View.GONE);
			break;
		}
		case QQWeibo: {
			qqWeiboView.setVisibility(View.GONE);
			break;
		}
		case QQZone: {
			qqZoneView.setVisibility(View.GONE);
			break;
		}
		case EMPTY:
		default:
			break;
		}
		return view;
	}

	public final void setSelectedType(ShareType type) {
		this.selectedType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so the frameless BottomDialog style is set before the dialog's views
		// are made in onCreateView.
		setStyle(STYLE_NO_FRAME, R.style.BottomDialog);
	}

	private String title;

	public final void setDialogTitle(String title) {
		this.title = title;
	}

	/**
	 * Valid once params holds a Builder, which build sets.
	 */
	public final Builder getBuilder() {
		return (Builder) params;
	}

	/**
	 * Holds the per-target ShareInfo objects and the tap listener. The dialog it builds keeps
	 * referencing it, so later setter calls on it affect that dialog.
	 */
	public static final class Builder extends BaseDialog.DialogParams {
		private ShareTypeListener listener;
		ShareInfo weixinZoneInfo;
		ShareInfo weixinFriendInfo;
		ShareInfo sinaWeiboInfo;
		ShareInfo qqZoneInfo;
		ShareInfo qqWeiboInfo;
		private ShareType selectedType = ShareType.EMPTY;

		public Builder() {
			setDialogStyle(-1);
		}

		public final void setQqWeiboInfo(ShareInfo qqWeiboInfo) {
			this.qqWeiboInfo = qqWeiboInfo;
		}

		public final void setWeixinZoneInfo(ShareInfo weixinZoneInfo) {
			this.weixinZoneInfo = weixinZoneInfo;
		}

		public final void setWeixinFriendInfo(ShareInfo weixinFriendInfo) {
			this.weixinFriendInfo = weixinFriendInfo;
		}

		public final void setSinaWeiboInfo(ShareInfo sinaWeiboInfo) {
			this.sinaWeiboInfo = sinaWeiboInfo;
		}

		public final void setQqZoneInfo(ShareInfo qqZoneInfo) {
			this.qqZoneInfo = qqZoneInfo;
		}

		public final ShareTypeListener getListener() {
			return listener;
		}

		public final void setListener(ShareTypeListener listener) {
			this.listener = listener;
		}

		/**
		 * Without a caller listener, a default one maps codes to content, package name and share
		 * type, and forwards them to the registered ShareTypeListener.
		 */
		public final ShareTypeSelectDialog build() {
			if (this.listener == null) {
				this.listener = new ShareTypeListener() {
					@Override
					public void onShareTypeSelected(int type) {
						try {
							ShareInfo shareContent;
							int shareType;
							String packageName;
							// Each code picks its ShareInfo, an app package name and a numeric
							// share type. Both WeiXin codes share one package and type and differ
							// only in displayMode.
							switch (type) {
							case 0: {
								shareContent = weixinZoneInfo;
								// scene tells the two WeChat targets apart. scene and type are
								// written onto the caller's ShareInfo object itself.
								shareContent.displayMode = 1;
								packageName = "com.tencent.mm";
								shareType = 5;
								break;
							}
							case 1: {
								shareContent = weixinFriendInfo;
								shareContent.displayMode = 0;
								packageName = "com.tencent.mm";
								shareType = 5;
								break;
							}
							case 2: {
								shareContent = sinaWeiboInfo;
								shareType = 7;
								packageName = "com.sina.weibo";
								break;
							}
							case 3: {
								shareContent = qqWeiboInfo;
								packageName = "";
								shareType = 3;
								break;
							}
							case 4: {
								shareContent = qqZoneInfo;
								packageName = "com.tencent.mobileqq";
								shareType = 6;
								break;
							}
							default:
								shareContent = null;
								shareType = 7;
								packageName = "";
								break;
							}
							// The share type is written onto the builder's ShareInfo object, so
							// repeated taps reuse and overwrite the same objects.
							shareContent.type = shareType;
							// Forwards to the observer NotificationCenter holds for the app-level
							// ShareTypeListener interface, which is a different type from the
							// nested one here.
							NotificationCenter.INSTANCE
									.getObserver(com.yy.pomodoro.appmodel.callback.ShareTypeListener.class)
									.onShareTypeSelect(shareContent, packageName);
						} catch (Exception ex) {
							// Any exception from the mapping or the observer is logged under
							// "schedule share" and shown as the share-failure toast.
							LogUtil.error("schedule share", ex.toString());
							ToastUtils.showToast(AppModel.INSTANCE.getContext(), AppModel.INSTANCE.getContext()
									.getString(R.string.share_fail));
						}
					}
				};
			}
			ShareTypeSelectDialog dialog = new ShareTypeSelectDialog();
			// The dialog gets the builder's selectedType and the builder itself as params, which
			// getBuilder and onCreateView read back.
			dialog.setSelectedType(selectedType);
			dialog.params = this;
			return dialog;
		}

		/**
		 * 分享类型选择回调接口
		 */
		public static interface ShareTypeListener {

			/**
			 * 选中一个分享类型时回调该方法
			 */
			void onShareTypeSelected(int type);

		}

	}
}
