/*
 * Draws two smoothed five-day temperature curves, one for the daily highs and one for the daily
 * lows, with each value printed as a whole-degree label above the high curve or below the low
 * curve. setTemperatures must supply lists of at least five values before the view draws, because
 * onDraw reads indices 0 to 4 directly. Each draw rebuilds highPoints and lowPoints as flat x,y
 * lists, turns each list into a chain of cubic Bézier segments, then lets alignToPath pull the
 * stored y values onto the drawn path before stroking it.
 */
package com.yy.pomodoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 未来五日气温折线图
 */
public class WeatherLineView extends View {
	/**
	 * Only feeds point spacing: the gap is margin/5, and the first day's x is (width - margin)/4
	 * plus half a gap.
	 */
	private int horizontalMargin = 0;
	/**
	 * Pixels per degree: each degree of difference from day one moves a point 6 pixels vertically.
	 */
	private final float tempScale = 6;// 气温倍数
	/**
	 * Baselines for day one; both are reset to 100 and 170 on every draw before being shifted.
	 */
	private float highLineY = 100;// 高气温线起始Y坐标
	private float lowLineY = 170;// 低气温线起始Y坐标
	/**
	 * Replaced by reference in setTemperatures; only the first five entries are plotted, but the
	 * min/max scans cover the whole list.
	 */
	List<Float> highTemps = new ArrayList<Float>();
	List<Float> lowTemps = new ArrayList<Float>();

	public WeatherLineView(Context context) {
		super(context);
	}

	public final void setHorizontalMargin(int margin) {
		horizontalMargin = margin;
	}

