/*
 * Static helpers for badge images, background choice, gallery images and week labels. Views are
 * turned into bitmaps by captureView and then stored either as PNG badge files in a per-user
 * folder under the app's files directory or as gallery images carrying a fixed description.
 * loadBadges lists predefined badges, then saved files, then an add button. scanFocusImage and
 * loadFocusThumbnail search the gallery newest first for that description, and formatWeekRange
 * builds dot-separated date labels from the calendar schedule manager's dates.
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
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.CalendarDate;
import com.yy.pomodoro.appmodel.AppModel;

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

/**
 * 徽章数据管理器
 */
public final class BadgeManager
{
    /**
     * Shared by every scanFocusImage call; each match replaces it, and the client callbacks read
     * this field rather than a local value.
     */
    private static MediaScannerConnection scanner;

    /** 系统预定义徽章Id */
    private static Integer[] systemBadgeIds =
    { R.drawable.sys_badge_1, R.drawable.sys_badge_2, R.drawable.sys_badge_3, R.drawable.sys_badge_4,
            R.drawable.sys_badge_5, R.drawable.sys_badge_6, R.drawable.sys_badge_7, R.drawable.sys_badge_8,
            R.drawable.sys_badge_9 };

    /** 系统默认壁纸 */
    private static Integer[] defaultBackgroundIds =
    { R.drawable.bg_schedule_default_1, R.drawable.bg_schedule_default_2, R.drawable.bg_schedule_default_3,
            R.drawable.bg_schedule_default_4, };

    /**
     * Gives four-digit year, two-digit month and two-digit day separated by dots.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * 随机选中系统壁纸
     * 
     * @return 壁纸id
     */
    public static int randomDefaultBackground()
    {
        Random r = new Random();
        // nextInt(4) yields 0 to 3, matching the four entries; the bound has to change if entries
        // are added.
        return defaultBackgroundIds[r.nextInt(4)];
    }

