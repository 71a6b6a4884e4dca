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
	private int horizontalMargin = 0;
	private final float tempScale = 6;// 气温倍数
	private float highLineY = 100;// 高气温线起始Y坐标
	private float lowLineY = 170;// 低气温线起始Y坐标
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
		highPoints.clear();
		lowPoints.clear();
		int width = getWidth();
		int verHorGap = horizontalMargin / 5;// 横向间距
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

		highPoints.add(0f);// X坐标
		highPoints.add(highLineY - 10);// Y坐标
		highPoints.add((float) verHorStart);
		highPoints.add(highLineY);
		highPoints.add((float) verHorStart + verHorGap);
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
		Path path = new Path();
		CurvePoint p0 = new CurvePoint();
		CurvePoint p1 = new CurvePoint();
		CurvePoint p2 = new CurvePoint();
		path.moveTo(highPoints.get(0), highPoints.get(1));
		int len = highPoints.size();
		for (int i = 0; i < len; i += 2) {
			int i0 = i;
			int i1 = i0;
			int i2;
			if (i0 + 2 < len)
				i1 = i0 + 2;
			if (i0 + 4 < len)
				i2 = i0 + 4;
			else
				i2 = i1;
			interpolate(highPoints, p0, i0, i1, 0.7f);
			p1.setX(highPoints.get(i1));
			p1.setY(highPoints.get(i1 + 1));
			interpolate(highPoints, p2, i1, i2, 0.3f);
			path.cubicTo(p0.getX(), p0.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY());
		}
		PathMeasure pathMeasure = new PathMeasure(path, false);
		paint.setStyle(Paint.Style.STROKE);
		alignToPath(pathMeasure, highPoints);
		canvas.drawPath(path, paint);

		paint.setColor(Color.parseColor("#00228B"));
		Path path2 = new Path();
		CurvePoint p3 = new CurvePoint();
		CurvePoint p4 = new CurvePoint();
		CurvePoint p5 = new CurvePoint();
		path2.moveTo(lowPoints.get(0), lowPoints.get(1));
		int len2 = lowPoints.size();
		for (int i = 0; i < len2; i += 2) {
			int i3 = i;
			int i4 = i3;
			int i5;
			if (i3 + 2 < len2)
				i4 = i3 + 2;
			if (i3 + 4 < len2)
				i5 = i3 + 4;
			else
				i5 = i4;
			interpolate(lowPoints, p3, i3, i4, 0.7f);
			p4.setX(lowPoints.get(i4));
			p4.setY(lowPoints.get(i4 + 1));
			interpolate(lowPoints, p5, i4, i5, 0.3f);
			path2.cubicTo(p3.getX(), p3.getY(), p4.getX(), p4.getY(), p5.getX(), p5.getY());
		}
		PathMeasure pathMeasure2 = new PathMeasure(path2, false);
		paint.setStyle(Paint.Style.STROKE);
		alignToPath(pathMeasure2, lowPoints);
		canvas.drawPath(path2, paint);

		invalidate();
	}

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

	private static void interpolate(List<Float> points, CurvePoint value, int index2, int index3, float f) {
		float x2 = points.get(index2);
		float y2 = points.get(index2 + 1);
		float x3 = points.get(index3);
		float y3 = points.get(index3 + 1);
		value.setX(x2 + (x3 - x2) * f);
		value.setY(y2 + (y3 - y2) * f);
	}

	List<Float> highPoints = new ArrayList<Float>();
	List<Float> lowPoints = new ArrayList<Float>();

	// 将折线点的Y坐标对齐到曲线上X坐标相近的位置
	private static void alignToPath(PathMeasure pathMeasure, List<Float> points) {
		int pathLen = (int) pathMeasure.getLength();
		double precision = 1;
		int size = points.size();
		float[] xy = new float[2];
		for (int i = 0; i < pathLen; ++i) {
			pathMeasure.getPosTan(i, xy, null);
			double oldPrecision = Double.MAX_VALUE;
			boolean finish = true;
			int j = 0;
			while ((j < size) && finish) {
				float x = points.get(j);
				double precision2 = Math.abs(x - xy[0]);
				if (precision2 < precision) {
					oldPrecision = precision2;
					points.set(j + 1, xy[1]);
				}
				finish = (oldPrecision > precision2);
				j += 2;
			}
		}
	}
}
