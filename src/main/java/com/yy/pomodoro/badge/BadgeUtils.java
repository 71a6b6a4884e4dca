/*
 * Static helpers that draw views into bitmaps and store them in one of two places: as PNG badge
 * files in a per-user folder, or as gallery images tagged with the focus_schedule_image
 * description. loadBadges builds the badge list in a fixed order: first the nine built-in
 * drawables, then the saved PNGs whose names saveViewAsBadge produces, and finally one add entry.
 * The two gallery readers query the media store newest ID first and stop at the first image whose
 * description starts with that tag. The week helpers turn a start date and a week offset into a
 * dotted date label through one shared formatter.
 */
package com.yy.pomodoro.badge;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.CalendarDate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public final class BadgeUtils {

    /**
     * Built-in badges, added in this order ahead of any user badge by addSystemBadges.
     */
    private static Integer[] sysBadgeIds = new Integer[] { R.drawable.sys_badge_1, R.drawable.sys_badge_2,
            R.drawable.sys_badge_3, R.drawable.sys_badge_4, R.drawable.sys_badge_5, R.drawable.sys_badge_6,
            R.drawable.sys_badge_7, R.drawable.sys_badge_8, R.drawable.sys_badge_9 };

    private static Integer[] scheduleBgIds = new Integer[] { R.drawable.bg_schedule_default_1,
            R.drawable.bg_schedule_default_2, R.drawable.bg_schedule_default_3, R.drawable.bg_schedule_default_4 };

    /**
     * Kept in a static field so the connection callbacks can reach it; each match in
     * scanLatestFocusImage replaces it with a new connection.
     */
    private static MediaScannerConnection scanner;

    /**
     * Shared by every label, producing year, month and day joined by dots.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public static int randomScheduleBg() {
        Random r = new Random();
        // nextInt(4) yields 0 to 3, so each of the four backgrounds is equally likely.
        int index = r.nextInt(scheduleBgIds.length);
        return scheduleBgIds[index];
    }

    public static void saveViewToGallery(Context context, View v) {
        Bitmap bitmap = captureView(v);
        // The description set here is the tag that both gallery readers later match with
        // startsWith.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "focus", "focus_schedule_image");
    }

    private static Bitmap captureView(View v) {
        // Uses the measured size, so the view must have been measured first; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static void saveViewAsBadge(Context context, View v) {
        Bitmap bitmap = captureView(v);
        // The millisecond timestamp keeps names distinct, and the badge prefix and .png suffix
        // match the filter in loadBadges.
        String badgeName = "badge" + System.currentTimeMillis() + ".png";
        File file = new File(getBadgeDir(context), badgeName);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            // Opening throws FileNotFoundException if the per-user folder does not exist yet,
            // since only loadBadges creates it; like write errors, this is only printed and the
            // method returns normally.
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List<BadgeItem> loadBadges(Context context) {
        List<BadgeItem> badgeList = new ArrayList<BadgeItem>();
        // System badges go in first, so user badges always follow the nine built-ins.
        addSystemBadges(context, badgeList);
        File dir = new File(getBadgeDir(context));
        if (!dir.exists()) {
            // Creating the folder here also lets later saveViewAsBadge calls open their output
            // files.
            dir.mkdirs();
        }

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName();
                    return fileName.startsWith("badge") && fileName.endsWith(".png");
                }
            });

            // listFiles returns null when the path cannot be listed, hence this check before the
            // loop.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Files that are missing or fail to decode come back null and are left out of
                    // the list.
                    Bitmap b = decodeBitmapSafely(file.getAbsolutePath());
                    if (b != null) {
                        Drawable drawable = new BitmapDrawable(b);
                        BadgeItem badge = new BadgeItem(false, false, drawable);
                        badge.setPath(file.getAbsolutePath());
                        badgeList.add(badge);
                    }
                }
            }
        }

        Drawable d = context.getResources().getDrawable(R.drawable.icon_add_badge);
        // Appended last so the add entry always ends the list; it is the only item built with both
        // flags true.
        BadgeItem addBadge = new BadgeItem(true, true, d);
        badgeList.add(addBadge);
        return badgeList;
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // A path that does not exist is ignored.
        if (file.exists()) {
            file.delete();
        }
    }

    public static String scanLatestFocusImage(Context context) {
        ContentResolver cr = context.getContentResolver();
        final String[] mediaColumns = new String[] { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DESCRIPTION, MediaStore.Images.ImageColumns.DATA };

        // Highest _ID first, so the first tagged row found is the newest such entry by ID.
        String orderBy = MediaStore.Images.Media._ID + " DESC";

        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, orderBy);
        if (c != null) {
            while (c.moveToNext()) {
                c.getString(0);
                String description = c.getString(1);
                String path = c.getString(2);
                if (description != null && description.startsWith("focus_schedule_image")) {
                    // Closed here because the method returns from inside the loop; when nothing
                    // matches, the cursor is closed after the loop instead.
                    c.close();
                    // Rescans the matched file: the connection starts the scan once connected and
                    // disconnects itself when the scan completes, while the path is returned
                    // without waiting.
                    scanner = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            scanner.disconnect();
                        }

                        @Override
                        public void onMediaScannerConnected() {
                            scanner.scanFile(path, "image/jpeg");
                        }
                    });
                    scanner.connect();
                    return path;
                }
            }
            c.close();
        }

        // Returned when the query gives no cursor or no row carries the tag.
        return "";
    }

    public static Bitmap loadLatestFocusThumbnail(Context context) {
        ContentResolver cr = context.getContentResolver();
        final String[] mediaColumns = new String[] { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DESCRIPTION, MediaStore.Images.ImageColumns.DATA };

        String orderBy = MediaStore.Images.Media._ID + " DESC";

        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, orderBy);
        if (c == null) {
            return null;
        }
        while (c.moveToNext()) {
            String id = c.getString(0);
            String description = c.getString(1);
            c.getString(2);
            if (description != null && description.startsWith("focus_schedule_image")) {
                c.close();
                // Fetches the media store's MINI_KIND thumbnail for the matched row ID.
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        Long.parseLong(id), MediaStore.Images.Thumbnails.MINI_KIND, null);
                // re-encode at low quality, then decode downsampled
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height, so a 512 by 384
                // thumbnail comes back as 128 by 96.
                options.inSampleSize = 4;
                return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options);
            }
        }
        c.close();

        // Null when no image carries the tag, just as when the query returns no cursor.
        return null;
    }

    /**
     * Adds one item per entry of sysBadgeIds, each built with the flags true and false.
     */
    private static void addSystemBadges(Context context, List<BadgeItem> badgeList) {
        for (int i = 0; i < sysBadgeIds.length; ++i) {
            Drawable d = context.getResources().getDrawable(sysBadgeIds[i]);
            BadgeItem badge = new BadgeItem(true, false, d);
            badgeList.add(badge);
        }
    }

    // per-user directory under the app's files dir
    private static String getBadgeDir(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getFilesDir());
        builder.append(File.separator);
        // Saving and loading both build this path from the current session uid, so a badge is
        // listed only for the uid it was saved under.
        builder.append(AppModel.INSTANCE.getUserSession().getUid());
        builder.append(File.separator);
        return builder.toString();
    }

    private static Bitmap decodeBitmapSafely(String path) {
        Bitmap result = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                // decodeFile yields null for data it cannot decode; any exception is logged, and
                // null is returned then as well.
                result = BitmapFactory.decodeFile(path);
            }
        } catch (Exception ex) {
            Log.e("get bitmap", ex.toString());
        }
        return result;
    }

    public static String formatWeekLabel(int weekOffset) {
        // Positive offsets start from the manager's week start date; zero and negative ones start
        // from the selected date, so offset 0 labels that date as a range ending on itself.
        if (weekOffset > 0) {
            CalendarDate firstDate = AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate();
            return formatWeekRange(firstDate, weekOffset);
        } else {
            CalendarDate firstDate = AppModel.INSTANCE.getCalendarScheduleManager().getSelectedDate();
            return formatWeekRange(firstDate, weekOffset);
        }
    }

    /**
     * A negative offset labels only the start date. Otherwise the end is weekOffset*7-1 days
     * later, so offset 2 adds 13 days and covers 14 days inclusive; offset 0 ends on the start.
     */
    public static String formatWeekRange(CalendarDate firstDate, int weekOffset) {
        String label = "";
        if (weekOffset < 0) {
            label = formatDate(firstDate);
        } else {
            CalendarDate lastDate = new CalendarDate(firstDate);
            // Offset 1 adds max(6, 0) = 6 days, a seven-day span; the max turns the -1 from offset
            // 0 into 0.
            lastDate.add(Calendar.DAY_OF_MONTH, Math.max(weekOffset * 7 - 1, 0));
            label = formatDate(firstDate) + "-" + formatDate(lastDate);
        }
        return label;
    }

    private static String formatDate(CalendarDate date) {
        return dateFormat.format(date.getTime());
    }
}
