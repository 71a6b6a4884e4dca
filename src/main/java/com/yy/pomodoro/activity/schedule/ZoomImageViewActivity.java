/*
 * Shows a photo whose file path arrives in the "path" extra and lets the user either go back with
 * result code 1007 (retake) or return RESULT_OK with the path of the image actually shown.
 * onCreate asks getRotationDegree for the EXIF rotation. For a quarter, half or three-quarter turn
 * it rotates the bitmap, writes it as a JPEG to a fixed temp file and points photoPath at that
 * copy. It then decodes and displays photoPath. Only when that decode succeeds are the two toggle
 * listeners replaced by listeners that finish with a result.
 */
package com.yy.pomodoro.activity.schedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * 导入自定义背景图时，通过这个页面选择是否使用
 */
public class ZoomImageViewActivity extends BaseFragmentActivity {
    /**
     * Result code for "retake", letting the caller tell it apart from RESULT_OK.
     */
    private static int RESULT_CODE = 1007;
    private Intent intent;
    private Bundle extras;
    /**
     * Starts as the incoming path and is replaced by the temp file's path when a rotation is
     * applied; the use button returns whichever value it holds.
     */
    String photoPath;
    private ToggleButton retakeButton;
    private ToggleButton useButton;
    private ImageView calendarBgImage;

    /**
     * Clears both buttons first, then checks and greens only the clicked one, so at most one is
     * highlighted at a time.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            retakeButton.setChecked(false);
            useButton.setChecked(false);
            retakeButton.setTextColor(Color.WHITE);
            useButton.setTextColor(Color.WHITE);
            if (v == retakeButton) {
                retakeButton.setChecked(true);
                retakeButton.setTextColor(Color.GREEN);
            } else if (v == useButton) {
                useButton.setChecked(true);
                useButton.setTextColor(Color.GREEN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomimage);
        retakeButton = (ToggleButton) findViewById(R.id.btn_retake_photo);
        useButton = (ToggleButton) findViewById(R.id.btn_use);
        calendarBgImage = (ImageView) findViewById(R.id.image_calendar_bg);
        retakeButton.setOnClickListener(toggleClickListener);
        useButton.setOnClickListener(toggleClickListener);
        intent = getIntent();
        extras = intent.getExtras();
        photoPath = extras.getString("path");
        int degree = getRotationDegree(photoPath);
        // getRotationDegree returns 0 for an unreadable file, a missing tag or any other
        // orientation value, so only these three angles lead to a rotated copy.
        if (degree == 90 || degree == 180 || degree == 270) {
            LogUtil.e("ZoomImageViewActivity", "bitmap need to change orientation");
            LogUtil.e("ZoomImageViewActivity", "degree:", degree);
            // The decoded width and length are the stored pixel size, so the crop covers the whole
            // image and only the matrix turns it; for 90 or 270 a 4000x3000 image comes out 3000x4000.
            Bitmap source = BitmapFactory.decodeFile(photoPath);

            Matrix matrix = new Matrix();
            // For example, degree 90 rotates the pixels a quarter turn clockwise when createBitmap
            // applies the matrix; the true flag turns on filtering for smoother output.
            matrix.postRotate(degree);
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            try {
                // Each rotation overwrites the same fixed file name. If the directory cannot be
                // opened for writing, the FileNotFoundException becomes an
                // InvalidParameterException and onCreate stops here.
                photoPath = Environment.getExternalStorageDirectory().getPath() + "/localTempImgDir/" + "tempphotoDegree" + ".jpg";
                FileOutputStream out = new FileOutputStream(photoPath);
                try {
                    // Quality 100 is the highest JPEG quality setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    try {
                        // Closing in finally releases the stream even if compress throws; a failed
                        // close is only printed.
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                throw new InvalidParameterException();
            }
        }
        // Decodes the original or the rotated copy. A null result leaves the image empty and the
        // buttons keep only their toggle highlighting.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);

        if (bitmap != null) {
            calendarBgImage.setImageBitmap(bitmap);

            retakeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retake returns the intent's extras unchanged, so the caller receives the
                    // original path, never the rotated copy.
                    extras = intent.getExtras();
                    intent.putExtras(extras);
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            });

            useButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    extras = intent.getExtras();
                    // Overwrites "path" with the displayed file, for example the temp copy after a
                    // 90-degree rotation.
                    extras.putString("path", photoPath);
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    // 图片旋转角度获取
    private static int getRotationDegree(String photoPath) {
        // Stays 0 unless one of the three rotate cases below matches.
        int degree = 0;
        ExifInterface exif = null;
        try {
            // An unreadable file is swallowed here, leaving exif null and the result 0.
            exif = new ExifInterface(photoPath);
        } catch (IOException e) {
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }
        }
        return degree;
    }

}
