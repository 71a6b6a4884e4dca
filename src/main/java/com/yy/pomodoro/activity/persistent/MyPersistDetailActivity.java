/*
 * Shows one persistence template owned by the user: its image, two check-in counts, a score, a
 * punch button, and a list of friends on the same shared template. onCreate looks the template up
 * by the integer extra "my_persist" and calls finish() if the model has none, skipping all view
 * setup. Punch clicks, onResume and the template-model callbacks (punch-time ack, share-template
 * result, share-user list) all lead to refreshStats and refreshPunchButton, which re-read the
 * model and redraw. Sharing opens a share-type picker that builds a ShareInfo and passes it to
 * ShareSdk, unless the logged-in check shows a warning dialog instead. Weibo responses and
 * activity results are forwarded to ShareSdk.
 */
package com.yy.pomodoro.activity.persistent;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.log.Logger;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.TaskManager;
import com.yy.pomodoro.appmodel.ShareManager;
import com.yy.pomodoro.appmodel.jsonresult.ShareTemplateUser;
import com.yy.pomodoro.appmodel.jsonresult.UserTemplate;
import com.yy.pomodoro.appmodel.listener.ShareTemplateCallbacks;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.util.BitmapCache;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.ImageLoader;
import com.yy.pomodoro.util.LocaleUtils;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.util.TypefaceCache;
import com.yy.pomodoro.widget.PopupMenu;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.TitleBar;

import java.util.List;

/**
 * 坚持详情
 */
public class MyPersistDetailActivity extends BaseFragmentActivity implements IWeiboHandler.Response, ShareTemplateCallbacks.PunchTimeListener, ShareTemplateCallbacks.ShareTemplateListener, ShareTemplateCallbacks.ShareTemplateUserListener {
    /**
     * Replaced on every refreshStats call with a fresh lookup, so it can become null later if the
     * model no longer holds templateId.
     */
    private UserTemplate userTemplate;
    private TitleBar titleBar;
    private PopupMenu moreMenu;
    private ImageView persistImage;
    private TextView continueView;
    private TextView totalTimesView;
    private TextView sharePrompt;
    private TextView scoreView;

    private Button punchButton;
    private TextView addScoreView;

    /**
     * Key used for every model lookup; it stays 0 when the launching intent carries no
     * "my_persist" extra.
     */
    private int templateId = 0;
    /**
     * Score coming from the shared-template users. onResume seeds it from the model and
     * onShareTemplateUserAck overwrites it. refreshStats adds it to the template's own score.
     */
    private int myScore = 0;