	public final void setTemperatures(List<Float> highTemps, List<Float> lowTemps) {
		this.highTemps = highTemps;
		this.lowTemps = lowTemps;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cleared because these lists live across draws and alignToPath writes into them.
		highPoints.clear();
		lowPoints.clear();
		int width = getWidth();
		int verHorGap = horizontalMargin / 5;// 横向间距
		// For example, width 1080 and margin 500 give a gap of 100 and a start of 580/4 + 50 =
		// 195, so the days sit at x 195, 295, 395, 495 and 595.
		int verHorStart = (width - horizontalMargin) / 4 + verHorGap / 2;
		float highTemp1 = highTemps.get(0);// 高气温第一天
		float highTemp2 = highTemps.get(1);
		float highTemp3 = highTemps.get(2);
		float highTemp4 = highTemps.get(3);
		float highTemp5 = highTemps.get(4);

		float lowTemp1 = lowTemps.get(0);
		float lowTemp2 = lowTemps.get(1);
		float lowTemp3 = lowTemps.get(2);
		float lowTemp4 = lowTemps.get(3);
		float lowTemp5 = lowTemps.get(4);

		float highMax = highTemp1;
		for (int i = 0; i < highTemps.size(); i++) {
			if (highTemps.get(i) > highMax) {
				highMax = highTemps.get(i);
			}
		}
		float highMin = highTemp1;
		for (int i = 0; i < highTemps.size(); i++) {
			if (highTemps.get(i) < highMin) {
				highMin = highTemps.get(i);
			}
		}
		highLineY = 100;
		// 根据最高、最低气温调整highLineY
		highLineY += (highMax - highTemp1) * tempScale / 2;
		highLineY -= (highTemp1 - highMin) * tempScale / 2;

		float lowMax = lowTemp1;
		for (int i = 0; i < lowTemps.size(); i++) {
			lowMax = lowTemps.get(i) > lowMax ? lowTemps.get(i) : lowMax;
		}

		float lowMin = lowTemp1;
		for (int i = 0; i < lowTemps.size(); i++) {
			if (lowTemps.get(i) < lowMin) {
				lowMin = lowTemps.get(i);
			}
		}
		lowLineY = 170;
		// 根据最高、最低气温调整lowLineY
		lowLineY += (lowMax - lowTemp1) * tempScale / 2;
		lowLineY -= (lowTemp1 - lowMin) * tempScale / 2;

		// Each curve has seven points: a lead-in at x 0 that sits 10 pixels above day one, the
		// five days, and a tail at the right edge 10 pixels below day five, so the curve reaches
		// both edges of the view.
		highPoints.add(0f);// X坐标
		highPoints.add(highLineY - 10);// Y坐标
		highPoints.add((float) verHorStart);
		highPoints.add(highLineY);
		highPoints.add((float) verHorStart + verHorGap);
		// Warmer days plot higher, because y falls by tempScale for each degree above day one.
		highPoints.add(highLineY + (highTemp2 - highTemp1) * -tempScale);
		highPoints.add((float) verHorStart + 2 * verHorGap);
		highPoints.add(highLineY + (highTemp3 - highTemp1) * -tempScale);
		highPoints.add((float) verHorStart + 3 * verHorGap);
		highPoints.add(highLineY + (highTemp4 - highTemp1) * -tempScale);
		highPoints.add((float) verHorStart + 4 * verHorGap);
		highPoints.add(highLineY + (highTemp5 - highTemp1) * -tempScale);
		highPoints.add((float) width);
		highPoints.add(highLineY + (highTemp5 - highTemp1) * -tempScale + 10);

		lowPoints.add(0f);
		lowPoints.add(lowLineY - 10);
		lowPoints.add((float) verHorStart);
		lowPoints.add(lowLineY);
		lowPoints.add((float) verHorStart + verHorGap);
		lowPoints.add(lowLineY + (lowTemp2 - lowTemp1) * -tempScale);
		lowPoints.add((float) verHorStart + 2 * verHorGap);
		lowPoints.add(lowLineY + (lowTemp3 - lowTemp1) * -tempScale);
		lowPoints.add((float) verHorStart + 3 * verHorGap);
		lowPoints.add(lowLineY + (lowTemp4 - lowTemp1) * -tempScale);
		lowPoints.add((float) verHorStart + 4 * verHorGap);
		lowPoints.add(lowLineY + (lowTemp5 - lowTemp1) * -tempScale);
		lowPoints.add((float) width);
		lowPoints.add(lowLineY + (lowTemp5 - lowTemp1) * -tempScale + 10);

		Paint paint = new Paint();
		paint.setTextSize(26);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#DFAF00"));
		// High labels sit 22 pixels above their point; the int cast truncates, so 21.7 shows as
		// 21°.
		canvas.drawText(String.valueOf((int) highTemp1) + "°", verHorStart, highLineY - 22, paint);
		canvas.drawText(String.valueOf((int) highTemp2) + "°", verHorStart + verHorGap,
				highLineY + (highTemp2 - highTemp1) * -tempScale - 22, paint);
		canvas.drawText(String.valueOf((int) highTemp3) + "°", verHorStart + 2 * verHorGap,
				highLineY + (highTemp3 - highTemp1) * -tempScale - 22, paint);
		canvas.drawText(String.valueOf((int) highTemp4) + "°", verHorStart + 3 * verHorGap,
				highLineY + (highTemp4 - highTemp1) * -tempScale - 22, paint);
		canvas.drawText(String.valueOf((int) highTemp5) + "°", verHorStart + 4 * verHorGap,
				highLineY + (highTemp5 - highTemp1) * -tempScale - 22, paint);

		paint.setColor(Color.parseColor("#00228B"));
		// Low labels sit 30 pixels below their point so they clear the lower curve.
		canvas.drawText(String.valueOf((int) lowTemp1) + "°", verHorStart, lowLineY + 30, paint);
		canvas.drawText(String.valueOf((int) lowTemp2) + "°", verHorStart + verHorGap,
				lowLineY + (lowTemp2 - lowTemp1) * -tempScale + 30, paint);
		canvas.drawText(String.valueOf((int) lowTemp3) + "°", verHorStart + 2 * verHorGap,
				lowLineY + (lowTemp3 - lowTemp1) * -tempScale + 30, paint);
		canvas.drawText(String.valueOf((int) lowTemp4) + "°", verHorStart + 3 * verHorGap,
				lowLineY + (lowTemp4 - lowTemp1) * -tempScale + 30, paint);
		canvas.drawText(String.valueOf((int) lowTemp5) + "°", verHorStart + 4 * verHorGap,
				lowLineY + (lowTemp5 - lowTemp1) * -tempScale + 30, paint);

		paint.setStrokeWidth(4);
		paint.setColor(Color.parseColor("#DFAF00"));
		Path highPath = new Path();
		CurvePoint highControl1 = new CurvePoint();
		CurvePoint highControl2 = new CurvePoint();
		CurvePoint highEnd = new CurvePoint();
		highPath.moveTo(highPoints.get(0), highPoints.get(1));
		int highCount = highPoints.size();
		// Each step draws from the current pen position with its first control point 70% of the
		// way to the next point, its second control point on the next point, and its end 30% of
		// the way toward the point after. Past the end, the indices fall back to the same point,
		// so the final segments collapse onto the last point.
		for (int i = 0; i < highCount; i += 2) {
			int index = i;
			int nextIndex = index;
			int afterNextIndex;
			if (index + 2 < highCount)
				nextIndex = index + 2;
			if (index + 4 < highCount)
				afterNextIndex = index + 4;
			else
				afterNextIndex = nextIndex;
			interpolate(highPoints, highControl1, index, nextIndex, 0.7f);
			highControl2.setX(highPoints.get(nextIndex));
			highControl2.setY(highPoints.get(nextIndex + 1));
			interpolate(highPoints, highEnd, nextIndex, afterNextIndex, 0.3f);
			highPath.cubicTo(highControl1.getX(), highControl1.getY(), highControl2.getX(), highControl2.getY(), highEnd.getX(), highEnd.getY());
		}
		PathMeasure highMeasure = new PathMeasure(highPath, false);
		paint.setStyle(Paint.Style.STROKE);
		// Runs before drawPath, so the stored y values match the curve rather than the raw
		// temperatures.
		alignToPath(highMeasure, highPoints);
		canvas.drawPath(highPath, paint);

		paint.setColor(Color.parseColor("#00228B"));
		Path lowPath = new Path();
		CurvePoint lowControl1 = new CurvePoint();
		CurvePoint lowControl2 = new CurvePoint();
		CurvePoint lowEnd = new CurvePoint();
		lowPath.moveTo(lowPoints.get(0), lowPoints.get(1));
		int lowCount = lowPoints.size();
		for (int i = 0; i < lowCount; i += 2) {
			int index = i;
			int nextIndex = index;
			int afterNextIndex;
			if (index + 2 < lowCount)
				nextIndex = index + 2;
			if (index + 4 < lowCount)
				afterNextIndex = index + 4;
			else
				afterNextIndex = nextIndex;
			interpolate(lowPoints, lowControl1, index, nextIndex, 0.7f);
			lowControl2.setX(lowPoints.get(nextIndex));
			lowControl2.setY(lowPoints.get(nextIndex + 1));
			interpolate(lowPoints, lowEnd, nextIndex, afterNextIndex, 0.3f);
			lowPath.cubicTo(lowControl1.getX(), lowControl1.getY(), lowControl2.getX(), lowControl2.getY(), lowEnd.getX(), lowEnd.getY());
		}
		PathMeasure lowMeasure = new PathMeasure(lowPath, false);
		paint.setStyle(Paint.Style.STROKE);
		alignToPath(lowMeasure, lowPoints);
		canvas.drawPath(lowPath, paint);

		// Requests another draw, so onDraw runs again and rebuilds both curves.
		invalidate();
	}

