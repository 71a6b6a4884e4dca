/*
 * Builds a shareable schedule image: a background photo with a calendar and badge drawn over it,
 * edited through four toolbar tabs that each open a bottom panel. A tab click swaps the toolbar
 * buttons for a title and anchors the layout above the opened panel. The hide helpers undo this by
 * restoring the toolbar anchors and the bottom margin captured on the first pre-draw pass.
 * Backgrounds come from the camera (through a crop screen) or the gallery (rotated per EXIF, then
 * downscaled). The bitmap field is the shared base image for the photo view, the filter previews
 * and filter cancel. Back and finish first close any open panel, and saving writes the schedule
 * container to the gallery before sharing.
 */
package com.yy.pomodoro.activity.schedule;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.androidlib.util.notification.NotificationCenter;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.androidlib.widget.dialog.ConfirmDialog;
import com.yy.androidlib.widget.dialog.ButtonCallbacks;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.FilterCallbacks;
import com.yy.pomodoro.appmodel.callback.ScheduleCallbacks;
import com.yy.pomodoro.util.ImageFilterItem;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.badge.BadgeItem;
import com.yy.pomodoro.badge.BadgeManager;
import com.yy.pomodoro.widget.BgImageSourceDialog;
import com.yy.pomodoro.widget.ShareTypeSelectDialog;
import com.yy.pomodoro.widget.ZoomImageView;
import com.yy.pomodoro.widget.schedule.BadgeSelectView;
import com.yy.pomodoro.widget.schedule.CalendarStyleSelectView;
import com.yy.pomodoro.widget.schedule.CalendarView;
import com.yy.pomodoro.widget.schedule.ImageFilterSelectView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ScheduleActivity extends BaseFragmentActivity
        implements FilterCallbacks.FilterListener, ScheduleCallbacks.BadgeCallback,
        ScheduleCallbacks.CalendarCallback, ScheduleCallbacks.ScheduleStateCallback,
        CalendarStyleSelectView.StyleListener {

    /**
     * Request codes told apart in onActivityResult; RESULT_RETAKE is instead compared with the
     * result code the crop screen returns, and it restarts the camera.
     */
    private static int REQUEST_CAPTURE_PHOTO = 1001;
    private static int REQUEST_ZOOM_IMAGE = 1002;
    private static int RESULT_RETAKE = 1007;

    /**
     * Week count chosen in the style panel but not yet stored; onStyleSelect sets it to 1, 2 or 4,
     * or to -1 for the one-day style, and only the confirm button writes it to the calendar
     * schedule manager.
     */
    private int weekCount = 2;
    /**
     * True while the current picture has not been written to the gallery; it starts true so the
     * first save always writes, and a new background or accomplished badges set it again.
     */
    private boolean unsaved = true;

    /**
     * Set when badges are accomplished and cleared by a save; while it is set, the back view asks
     * for confirmation before leaving.
     */
    private boolean scheduleAccomplished = false;

    private RelativeLayout midContainer;
    private TextView backView;
    private TextView saveShareView;
    private TextView titleView;
    private FrameLayout scheduleContainer;
    private ZoomImageView photoView;
    private CalendarStyleSelectView calendarStyleSelectView;
    private ImageFilterSelectView imageFilterSelectView;
    private CalendarView calendarView;
    private BadgeSelectView badgeSelectView;
    private ToggleButton switchBackgroundButton;
    private ToggleButton imageFilterButton;
    private ToggleButton calendarButton;
    private ToggleButton badgeButton;

    /**
     * Bottom margin of the schedule container as laid out, captured once before the first draw
     * because the calendar and badge tabs later zero it; restoreContainerLayout puts it back.
     */
    private int savedBottomMargin;
    private boolean layoutInitialized = false;

    /**
     * Current base image, either unfiltered or the last confirmed filter result; this activity
     * recycles it when a new one is loaded and in onDestroy.
     */
    private Bitmap bitmap;
    static int REQUEST_PICK_IMAGE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        midContainer = (RelativeLayout) findViewById(R.id.fl_midContainer);
        backView = (TextView) findViewById(R.id.tv_back);
        saveShareView = (TextView) findViewById(R.id.tv_save_share);
        titleView = (TextView) findViewById(R.id.tv_schedule_title);

        scheduleContainer = (FrameLayout) findViewById(R.id.fl_schedule);
        photoView = (ZoomImageView) findViewById(R.id.iv_photo);

        calendarStyleSelectView = (CalendarStyleSelectView) findViewById(R.id.calendar_style_select);
        imageFilterSelectView = (ImageFilterSelectView) findViewById(R.id.image_filter_select);

        calendarView = (CalendarView) findViewById(R.id.cv_badge);
        badgeSelectView = (BadgeSelectView) findViewById(R.id.select_badge);

        switchBackgroundButton = (ToggleButton) findViewById(R.id.btn_switch_background);
        imageFilterButton = (ToggleButton) findViewById(R.id.btn_image_filter);
        calendarButton = (ToggleButton) findViewById(R.id.btn_calendar);
        badgeButton = (ToggleButton) findViewById(R.id.btn_badge);

        // Pre-draw runs before every frame, so layoutInitialized makes the body run only once, at
        // the first point where the measured width is known.
        scheduleContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                if (layoutInitialized) {
                    // only do this once
                    return true;
                }

                scheduleContainer.getMeasuredHeight();
                int containerWidth = scheduleContainer.getMeasuredWidth();
                // Height is 4/3 of the width, so a 1080-pixel-wide container gives a
                // 1440-pixel-high photo, anchored to the bottom of the container.
                int idealHeight = 4 * containerWidth / 3;
                // use FILL_PARENT for width
                FrameLayout.LayoutParams photoViewParams = (FrameLayout.LayoutParams) photoView.getLayoutParams();
                photoViewParams.height = idealHeight;
                photoViewParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                photoViewParams.gravity = Gravity.BOTTOM;
                photoView.setLayoutParams(photoViewParams);
                // remember the original bottom margin of the schedule
                RelativeLayout.LayoutParams scheduleContainerParams = (RelativeLayout.LayoutParams) scheduleContainer.getLayoutParams();
                savedBottomMargin = scheduleContainerParams.bottomMargin;
                layoutInitialized = true;

                // Returning true lets the pending draw go ahead.
                return true;
            }

        });

        // Opens the name editor with the current title; the one-day title is capped at 6
        // characters and any other title at 20, and request code 7001 brings the edited name back
        // through onActivityResult.
        calendarView.setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int maxLength = 20;
                if (v.getId() == R.id.tv_title) {
                    maxLength = 20;
                } else if (v.getId() == R.id.tv_one_day_title) {
                    maxLength = 6;
                }

                Intent intent = new Intent(ScheduleActivity.this, ScheduleNameEditActivity.class);
                intent.putExtra("schedule_name", calendarView.getTitle());
                intent.putExtra("max_length", maxLength);
                startActivityForResult(intent, 7001);
            }

        });

        // Style changes are previewed live by onStyleSelect; cancel resets the panel's selection
        // to the stored week count, while confirm stores the pending weekCount.
        calendarStyleSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_cancel) {
                    ScheduleActivity.this.hideCalendarStylePanel();
                    // 取消时恢复已保存的日历样式
                    calendarStyleSelectView.setSelectedWeeks(AppModel.INSTANCE.getCalendarScheduleManager().getWeekCount());
                } else if (v.getId() == R.id.btn_confirm) {
                    ScheduleActivity.this.hideCalendarStylePanel();
                    // 保存日历样式
                    AppModel.INSTANCE.getCalendarScheduleManager().setWeekCount(weekCount);
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks only when badges were accomplished and no save has happened since.
                if (scheduleAccomplished) {
                    ConfirmDialog.ConfirmParams builder = new ConfirmDialog.ConfirmParams();
                    builder.setNegativeResId(R.string.cancel);
                    builder.setPositiveResId(R.string.confirm);
                    builder.setMessageResId(R.string.tip_schedule_exit);

                    builder.setCallback(new ButtonCallbacks.ButtonListener() {

                        @Override
                        public void onPositiveButtonClicked(int which) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                            // Calls the base finish directly, so the overridden finish, which
                            // would first try to close an open panel, is skipped.
                            ScheduleActivity.super.finish();
                        }

                        @Override
                        public void onNegativeButtonClicked(int which) {
                            AppModel.INSTANCE.getTaskDialogController().dismissDialog();
                        }
                    });

                    builder.create().showIfNotPaused(ScheduleActivity.this);
                } else {
                    ScheduleActivity.super.finish();
                }

            }
        });

        saveShareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 保存到相册
                if (unsaved || photoView.isDirty()) {
                    // Writes only when something changed since the last save (a new background,
                    // accomplished badges, or a photo view that reports itself dirty), then clears
                    // both flags so repeat taps only share and back stops asking.
                    BadgeManager.saveToGallery(ScheduleActivity.this, scheduleContainer);
                    ToastUtils.showToastById(ScheduleActivity.this, R.string.schedule_saved);
                    unsaved = false;
                    scheduleAccomplished = false;
                }

                // 分享
                String imagePath = BadgeManager.scanFocusImage(ScheduleActivity.this);
                Bitmap bitmap = BadgeManager.loadFocusThumbnail(ScheduleActivity.this);

                // One content object is built and passed for every share target.
                ShareInfo defaultContent = new ShareInfo(1, getString(R.string.share_title), calendarView.getTitle(),
                        null);
                defaultContent.type = 1;
                defaultContent.targetUrl = "http://share.example";
                defaultContent.url = imagePath;
                defaultContent.shareKind = 1;
                defaultContent.thumbnail = bitmap;

                showShareDialog(ShareTypeSelectDialog.ShareType.QQZone, defaultContent, defaultContent, defaultContent,
                        defaultContent, defaultContent);
            }
        });

        // All four tabs share one listener, which tells them apart by identity.
        switchBackgroundButton.setOnClickListener(tabClickListener);
        calendarButton.setOnClickListener(tabClickListener);
        badgeButton.setOnClickListener(tabClickListener);
        imageFilterButton.setOnClickListener(tabClickListener);

        // Starts at two weeks, matching the default of weekCount.
        calendarView.setDisplayedWeeks(2);
        calendarStyleSelectView.setStyleListener(this);

        // Registers for the filter and schedule callbacks this class implements; onDestroy removes
        // the registration.
        NotificationCenter.INSTANCE.addObserver(this);

        // A random bundled background is shown until the user picks a picture.
        bitmap = BitmapFactory.decodeResource(getResources(), BadgeManager.randomDefaultBackground());

        // 延时1秒后再设置滤镜预览的原图
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                imageFilterSelectView.setBitmap(bitmap);
            }
        }, 1000);

        // The photo view gets the image at once; the filter panel's preview source is set one
        // second later.
        photoView.setBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.INSTANCE.removeObserver(this);

        // The isRecycled check keeps a bitmap already recycled by loadScaledBitmap from being
        // recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        photoView.recycle();
    }

    /**
     * Opens the panel for the pressed tab. Every click leaves only the pressed tab checked.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            calendarButton.setChecked(false);
            badgeButton.setChecked(false);
            switchBackgroundButton.setChecked(false);
            imageFilterButton.setChecked(false);
            ((ToggleButton) v).setChecked(true);

            if (v == switchBackgroundButton) {
                // Background switching is refused while either the background or the filter model
                // is locked.
                // Pictures are loaded and filtered synchronously on this thread, so neither is ever
                // locked when a tab is clicked.
                if (false) {
                    ToastUtils.showToastById(ScheduleActivity.this, R.string.tip_switch_background);
                } else {
                    BgImageSourceDialog.BgImageSourceArgs builder = new BgImageSourceDialog.BgImageSourceArgs();
                    builder.setListener(new BgImageSourceDialog.BgImageSourceArgs.SourceSelectedListener() {

                        @Override
                        public void onSourceSelected(int which) {
                            // 0 starts the camera and 1 opens the gallery picker; any other value
                            // does nothing.
                            switch (which) {
                                case 0:
                                    ScheduleActivity.this.takePhoto();
                                    break;

                                case 1:
                                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    ScheduleActivity.this.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                                    break;
                            }
                        }
                    });
                    AppModel.INSTANCE.getTaskDialogController().showDialog(ScheduleActivity.this, builder.createDialog());
                }

            } else if (v == calendarButton) {
                // showTitle hides the back and save views, so while a panel is open it can only be
                // left through its own buttons or the back key.
                showTitle(R.string.calendar_style);

                calendarStyleSelectView.setVisibility(View.VISIBLE);
                // reset the bottom margin of the schedule
                RelativeLayout.LayoutParams midContainerParams = (RelativeLayout.LayoutParams) midContainer.getLayoutParams();
                // addRule replaces the earlier ABOVE anchor on the toolbar, so the middle
                // container now ends at the panel; the schedule's bottom margin is zeroed because
                // the panel takes that space.
                midContainerParams.addRule(RelativeLayout.ABOVE, R.id.calendar_style_select);
                midContainer.setLayoutParams(midContainerParams);
                RelativeLayout.LayoutParams scheduleParams = (RelativeLayout.LayoutParams) scheduleContainer.getLayoutParams();
                scheduleParams.setMargins(0, 0, 0, 0);
                scheduleContainer.setLayoutParams(scheduleParams);
            } else if (v == badgeButton) {
                showTitle(R.string.write_badge);

                badgeSelectView.setVisibility(View.VISIBLE);
                // Badges can be edited only while this panel is open; hideBadgePanel switches
                // editing off again.
                calendarView.setBadgeEditable(true);
                // reset the bottom margin of the schedule
                RelativeLayout.LayoutParams midContainerParams = (RelativeLayout.LayoutParams) midContainer.getLayoutParams();
                midContainerParams.addRule(RelativeLayout.ABOVE, R.id.select_badge);
                midContainer.setLayoutParams(midContainerParams);
                RelativeLayout.LayoutParams scheduleParams = (RelativeLayout.LayoutParams) scheduleContainer.getLayoutParams();
                scheduleParams.setMargins(0, 0, 0, 0);
                scheduleContainer.setLayoutParams(scheduleParams);
            } else if (v == imageFilterButton) {
                showTitle(R.string.image_filter);

                imageFilterSelectView.setVisibility(View.VISIBLE);
                // place the schedule above the filter panel
                RelativeLayout.LayoutParams scheduleParams = (RelativeLayout.LayoutParams) scheduleContainer.getLayoutParams();
                // Unlike the other tabs, this anchors the schedule container itself rather than
                // the middle container, and its margins are left as they are.
                scheduleParams.addRule(RelativeLayout.ABOVE, R.id.image_filter_select);
                scheduleContainer.setLayoutParams(scheduleParams);
            }
        }
    };

    @Override
    protected final boolean needsAppInit() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String path = null;
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            // 处理选择照片返回值
            Uri uri = data.getData();
            // The picked content URI is turned into a file path through the media DATA column,
            // because the EXIF reader and the decoder below need a file path.
            String[] projection = {android.provider.MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            // 获取图片路径
            int columnIndex = cursor.getColumnIndex(projection[0]);
            path = cursor.getString(columnIndex);
            cursor.close();

            // readRotation gives 0 for an image with no readable orientation, so such images skip
            // the rotation step.
            int degree = readRotation(path);

            if (degree == 90 || degree == 180 || degree == 270) {
                LogUtil.e("ScheduleActivity", "bitmap need to change orientation");
                LogUtil.e("ScheduleActivity", "degree:", degree);

                // The full-size image is decoded only to rotate it; the copy that is kept comes
                // from loadScaledBitmap below.
                Bitmap b = BitmapFactory.decodeFile(path);
                int imageHeight = b.getHeight();
                int imageWidth = b.getWidth();

                Matrix matrix = new Matrix();
                matrix.postRotate(degree);

                // The crop covers the full image, using the decoded width and height. Rotating by 90
                // or 270 swaps the sides, so 4000x3000 becomes 3000x4000.
                b = Bitmap.createBitmap(b, 0, 0, imageWidth, imageHeight, matrix, true);

                try {
                    // The rotated image is written as a JPEG at quality 100 and used in place of
                    // the original; if writing fails, path keeps the unrotated original.
                    String rotatedPath = Environment.getExternalStorageDirectory().getPath() + "/localTempImgDir/tempphotoDegree.jpg";

                    FileOutputStream out = new FileOutputStream(rotatedPath);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    path = rotatedPath;

                } catch (IOException e) {
                    LogUtil.e("ScheduleActivity", "InvalidParameterException", degree);
                }

            }

            // loadScaledBitmap recycles the previous base image first, so the new one must replace
            // it in both the field and the views that showed the old one.
            bitmap = loadScaledBitmap(path);
            photoView.setBitmap(bitmap);
            imageFilterSelectView.setBitmap(bitmap);

            unsaved = true;
        } else if (requestCode == REQUEST_CAPTURE_PHOTO && resultCode != Activity.RESULT_CANCELED) {
            // 打开拍摄的照片进行裁剪
            Intent intent = new Intent(this, ZoomImageViewActivity.class);
            // Any result other than cancel opens the crop screen on the fixed file that takePhoto
            // asked the camera to write.
            String photoPath = Environment.getExternalStorageDirectory().getPath() + "/localTempImgDir/tempphoto.jpg";
            Bundle bundle = new Bundle();
            bundle.putString("path", photoPath);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
        } else if (requestCode == REQUEST_ZOOM_IMAGE && resultCode == Activity.RESULT_OK) {
            // The crop screen returns the path of its output in the "path" extra.
            Bundle bundle = data.getExtras();
            path = bundle.getString("path");

            bitmap = loadScaledBitmap(path);
            photoView.setBitmap(bitmap);
            imageFilterSelectView.setBitmap(bitmap);

            unsaved = true;
        } else if (requestCode == REQUEST_ZOOM_IMAGE && resultCode == RESULT_RETAKE) {
            takePhoto();
        } else if (requestCode == 7001) {
            // 编辑计划名称
            if (null != data) {
                // A missing name becomes an empty title, so the calendar title is never set to
                // null here.
                String name = data.getStringExtra("schedule_name");
                if (name == null) {
                    name = "";
                }
                // 计划名
                calendarView.setTitle(name);
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; only the 90, 180 and 270 tags give a
     * non-zero result, and a missing tag, any other value or a file that cannot be read gives 0.
     */
    private static int readRotation(String path) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }
        return rotation;
    }

    // 用于拍照的文件
    private Uri tempPhotoUri;

    /**
     * The camera writes to one fixed file in the temp directory, so each capture replaces the
     * previous one; the result comes back under REQUEST_CAPTURE_PHOTO.
     */
    public final void takePhoto() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/localTempImgDir");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // 照片的原始资源地址
        tempPhotoUri = Uri.fromFile(new File(dir, "tempphoto.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
    }

    @Override
    public void onBackPressed() {
        // A back press that closes a panel does not leave the activity.
        if (!closeOpenPanel()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Any finish call that closes a panel leaves the activity running; the back view and its
        // exit dialog bypass this by calling the base finish.
        if (!closeOpenPanel()) {
            super.finish();
        }
    }

    /**
     * 如果存在打开的面板，则关闭
     */
    private boolean closeOpenPanel() {
        // Checks badge, style and filter panels in that order, closes only the first visible one,
        // and returns true if one was closed.
        if (badgeSelectView.getVisibility() == View.VISIBLE) {
            // 关闭选择徽章面板
            onScheduleCancel();
            return true;
        } else if (calendarStyleSelectView.getVisibility() == View.VISIBLE) {
            hideCalendarStylePanel();
            // 取消时恢复已保存的日历样式
            calendarStyleSelectView.setSelectedWeeks(AppModel.INSTANCE.getCalendarScheduleManager().getWeekCount());
            return true;
        } else if (imageFilterSelectView.getVisibility() == View.VISIBLE) {
            onFilterCancel();
            return true;
        }
        return false;
    }

    @Override
    public void onStyleSelect(CalendarStyleSelectView.WeekStyle style) {
        switch (style) {
            case TWO_WEEKS:
                calendarView.setDisplayedWeeks(2);
                weekCount = 2;
                break;

            case ONE_WEEK:
                calendarView.setDisplayedWeeks(1);
                weekCount = 1;
                break;

            case FOUR_WEEKS:
                calendarView.setDisplayedWeeks(4);
                weekCount = 4;
                break;

            case ONE_DAY:
                calendarView.setDisplayedWeeks(-1);
                weekCount = -1;
                break;
        }
    }

    private void hideCalendarStylePanel() {
        restoreContainerLayout();
        showToolbarButtons();
        calendarStyleSelectView.setVisibility(View.GONE);
    }

    private void hideBadgePanel() {
        restoreContainerLayout();
        showToolbarButtons();
        badgeSelectView.setVisibility(View.GONE);
        calendarView.setBadgeEditable(false);
    }

    private void hideImageFilterPanel() {
        restoreContainerLayout();
        showToolbarButtons();
        imageFilterSelectView.setVisibility(View.GONE);
    }

    /**
     * Anchors the middle container between the toolbar and the menu bar again and puts back the
     * bottom margin captured before the first draw.
     */
    private void restoreContainerLayout() {
        RelativeLayout.LayoutParams midContainerParams = (RelativeLayout.LayoutParams) midContainer.getLayoutParams();
        midContainerParams.addRule(RelativeLayout.ABOVE, R.id.ll_tool_bar);
        midContainerParams.addRule(RelativeLayout.BELOW, R.id.rl_menu_bar);
        midContainer.setLayoutParams(midContainerParams);
        // restore the bottom margin of the schedule
        RelativeLayout.LayoutParams scheduleParams = (RelativeLayout.LayoutParams) scheduleContainer.getLayoutParams();
        scheduleParams.setMargins(0, 0, 0, savedBottomMargin);
        scheduleContainer.setLayoutParams(scheduleParams);
    }

    @Override
    public void onCalendarChanged() {
        calendarView.setDisplayedWeeks(weekCount);
        calendarStyleSelectView.setSelectedWeeks(weekCount);
    }

    @Override
    public void onBadgeSelect(BadgeItem badge) {
        calendarView.setBadgeDrawable(badge.getDrawable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the badge panel is open on return, its page and selection are reloaded from the
        // calendar schedule manager.
        if (badgeSelectView.getVisibility() == View.VISIBLE) {
            badgeSelectView.loadBadges(AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage());
            badgeSelectView.selectBadge(AppModel.INSTANCE.getCalendarScheduleManager().getBadgePage(),
                    AppModel.INSTANCE.getCalendarScheduleManager().getBadgeIndex());
        }

        AppModel.INSTANCE.getTaskDialogController().refreshProgress();
    }

    private void showTitle(int textResId) {
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.GONE);
        saveShareView.setVisibility(View.GONE);
        titleView.setText(textResId);
    }

    private void showToolbarButtons() {
        titleView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        saveShareView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScheduleAccomplish() {
        // Commits the edited badges and marks the image unsaved and accomplished, so back asks for
        // confirmation until the next save.
        calendarView.saveBadges();
        hideBadgePanel();
        unsaved = true;
        scheduleAccomplished = true;
    }

    @Override
    public void onScheduleCancel() {
        // Drops the badge edits made since the panel opened.
        calendarView.restoreBadges();
        hideBadgePanel();
    }

    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        // ImageFilterItem filters are applied to the photo; any other filter is only previewed.
        if (filter instanceof ImageFilterItem) {
            photoView.applyFilter(filter);
        } else {
            // 其他滤镜直接调用preview
            photoView.previewFilter(filter);
        }
    }

    @Override
    public void onFilterCancel() {
        // 取消应用滤镜
        photoView.resetTo(bitmap);
        hideImageFilterPanel();
        // Puts the panel's highlighted filter back to the last confirmed choice.
        imageFilterSelectView.restoreSelection();
    }

    @Override
    public void onFilterConfirm() {
        // The filtered image becomes the new base, so a later filter cancel resets to it instead
        // of to the earlier picture.
        bitmap = photoView.getBitmap();
        hideImageFilterPanel();
    }

    /**
     * Decodes the file and shrinks it to at most 25 MiB (26,214,400 bytes); it recycles the
     * current base image first, so the caller must store the result in the bitmap field.
     */
    private Bitmap loadScaledBitmap(String path) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Bitmap decoded = BitmapFactory.decodeFile(path);

        // limit bitmap size
        long byteCount;
        // getByteCount exists only from API 12; older versions compute row bytes times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            byteCount = decoded.getByteCount();
        } else {
            byteCount = decoded.getRowBytes() * decoded.getHeight();
        }

        if (byteCount > 25. * 1024 * 1024) {
            // Both sides shrink by the square root of the ratio, so the byte count drops by about
            // the ratio: at 4 bytes per pixel, 4000x3000 is 48,000,000 bytes, ratio about 1.831,
            // root about 1.353, giving 2955x2216, about 26,193,120 bytes.
            double zoomRatio = byteCount / (25. * 1024 * 1024);
            double scaledWidth = (decoded.getWidth() - 1) / Math.sqrt(zoomRatio);
            double scaledHeight = (decoded.getHeight() - 1) / Math.sqrt(zoomRatio);
            Bitmap b = Bitmap.createScaledBitmap(decoded, (int) scaledWidth, (int) scaledHeight, true);
            decoded.recycle();
            return b;
        } else {
            return decoded;
        }

    }

}