    /**
     * The label set from punch() survives only when the state read by refreshPunchButton matches
     * none of its four branches, because each branch sets its own text.
     */
    private OnClickListener punchClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (userTemplate != null) {
                if (userTemplate.punch()) {
                    punchButton.setText(R.string.punched);
                } else {
                    punchButton.setText(R.string.over_punch_time);
                }
                // refreshStats runs first because it reloads userTemplate from the model, so
                // refreshPunchButton then reads the post-punch state.
                refreshStats();
                refreshPunchButton();
            }

        }
    };

    /**
     * Shared result handler for both share paths. isGetCode returns false, and cancel does
     * nothing.
     */
    private AuthListener shareCallback = new AuthListener() {

        @Override
        public boolean isGetCode() {
            return false;
        }

        @Override
        public void onFail(int errCode) {
            // Codes 12 and 13 each get their own string resource. Any other code falls back to the
            // generic share-failure toast.
            if (errCode == 12) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.not_install_weixin));
            } else if (errCode == 13) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.weixin_version_too_low));
            } else {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.share_fail));
            }
        }

        @Override
        public void onCompleteSuc(TokenInfo tokenInfo, UserInfo userInfo, String state) {
            ToastUtils.showToast(getApplicationContext(),
                    getString(R.string.share_success));
            
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persist_detail);
        // Defaults to 0 when the extra is absent, and 0 is then looked up like any other id.
        templateId = getIntent().getIntExtra("my_persist", 0);
        userTemplate = AppModel.INSTANCE.getTemplateModel().findUserTemplate(templateId);
        // On a missing template, finish() is the only action taken, so none of the view fields
        // below are assigned.
        if (userTemplate == null) {
            Logger.error(this, "no user template");
            finish();
        } else {
            // share
            findViewById(R.id.rl_share).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userTemplate != null) {
                        // The progress shown here is dismissed in onShareTemplate when the server
                        // request path is taken.
                        AppModel.INSTANCE.getTaskDialogController().showCancelableProgress(MyPersistDetailActivity.this, R.string.wait_a_while);
                        if (userTemplate.sid > 99999L) { // 该模板已经被分享过，直接跳转到分享界面
                            showShareDialog((int) userTemplate.sid);
                        } else {
                            // No sid is assigned yet, so this requests one. The answer arrives
                            // asynchronously in onShareTemplate, which stores the sid and then
                            // opens showShareDialog.
                            AppModel.INSTANCE.getTemplateModel().shareTemplate(userTemplate);
                        }
                    }
                }
            });

            titleBar = (TitleBar) findViewById(R.id.tb_title);
            titleBar.setLeftButton(R.string.back, 0, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleBar.setTitle(userTemplate.name);
            // International builds get a direct modify button and hide the share row, its dividers
            // and the friend list. Other builds get an icon that opens the popup menu.
            if (AppModel.INSTANCE.isInternational()) {
                titleBar.setRightButton(R.string.modify, 0, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyPersistDetailActivity.this, UserTemplateActivity.class);
                        intent.putExtra("userTemplate", userTemplate);
                        intent.putExtra("ModeType", 1);
                        startActivity(intent);
                    }
                });
                findViewById(R.id.line_persist).setVisibility(View.GONE);
                findViewById(R.id.line_share).setVisibility(View.GONE);
                findViewById(R.id.rl_share).setVisibility(View.GONE);
                findViewById(R.id.lv_friend_persist).setVisibility(View.GONE);
            } else {
                titleBar.setRightButton(0, R.drawable.icon_persist_more, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The menu is rebuilt before every show, replacing the instance created in
                        // onCreate.
                        showMoreMenu();
                        moreMenu.show();
                    }
                });
            }
            persistImage = (ImageView) findViewById(R.id.iv_persist);
            int resid = AppModel.INSTANCE.getTemplateModel().drawableForPersist(userTemplate.tid);
            // A resource id of 0 means no bundled drawable exists for this tid, so the image is
            // loaded from userTemplate.image instead.
            if (resid != 0) {
                persistImage.setImageResource(resid);
            } else {
                BitmapCache.getInstance(this);
                ImageLoader.displayImage(userTemplate.image, persistImage);
            }

            continueView = (TextView) findViewById(R.id.tv_continue);
            totalTimesView = (TextView) findViewById(R.id.tv_total_times);
            scoreView = (TextView) findViewById(R.id.tv_score);
            sharePrompt = (TextView) findViewById(R.id.tv_share_prompt);
            sharePrompt.setText(R.string.share_template_prompt);

            punchButton = (Button) findViewById(R.id.btn_punch);
            punchButton.setOnClickListener(punchClickListener);

            addScoreView = (TextView) findViewById(R.id.tv_add_score);

            // Looked up through TypefaceCache. The same font is applied to the three number views
            // here and to the friend rows in the adapter.
            Typeface typeface = TypefaceCache.getTypeface(this, "fonts/Helvetica LT 35 Thin.ttf");
            continueView.setTypeface(typeface);
            totalTimesView.setTypeface(typeface);
            scoreView.setTypeface(typeface);

            // The result comes back in onShareTemplateUserAck, which sets myScore, rewrites the
            // share prompt and fills friendAdapter.
            AppModel.INSTANCE.getTemplateModel().fetchShareTemplateUsers(userTemplate.sid);

            ((ListView) findViewById(R.id.lv_friend_persist)).setAdapter(friendAdapter);

            // Built here so moreMenu is non-null before the first title-bar click, which rebuilds
            // it anyway.
            showMoreMenu();
            // These background syncs start on every creation of this screen, independently of the
            // template shown.
            AppModel.INSTANCE.getLoginManager().fetchUserInfo(); // try to update account info
            AppModel.INSTANCE.getTemplateModel().syncPunchRecords();
            AppModel.INSTANCE.getTemplateModel().reportUnuploadedTemplates();
            AppModel.INSTANCE.getTemplateModel().uploadRecords();
            AppModel.INSTANCE.getActivityStatusLoader().loadActivity();
            ShareManager.registerWxApp();
        }
    }

    /**
     * Re-reads the template, then writes getCheckInTotal into continueView and getCheckInCount
     * into totalTimesView. The score passed to the format is (template score + myScore) / 10 as a
     * float, e.g. 35 + 12 gives 4.7.
     */
    private void refreshStats() {
        userTemplate = AppModel.INSTANCE.getTemplateModel().findUserTemplate(templateId);
        if (userTemplate != null) {
            int checkInTotal = AppModel.INSTANCE.getTemplateModel().getCheckInTotal(templateId);
            int checkInCount = AppModel.INSTANCE.getTemplateModel().getCheckInCount(templateId);
            // Appending to an empty string turns the int into text, because setText(int) would
            // treat it as a resource id.
            continueView.setText(checkInTotal + "");
            totalTimesView.setText(checkInCount + "");
            scoreView.setText(String.format("", ((float) (userTemplate.score + myScore)) / 10));
        }
    }

    /**
     * Maps the four known punch states onto the button. Only CAN_PUNCH enables it and shows the
     * next-punch bonus line. A state matching no branch leaves both views unchanged.
     */
    private void refreshPunchButton() {
        if (userTemplate != null) {
            UserTemplate.PunchState punchState = userTemplate.getPunchState();
            if (punchState == UserTemplate.PunchState.CAN_PUNCH) {
                punchButton.setText(R.string.punch);
                punchButton.setEnabled(true);
                addScoreView.setText(String.format("", userTemplate.nextPunchScore()) + getString(R.string.add_score_tip));
                addScoreView.setVisibility(View.VISIBLE);
            } else if (punchState == UserTemplate.PunchState.TO_PUNCH) {
                punchButton.setText(R.string.is_going_to_punch);
                punchButton.setEnabled(false);
                addScoreView.setVisibility(View.GONE);
            } else if (punchState == UserTemplate.PunchState.ALL_PUNCHED) {
                punchButton.setText(R.string.str_all_punched);
                punchButton.setEnabled(false);
                addScoreView.setVisibility(View.GONE);
            } else if (punchState == UserTemplate.PunchState.FINISH_BUT_NOT_ALL_PUNCHED) {
                punchButton.setText(R.string.str_finish_but_not_all_punched);
                punchButton.setEnabled(false);
                addScoreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates a new PopupMenu each call with two items, share and modify, anchored under the title
     * bar. The previous instance is discarded.
     */
    private void showMoreMenu() {
        moreMenu = new PopupMenu(this);
        moreMenu.addItem(new PopupMenu.SubMenuItem() {

            @Override
            public View createView() {
                View v = LayoutInflater.from(MyPersistDetailActivity.this).inflate(R.layout.item_more_menu, null);
                TextView menuText = (TextView) v.findViewById(R.id.tv_menu);
                menuText.setText(R.string.share);
                return v;
            }

            @Override
            public void onSelected() {
                final ShareTypeSelectDialog.Builder builder = new ShareTypeSelectDialog.Builder();
                builder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {

                    @Override
                    public void onShareTypeSelected(int which) {
                        // This menu path shares the generic template text with
                        // ShareManager.shareImageUrl as the image and shareKind 3. showShareDialog
                        // instead uses the sid-based text and shareKind 0.
                        String shareText = AppModel.INSTANCE.getTemplateModel().formatShareText(userTemplate.tid);
                        String url = ShareManager.shareImageUrl;
                        ShareInfo shareInfo = new ShareInfo(7,getString(R.string.share_title),shareText,url);
                        shareInfo.targetUrl = "";
                        shareInfo.shareKind = 3;
                        // The picker index selects the target. Indexes 0 and 1 both use type 5 and
                        // differ in displayMode, and only 0 also copies the text into shareTitle.
                        // Index 2 and any unknown index use type 7, 3 uses type 3, and 4 uses type
                        // 6.
                        switch (which) {
                        case 0:
                            shareInfo.type = 5;
                            shareInfo.displayMode = 1;
                            shareInfo.shareTitle = shareText;
                            break;
                        case 1:
                            shareInfo.type = 5;
                            shareInfo.displayMode = 0;
                            break;
                        case 2:
                            shareInfo.type = 7;
                            shareInfo.description = shareInfo.description + "";
                            break;
                        case 3:
                            shareInfo.type = 3;
                            break;
                        case 4:
                            shareInfo.type = 6;
                            break;
                        default:
                            shareInfo.type = 7;
                            break;
                        }
                        // When logged in and isWhiteListed returns false, the warning dialog
                        // replaces the share and the built shareInfo is dropped. Otherwise
                        // ShareSdk shares it and reports to shareCallback.
                        if (AppModel.INSTANCE.getLoginManager().isLoggedIn() && !TaskManager.isWhiteListed("")) {
                            AppModel.INSTANCE.getTaskDialogController().showDialog(MyPersistDetailActivity.this, createConfirmDialog());
                        } else {
                            ShareSdk.INSTANCE.share(MyPersistDetailActivity.this, shareInfo, shareCallback);
                        }
                    }
                });
                AppModel.INSTANCE.getTaskDialogController().showDialog(MyPersistDetailActivity.this, builder.build());
            }
        });

        moreMenu.addItem(new PopupMenu.SubMenuItem() {

            @Override
            public View createView() {
                View v = LayoutInflater.from(MyPersistDetailActivity.this).inflate(R.layout.item_more_menu, null);
                TextView menuText = (TextView) v.findViewById(R.id.tv_menu);
                menuText.setText(R.string.modify);
                return v;
            }

            @Override
            public void onSelected() {
                // Same launch as the international modify button: the template is passed in full
                // with ModeType 1.
                Intent intent = new Intent(MyPersistDetailActivity.this, UserTemplateActivity.class);
                intent.putExtra("userTemplate", userTemplate);
                intent.putExtra("ModeType", 1);
                startActivity(intent);
            }
        });

        // Anchored to the title bar so the popup opens under it when show() is called.
        moreMenu.setAnchorView(findViewById(R.id.tb_title));
    }

    /**
     * Warning shown instead of sharing; both buttons just close it.
     */
    private ConfirmDialog createConfirmDialog() {
        ConfirmDialog.ConfirmParams confirmBuilder = new ConfirmDialog.ConfirmParams();
        confirmBuilder.setTitle(getString(R.string.share_later));
        confirmBuilder.setMessageResId(R.string.share_waring);
        confirmBuilder.setCallback(new ButtonCallbacks.ButtonListener() {

            @Override
            public void onPositiveButtonClicked(int which) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }

            @Override
            public void onNegativeButtonClicked(int which) {
                AppModel.INSTANCE.getTaskDialogController().dismissDialog();
            }
        });
        // Returned without being shown. The callers hand it to the task dialog controller, whose
        // dismissDialog both buttons call.
        return confirmBuilder.create();
    }

    @Override
    protected void onResume() {
        // Runs on first display and on every return from UserTemplateActivity or a share flow, so
        // edits made elsewhere are picked up.
        super.onResume();
        if (userTemplate != null) {
            // Seeds myScore from the model's cached value so the score is complete before
            // onShareTemplateUserAck arrives.
            myScore = AppModel.INSTANCE.getTemplateModel().getShareUserScore(userTemplate.sid);
        }
        // Here the button is refreshed before refreshStats reloads userTemplate, so it reflects
        // the instance held before this resume.
        refreshPunchButton();
        refreshStats();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded after the default handling, whatever the request code.
        ShareSdk.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 跳转分享
     * 
     * @param sid
     */
    private void showShareDialog(final int sid) {
        // The sid is used both in the picker title and in the share text. Each share this dialog
        // produces carries shareKind 0.
        if (userTemplate != null) {
            final ShareTypeSelectDialog.Builder builder = new ShareTypeSelectDialog.Builder();
            String title = String.format(getString(R.string.join_multi_persist_title), String.valueOf(sid));
            builder.setListener(new ShareTypeSelectDialog.Builder.ShareTypeListener() {

                @Override
                public void onShareTypeSelected(int which) {
                    // The text is built from the template's name and its current sid at selection
                    // time, not from the sid argument.
                    String shareText = String.format(getString(R.string.share_punch_card_id), userTemplate.name, userTemplate.sid, "");
                    ShareInfo info = new ShareInfo(7, getString(R.string.share_title), shareText, "");
                    info.targetUrl = "";
                    info.shareKind = 0;
                    // Same index mapping as the menu share, except that index 1 also sets
                    // shareTitle and index 4 overwrites url.
                    switch (which) {
                    case 0:
                        info.type = 5;
                        info.displayMode = 1;
                        info.shareTitle = shareText;
                        break;
                    case 1:
                        info.type = 5;
                        info.displayMode = 0;
                        info.shareTitle = shareText;
                        break;
                    case 2:
                        info.type = 7;
                        break;
                    case 3:
                        info.type = 3;
                        break;
                    case 4:
                        info.type = 6;
                        info.url = "";
                        break;
                    default:
                        info.type = 7;
                        break;
                    }
                    // Same logged-in guard as the menu share: the warning dialog wins and info is
                    // discarded.
                    if (AppModel.INSTANCE.getLoginManager().isLoggedIn() && !TaskManager.isWhiteListed("")) {
                        AppModel.INSTANCE.getTaskDialogController().showDialog(MyPersistDetailActivity.this, createConfirmDialog());
                    } else {
                        ShareSdk.INSTANCE.share(MyPersistDetailActivity.this, info, shareCallback);
                    }
                }
            });
            ShareTypeSelectDialog dialog = builder.build();
            // The title is set on the built dialog because it is applied after build().
            dialog.setDialogTitle(title);
            AppModel.INSTANCE.getTaskDialogController().showDialog(this, dialog);
        }
    }

    /**
     * Rows show each friend's nickname, a clamped streak and a total. Data is set only from
     * onShareTemplateUserAck.
     */
    private BaseListAdapter<ShareTemplateUser> friendAdapter = new BaseListAdapter<ShareTemplateUser>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareTemplateUser item = getItem(position);
            // Reuses the recycled row when the list provides one and inflates a new row otherwise.
            convertView = convertView != null ? convertView : LayoutInflater.from(MyPersistDetailActivity.this).inflate(R.layout.layout_share_user_item, null);
            TextView friendNameTxt = (TextView) convertView.findViewById(R.id.tv_friend_name);
            TextView friendTimesTxt = (TextView) convertView.findViewById(R.id.tv_continue);
            TextView friendTotalTxt = (TextView) convertView.findViewById(R.id.tv_total_times);
            Typeface typeface = TypefaceCache.getTypeface(MyPersistDetailActivity.this, "fonts/Helvetica LT 35 Thin.ttf");
            friendTimesTxt.setTypeface(typeface);
            friendTotalTxt.setTypeface(typeface);

            friendNameTxt.setText(item.nick);

            // The first count is capped at total, e.g. conti 12 with total 10 shows 10, while
            // conti 7 with total 10 shows 7.
            friendTimesTxt.setText(String.valueOf(item.conti > item.total ? item.total : item.conti));
            friendTotalTxt.setText(String.valueOf(item.total));
            return convertView;
        }
    };

    @Override
    public void onPunchTimeAck() {
        refreshPunchButton();
    }

    @Override
    public void onShareTemplate(boolean isOk, int sid) {
        AppModel.INSTANCE.getTaskDialogController().dismissProgress();
        if (userTemplate != null) {
            if (isOk) {
                Logger.info("share template", String.valueOf(sid));
                // Storing the sid, marking the template multi and saving it lets later share
                // clicks reuse this sid instead of asking the server again.
                userTemplate.sid = sid;
                userTemplate.multi = true;
                AppModel.INSTANCE.getTemplateModel().saveUserTemplate(userTemplate);
                showShareDialog(sid);
            } else {
                // 提示获取分享码失败
                ToastUtils.showToastById(getApplicationContext(), R.string.get_share_template_sid_error);
            }
        }

    }

    @Override
    public void onShareTemplateUserAck(List<ShareTemplateUser> users, int usSc) {
        myScore = usSc;
        refreshStats();
        if (EmptyCheck.isEmpty(users)) {
            sharePrompt.setText(R.string.share_template_prompt);
        } else {
            // The score is formatted as usSc / 10f, e.g. 25 becomes 2.5.
            String content = getString(R.string.share_template_prompt1, String.format("", usSc / 10f));
            SpannableString ss = new SpannableString(content);
            // Styling starts at fixed character offsets in the localized prompt. For a
            // 30-character prompt, the default range is 8..29, which leaves off the last
            // character, while other locales use 20..30.
            int startIndex = 8;
            int endIndex = ss.length() - 1;
            if (LocaleUtils.isOtherLocale()) {
                startIndex = 20;
                endIndex = ss.length();
            }

            // The same range gets the cached typeface object, the common text color and an 18dp
            // absolute size, all inclusive at both ends.
            ss.setSpan(TypefaceCache.getTypeface(this, "fonts/Helvetica LT 35 Thin.ttf"), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor(getString(R.color.common_text_color))), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(18, true), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sharePrompt.setText(ss);
            // Rows are replaced only on this non-empty path.
            friendAdapter.setData(users);
        }

    }

    @Override
    public void onResponse(BaseResponse resp) {
        if (resp != null) {
            ShareSdk.INSTANCE.handleWeiboResponse(resp);
        }
    }
}