	/**
	 * A mutable x,y holder that is reused for every segment of a curve, so no new point is created
	 * per step.
	 */
	public final class CurvePoint implements Serializable {
		private float x;
		private float y;

		public CurvePoint() {
		}

		public final float getX() {
			return x;
		}

		public final float getY() {
			return y;
		}

		public final void setX(float x) {
			this.x = x;
		}

		public final void setY(float y) {
			this.y = y;
		}
	}

	/**
	 * Linear interpolation between two x,y pairs in a flat list; with fraction 0.7, (0, 90) toward
	 * (195, 100) gives (136.5, 97).
	 */
	private static void interpolate(List<Float> points, CurvePoint value, int fromIndex, int toIndex, float fraction) {
		float fromX = points.get(fromIndex);
		float fromY = points.get(fromIndex + 1);
		float toX = points.get(toIndex);
		float toY = points.get(toIndex + 1);
		value.setX(fromX + (toX - fromX) * fraction);
		value.setY(fromY + (toY - fromY) * fraction);
	}

	List<Float> highPoints = new ArrayList<Float>();
	List<Float> lowPoints = new ArrayList<Float>();

	// 将折线点的Y坐标对齐到曲线上X坐标相近的位置
	private static void alignToPath(PathMeasure pathMeasure, List<Float> points) {
		// The path is sampled at each whole pixel of its length. For each sample, the x values at
		// even indices are scanned, and any x within 1 pixel gets its following y replaced by the
		// path's y.
		int pathLen = (int) pathMeasure.getLength();
		double tolerance = 1;
		int size = points.size();
		float[] xy = new float[2];
		for (int i = 0; i < pathLen; ++i) {
			pathMeasure.getPosTan(i, xy, null);
			double matchedDistance = Double.MAX_VALUE;
			boolean keepSearching = true;
			int j = 0;
			while ((j < size) && keepSearching) {
				float x = points.get(j);
				double distance = Math.abs(x - xy[0]);
				if (distance < tolerance) {
					matchedDistance = distance;
					points.set(j + 1, xy[1]);
				}
				// matchedDistance starts at MAX_VALUE, so the scan goes on until the first match,
				// and stops right after it because the matched distance equals itself.
				keepSearching = (matchedDistance > distance);
				j += 2;
			}
		}
	}
}
