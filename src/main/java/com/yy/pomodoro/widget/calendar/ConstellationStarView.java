/*
 * Draws a score as a row of five star bitmaps in full, half and empty forms. setScore maps the
 * score to a level in half-stars, capped at ten, and asks for a redraw; onDraw decodes the star
 * images and lays them out left to right, each one image width apart.
 */
package com.yy.pomodoro.widget.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.pomodoro.R;

public class ConstellationStarView extends View {
  private final int maxStars = 5;
  private Paint paint;
  private int starLevel;

  public ConstellationStarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint();
  }

  public final void setScore(int score) {
    // Each ten points adds one half-star on top of a base of one: a score of 45 gives 45 / 10 + 1
    // = 5, which draws two full stars, one half star and two empty ones, and any score of 90 or
    // more reaches the cap of ten.
    starLevel = score / 10 + 1;
    if (starLevel > maxStars * 2) {
      starLevel = maxStars * 2;
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final int fullStarScore = 2;
    final int emptyStarScore = 0;
    //星星数量
    int fullStar = starLevel / fullStarScore;
    // An odd level leaves one half star, which is drawn in the slot just after the last full star.
    int halfStar = starLevel % fullStarScore;

    //先画实心星星
    Bitmap starImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_star);
    int starWidth = starImage.getWidth();
    for (int index = 0; index < fullStar; index++) {
      canvas.drawBitmap(starImage, starWidth * index, 0, paint);
    }
    //画半边星星
    if (halfStar != emptyStarScore) {
      canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_half_star), fullStar * starWidth, 0, paint);
    }
    //画空心星星
    if (fullStar + halfStar < maxStars) {
      Bitmap emptyStarImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_empty_star);
      // Empty stars fill the slots from the first unused one up to the fifth.
      for (int index = fullStar + halfStar; index < maxStars; index++) {
        canvas.drawBitmap(emptyStarImage, starWidth * index, 2, paint);
      }
    }
  }
}