    /**
     * 图片保存到相册
     */
    public static void saveToGallery(Context context, View view)
    {
        Bitmap bitmap = captureView(view);
        // The description "focus_schedule_image" is the marker that scanFocusImage and
        // loadFocusThumbnail search for.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "focus",
                "focus_schedule_image");
    }

    // 保存view为bitmap
    private static Bitmap captureView(View view)
    {
        // Uses the measured size, so the view must already be measured; Bitmap.createBitmap throws
        // for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 将view保存为徽章图片, 文件名带当前时间
     * 
     * @param view 要保存成徽章图片的view
     */
    public static void saveBadge(Context context, View view)
    {
        Bitmap bitmap = captureView(view);
        // The "badge" prefix and ".png" suffix are what loadBadges filters on; the millisecond
        // time keeps names distinct.
        File output = new File(getBadgeDir(context), "badge" + System.currentTimeMillis() + ".png");
        if (output.exists())
        {
            output.delete();
        }
        try
        {
            // Any exception is printed and swallowed, so the caller gets no signal that the badge
            // was not written.
            FileOutputStream out = new FileOutputStream(output);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            finally
            {
                out.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 加载保存的徽章图片
     */
    public static List<BadgeItem> loadBadges(Context context)
    {
        // The list order is the predefined badges, then saved files in the order listFiles returns
        // them, then the add button as the last item.
        List<BadgeItem> badges = new ArrayList<BadgeItem>();
        addSystemBadges(context, badges);

        File f = new File(getBadgeDir(context));
        if (!f.exists())
        {
            // The per-user folder is created on first load, so an empty folder simply adds no file
            // badges.
            f.mkdirs();
        }
        if (f.exists() && f.isDirectory())
        {
            File[] files = f.listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File pathname)
                {
                    String name = pathname.getName();
                    return name.startsWith("badge") && name.endsWith(".png");
                }
            });
            if (files != null && files.length > 0)
            {
                for (File file : files)
                {
                    Bitmap bitmap = loadBitmap(file.getAbsolutePath());
                    // A file that cannot be decoded is skipped rather than ending the load.
                    if (bitmap == null)
                    {
                        continue;
                    }
                    Drawable drawable = new BitmapDrawable(bitmap);
                    BadgeItem badge = new BadgeItem(false, false, drawable);
                    badge.setPath(file.getAbsolutePath());
                    badges.add(badge);
                }
            }
        }
        Drawable addDrawable = context.getResources().getDrawable(R.drawable.icon_add_badge);
        badges.add(new BadgeItem(true, true, addDrawable));
        return badges;
    }

    /**
     * 移除指定路径文件
     * 
     * @param path 路径
     */
    public static void deleteFile(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * 返回当前系统时间最新保存的图片路径
     */
    public static String scanFocusImage(final Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]
        { Images.Media._ID, Images.Media.DESCRIPTION, Images.Media.DATA };
        // Sorting by _ID descending puts the newest image first, so the first image with the
        // marker wins.
        Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                Images.Media._ID + " DESC");
        if (cursor == null)
        {
            // With no cursor, the empty string means no image was found, which is also returned
            // when nothing matches.
            return "";
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            cursor.getString(0);
            final String description = cursor.getString(1);
            final String path = cursor.getString(2);
            // The cursor advances before the check, since its values for this row have already
            // been read.
            cursor.moveToNext();
            if (description != null && description.startsWith("focus_schedule_image"))
            {
                // Starts a media scan of the found path and returns without waiting;
                // onScanCompleted disconnects the connection.
                scanner = new MediaScannerConnection(context,
                        new MediaScannerConnectionClient()
                        {
                            @Override
                            public void onMediaScannerConnected()
                            {
                                if (scanner.isConnected())
                                {
                                    scanner.scanFile(path, "image/jpeg");
                                }
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri)
                            {
                                scanner.disconnect();
                            }
                        });
                scanner.connect();
                cursor.close();
                return path;
            }
        }
        cursor.close();
        return "";
    }

    /**
     * 获取系统当前最新保存的图片缩略图
     * 
     * @return 空 {@link Bitmap},如果没找到
     */
    public static Bitmap loadFocusThumbnail(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]
        { Images.Media._ID, Images.Media.DESCRIPTION, Images.Media.DATA };
        Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                Images.Media._ID + " DESC");
        if (cursor == null)
        {
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            String id = cursor.getString(0);
            String description = cursor.getString(1);
            cursor.getString(2);
            cursor.moveToNext();

            if (description != null && description.startsWith("focus_schedule_image"))
            {
                cursor.close();
                // The mini thumbnail is found by the row id, re-encoded as JPEG at quality 10,
                // then decoded with inSampleSize 4, which quarters width and height: a 512x384
                // thumbnail comes back as 128x96.
                Bitmap bitmap = Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        Long.parseLong(id), Images.Thumbnails.MINI_KIND, null);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()),
                        null, opts);
            }
        }
        cursor.close();
        return null;
    }

    // 添加系统预定义徽章
    private static void addSystemBadges(Context context, List<BadgeItem> badges)
    {
        // Adds each predefined badge as system and not add-button, in array order.
        for (int i = 0; i < systemBadgeIds.length; i++)
        {
            Drawable sysdrawable = context.getResources().getDrawable(systemBadgeIds[i]);
            BadgeItem badge = new BadgeItem(true, false, sysdrawable);
            badges.add(badge);
        }
    }

    // 获取登录账户相关的徽章目录路径
    private static String getBadgeDir(Context context)
    {
        // The folder is the user id under the app's files directory, with a trailing separator so
        // it works both as a parent and as a path.
        return context.getFilesDir() + File.separator + AppModel.INSTANCE.getUserSession().getUid()
                + File.separator;
    }

    private static Bitmap loadBitmap(String path)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(path);
            if (file.exists())
            {
                // A missing file leaves null, and any exception is logged and also gives null.
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        catch (Exception e)
        {
            Log.e("get bitmap", e.toString());
        }
        return bitmap;
    }

    /**
     * 根据机器当前周数取得标签文本
     * 
     * @param relativeWeek 相对当前周差值
     * @return 标签文本
     */
    public static String getWeekLabel(int relativeWeek)
    {
        // A positive value counts from the week's start date; zero or a negative value uses the
        // selected date, and a negative one yields only that date.
        if (relativeWeek > 0)
        {
            return formatWeekRange(AppModel.INSTANCE.getCalendarScheduleManager().getWeekStartDate(), relativeWeek);
        }
        else
        {
            return formatWeekRange(AppModel.INSTANCE.getCalendarScheduleManager().getSelectedDate(), relativeWeek);
        }
    }

    // 返回周跨度时间, yyyy.MM.dd-yyyy.MM.dd格式; 差值为负时只返回起始日期
    public static String formatWeekRange(CalendarDate baseTime, int relativeWeek)
    {
        String label = "";
        if (relativeWeek < 0)
        {
            label = formatDate(baseTime);
        }
        else
        {
            CalendarDate lastDate = new CalendarDate(baseTime);
            // Covers relativeWeek*7 days including the first: relativeWeek 2 gives offset 13,
            // ending 13 days after baseTime. With 0 the offset stays 0, so the range is the
            // base date alone.
            int offset = Math.max(relativeWeek * 7 - 1, 0);
            lastDate.add(Calendar.DAY_OF_MONTH, offset);
            label = formatDate(baseTime) + "-" + formatDate(lastDate);
        }
        return label;
    }

    private static String formatDate(CalendarDate date)
    {
        // getTime turns the CalendarDate into a value that the shared formatter can format.
        return dateFormat.format(date.getTime());
    }

}
