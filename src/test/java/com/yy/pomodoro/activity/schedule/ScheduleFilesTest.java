/*
 * Runs the schedule picture maker's jobs that read picture files, with FakeMediaStore registered
 * for the media authority before each test so that gallery picks and saved pictures land in it.
 * Screens opened for a result are built from the recorded intent, and their result is handed back
 * with receiveResult. After each step the main looper's clock is moved forward so that posted and
 * delayed work finishes. The saved picture is checked pixel by pixel: view positions in layout are
 * turned into picture coordinates, and colours are compared within near's tolerance.
 */
package com.yy.pomodoro.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.yy.pomodoro.BackendTest;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.Screens;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.badge.BadgeItem;
import com.yy.pomodoro.badge.BadgeUtils;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.widget.ZoomImageView;
import com.yy.pomodoro.widget.schedule.CalendarSelectDialog;
import com.yy.pomodoro.widget.schedule.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The schedule picture maker's jobs that read picture files (the app decodes them with BitmapFactory.decodeFile):
 * a gallery background with a filter, a style, badges on two days and a name, saved to the gallery (the device's
 * media store); a camera photo through the crop screen; a custom badge from the badge editor.
 * PENDING: needs the test JVM to open java.io to Robolectric (surefire argLine
 * --add-opens=java.base/java.io=ALL-UNNAMED); without it decodeFile fails in Robolectric's FileDescriptor interceptor.
 * All three pass with it (run outside Maven). Rename to .java once the flag is in pom.xml.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleFilesTest extends BackendTest {
    /**
     * Opaque, with channels 0x33, 0x66 and 0xCC, that is 51, 102 and 204. Weighted as 0.213·51 +
     * 0.715·102 + 0.072·204 ≈ 98.5, they give the grey in BLACK_WHITE_COLOR.
     */
    private static final int PHOTO_COLOR = 0xFF3366CC;
    /** PHOTO_COLOR at zero saturation: 0.213 R + 0.715 G + 0.072 B. */
    private static final int BLACK_WHITE_COLOR = Color.rgb(98, 98, 98);
    /**
     * A new provider for each test, so media.files() holds only what that test added.
     */
    private FakeMediaStore media;

    @Before
    public void setUpGallery() {
        // Registers the provider under MediaStore.AUTHORITY, so resolver calls on media uris in
        // the app reach it.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private static void idle() {
        // Moves the main looper's clock 1.5 s forward, running the delayed tasks that fall due in
        // that time as well as the ready ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private ScheduleActivity start() {
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup().get();
        idle();
        return activity;
    }

    private Uri galleryPicture() throws Exception {
        // A 300×400 picture of one colour, saved as a PNG, so the decoded colour is exactly
        // PHOTO_COLOR.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PHOTO_COLOR);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_photo.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Stored as the provider's first row, so the picture the app saves later is the second.
        return media.addImage(file);
    }

    /** Tool bar "background", then "from the gallery" in the source dialog: the gallery pick request. */
    private ShadowActivity.IntentForResult openGallery(ScheduleActivity activity) {
        activity.findViewById(R.id.btn_switch_background).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("source dialog shown", dialog);
        // The pick request is read only after this click, so getNextStartedActivityForResult
        // returns the gallery request.
        dialog.findViewById(R.id.btn_selet_storage).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The app asks for the gallery with ACTION_PICK; the test answers it as the gallery app
        // would.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        return pick;
    }

    /**
     * Both positions are window coordinates; their difference plus half the view's size is the
     * view's centre relative to the container. Example: container at (0, 100), view at (40, 180)
     * sized 20×10 gives (50, 85).
     */
    private static int[] centerIn(View container, View view) {
        int[] c = new int[2];
        int[] v = new int[2];
        container.getLocationInWindow(c);
        view.getLocationInWindow(v);
        return new int[]{v[0] - c[0] + view.getWidth() / 2, v[1] - c[1] + view.getHeight() / 2};
    }

    /** Where a day of the grid is drawn in the picture. */
    private static int[] dayCenter(View container, GridView days, int position) {
        // The grid's top-left corner is its centre minus half its size, and a child's left and top
        // are relative to the grid; together they give the day's centre in the container.
        int[] grid = centerIn(container, days);
        // getChildAt counts only the children laid out, which in the one-week grid is all seven
        // days.
        View day = days.getChildAt(position);
        return new int[]{grid[0] - days.getWidth() / 2 + day.getLeft() + day.getWidth() / 2,
                grid[1] - days.getHeight() / 2 + day.getTop() + day.getHeight() / 2};
    }

    private static int centerColor(int drawableId) {
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
        // The colour at the middle of the drawable, which a badge drawn over a day shows at that
        // day's centre.
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    /**
     * Each colour channel must be within 11 of the expected value; alpha is not compared.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void pictureWithBackgroundStyleBadgesAndNameIsSaved() throws Exception {
        ScheduleActivity activity = start();
        Uri photo = galleryPicture();

        // background from the gallery, as the gallery app returns it
        ShadowActivity.IntentForResult pick = openGallery(activity);
        // The result carries the picked picture's uri as its data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();

        // filter: black and white, confirmed
        activity.findViewById(R.id.btn_image_filter).performClick();
        View filterPanel = activity.findViewById(R.id.image_filter_select);
        filterPanel.findViewById(R.id.iv_black_white).performClick();
        filterPanel.findViewById(R.id.iv_confirm).performClick();
        idle();
        // After confirming, the filter panel is hidden.
        assertEquals(View.GONE, filterPanel.getVisibility());

        // style: one week, confirmed
        activity.findViewById(R.id.btn_calendar).performClick();
        View stylePanel = activity.findViewById(R.id.calendar_style_select);
        stylePanel.findViewById(R.id.tv_one_week).performClick();
        stylePanel.findViewById(R.id.btn_confirm).performClick();
        idle();

        // badges: the first badge on the first day, the second badge on the fourth day, confirmed
        activity.findViewById(R.id.btn_badge).performClick();
        idle();
        View badgePanel = activity.findViewById(R.id.select_badge);
        CalendarView calendar = (CalendarView) activity.findViewById(R.id.cv_badge);
        GridView days = (GridView) calendar.findViewById(R.id.gv_calendar);
        // The one-week style leaves seven days in the grid.
        assertEquals(7, days.getAdapter().getCount());
        // A badge is chosen first and then a day is clicked, which places that badge on that day;
        // swapping the order would place a different badge.
        badgePanel.findViewById(R.id.iv_badge_1).performClick();
        days.performItemClick(days.getChildAt(0), 0, 0);
        badgePanel.findViewById(R.id.iv_badge_2).performClick();
        days.performItemClick(days.getChildAt(3), 3, 3);
        badgePanel.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(View.GONE, badgePanel.getVisibility());

        // name, through the name editor as the screen starts it
        calendar.findViewById(R.id.tv_title).performClick();
        ShadowActivity.IntentForResult nameRequest = shadowOf(activity).getNextStartedActivityForResult();
        // The title click asks for the name editor with request code 7001.
        assertEquals(7001, nameRequest.requestCode);
        ScheduleNameEditActivity editor = Robolectric.buildActivity(ScheduleNameEditActivity.class, nameRequest.intent)
                .setup().get();
        ((EditText) editor.findViewById(R.id.et_schedule_name)).setText("Exam fortnight");
        editor.findViewById(R.id.btn_accomplish).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result goes back under the name request, so the activity handles it as a
        // new name.
        shadowOf(activity).receiveResult(nameRequest.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        idle();

        // save
        activity.findViewById(R.id.tv_save_share).performClick();
        idle();

        // One gallery picture added by the test plus one saved picture; because the provider keeps
        // insertion order, index 1 is the saved one.
        assertEquals(1 + 1, media.files().size());
        Bitmap saved = BitmapFactory.decodeFile(media.files().get(1).getAbsolutePath());
        View picture = activity.findViewById(R.id.fl_schedule);
        // The saved picture has the size of fl_schedule, so view coordinates in that layout are
        // also pixel coordinates in the picture.
        assertEquals(picture.getWidth(), saved.getWidth());
        assertEquals(picture.getHeight(), saved.getHeight());

        // the background photo, in black and white, fills the lower part
        assertTrue(near(BLACK_WHITE_COLOR, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 7 / 8)));
        // the two badges on their days
        int[] first = dayCenter(picture, days, 0);
        int[] fourth = dayCenter(picture, days, 3);
        assertTrue(near(centerColor(R.drawable.sys_badge_1), saved.getPixel(first[0], first[1])));
        assertTrue(near(centerColor(R.drawable.sys_badge_2), saved.getPixel(fourth[0], fourth[1])));
        // the one-week style: one row of days, the photo right below it
        int[] firstDay = dayCenter(picture, days, 0);
        // The centre plus a whole day's height lands half a day plus 4 px below the row. Example:
        // a 60 px day centred at y 200 gives 264, which is 34 px under the row's bottom at 230.
        int below = firstDay[1] + days.getChildAt(0).getHeight() + 4;
        assertTrue(near(BLACK_WHITE_COLOR, saved.getPixel(firstDay[0], below)));
        // the name, drawn in white over the photo
        TextView title = (TextView) calendar.findViewById(R.id.tv_title);
        assertEquals("Exam fortnight", title.getText().toString());
        int[] t = centerIn(picture, title);
        // The number of near-white pixels inside the title's bounds shows that text was drawn,
        // without relying on any font's shapes.
        int white = 0;
        for (int x = t[0] - title.getWidth() / 2; x < t[0] + title.getWidth() / 2; x++) {
            for (int y = t[1] - title.getHeight() / 2; y < t[1] + title.getHeight() / 2; y++) {
                if (near(Color.WHITE, saved.getPixel(x, y))) {
                    white++;
                }
            }
        }
        assertTrue("name text in the picture", white > 20);
    }

    @Test
    public void cameraPhotoIsCroppedAndUsed() throws Exception {
        ScheduleActivity activity = start();
        activity.findViewById(R.id.btn_switch_background).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takephoto).performClick();
        idle();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // the camera app writes the picture where it was asked to and answers without data
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PHOTO_COLOR);
        FileOutputStream out = new FileOutputStream(output.getPath());
        // JPEG at quality 95 is lossy; the near check below allows for that.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();

        // the crop screen shows it; "use" hands the path back
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        ZoomImageViewActivity zoom = Robolectric.buildActivity(ZoomImageViewActivity.class, crop.intent).setup().get();
        zoom.findViewById(R.id.btn_use).performClick();
        assertTrue(zoom.isFinishing());
        shadowOf(activity).receiveResult(crop.intent, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        idle();

        Bitmap shown = ((ZoomImageView) activity.findViewById(R.id.iv_photo)).getBitmap();
        // The used picture keeps its 300 px width, and its centre (150, 200) keeps the photo's
        // colour within tolerance.
        assertEquals(300, shown.getWidth());
        assertTrue(near(PHOTO_COLOR, shown.getPixel(150, 200)));
    }

    @Test
    public void finishedCustomBadgeIsSavedAndListed() {
        // Runs init only when the shared AppModel has not been set up yet.
        if (!AppModel.INSTANCE.isInitialized()) {
            AppModel.INSTANCE.init(RuntimeEnvironment.getApplication());
        }
        // the schedule screen's badge panel has listed the badges before it opens the editor
        int before = BadgeUtils.loadBadges(RuntimeEnvironment.getApplication()).size();
        EditBadgeActivity editor = Robolectric.buildActivity(EditBadgeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditBadgeActivity.class)).setup().get();
        idle();
        ((EditText) editor.findViewById(R.id.et_badge_text)).setText("Gym");
        editor.findViewById(R.id.btn_accomplish).performClick();

        assertTrue(editor.isFinishing());
        List<BadgeItem> badges = BadgeUtils.loadBadges(RuntimeEnvironment.getApplication());
        assertEquals(before + 1, badges.size());
        // The test expects the new badge second to last in the loaded list, with one entry after
        // it.
        BadgeItem custom = badges.get(badges.size() - 2);
        assertFalse(custom.isSystem());
        // Decoding the stored file shows that a real picture was written at the badge's path.
        Bitmap saved = BitmapFactory.decodeFile(custom.getPath());
        assertTrue(saved.getWidth() > 0 && saved.getHeight() > 0);
    }

    @Test
    public void cancelledGalleryPickLeavesTheScreenAsItWas() throws Exception {
        ScheduleActivity activity = start();
        ZoomImageView photoView = (ZoomImageView) activity.findViewById(R.id.iv_photo);
        Bitmap before = photoView.getBitmap();

        ShadowActivity.IntentForResult pick = openGallery(activity);
        // A cancelled pick comes back with no data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();

        // The same bitmap object is still shown and has not been recycled, so the cancel replaced
        // nothing.
        assertSame(before, photoView.getBitmap());
        assertFalse(before.isRecycled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_save_share).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weekPickerOpensOnTheShownWeekSoConfirmKeepsIt() {
        ScheduleActivity activity = start();
        CalendarDate threeWeeksAgo = new CalendarDate();
        // Moves the shown week 21 days back, so that a picker opening on the current week would
        // change it on confirm.
        threeWeeksAgo.add(Calendar.DAY_OF_MONTH, -21);
        AppModel.INSTANCE.getCalendarScheduleManager().setWeekStartDate(threeWeeksAgo);
        String shownWeek = AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate().toDateString();
        try {
            activity.findViewById(R.id.calendar_style_select).findViewById(R.id.tv_calendar).performClick();
            idle();
            CalendarSelectDialog picker = Screens.shown(activity, CalendarSelectDialog.class);
            assertNotNull(picker);
            picker.getView().findViewById(R.id.tv_confirm).performClick();
            idle();
            assertEquals(shownWeek, AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate().toDateString());
        } finally {
            // The week manager is shared through AppModel, so the current week is put back even
            // when an assertion fails.
            AppModel.INSTANCE.getCalendarScheduleManager().setWeekStartDate(new CalendarDate());
        }
    }

    @Test
    public void aLongNameOpensInTheOneDayTitleEditor() {
        // the one-day title allows six characters (ScheduleActivity's title click)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleNameEditActivity.class)
                .putExtra("schedule_name", "Exam fortnight").putExtra("max_length", 6);
        ScheduleNameEditActivity editor = Robolectric.buildActivity(ScheduleNameEditActivity.class, intent).setup().get();
        // With max_length 6, "Exam fortnight" is cut to its first six characters, "Exam f".
        assertEquals("Exam f", ((EditText) editor.findViewById(R.id.et_schedule_name)).getText().toString());
    }

    @Test
    public void thePressedToolTabIsTheCheckedOne() {
        ScheduleActivity activity = start();
        activity.findViewById(R.id.btn_calendar).performClick();
        // Pressing one tool tab checks it and leaves the other tab unchecked.
        assertTrue(((ToggleButton) activity.findViewById(R.id.btn_calendar)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.btn_badge)).isChecked());
    }

    @Test
    public void aPictureOfTheViewsShapeIsDrawnWholeOverTheView() {
        // a 3:4 picture set before layout (as the screen's onCreate does) in a 3:4 photo view
        ZoomImageView photoView = new ZoomImageView(start(), Robolectric.buildAttributeSet().build());
        photoView.setBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        photoView.layout(0, 0, 300, 400);
        // The anonymous Canvas cannot assign to a local variable, so it writes the captured
        // rectangles into this array.
        final Rect[] drawn = new Rect[2];
        // Only drawBitmap with source and destination Rects is overridden, so the test records the
        // rectangles the view passes to that call.
        photoView.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = new Rect(src);
                drawn[1] = new Rect(dst);
            }
        });
        // the whole picture over the whole view
        assertEquals(new Rect(0, 0, 300, 400), drawn[0]);
        // A 3:4 picture in a 3:4 view of the same size is drawn whole, from (0, 0, 300, 400) onto
        // (0, 0, 300, 400).
        assertEquals(new Rect(0, 0, 300, 400), drawn[1]);
    }
}
