/*
 * Shows a five-page image guide with locale-specific pictures, either when opened with the
 * guide_user extra set or on the first launch of the app. On later launches without the extra it
 * forwards to MainActivity. A first_launch_app flag in the common preferences records whether the
 * guide has been seen. Tapping the last page ends the guide, and back does the same.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yy.androidlib.widget.viewpagerindicator.CirclePageIndicator;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.main.MainActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.LocaleUtils;

public class GuideActivity extends BaseFragmentActivity {

	/**
	 * Overwritten in onCreate from the extra, which defaults to false when absent.
	 */
	private boolean isUserGuide = true;

	private int guideImagesDefault[] = new int[] {R.drawable.guide_1, R.drawable.guide_2, R
			.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5 };

	private int guideImagesZw[] = new int[] {R.drawable.guide_1_zw, R.drawable.guide_2_zw, R
			.drawable.guide_3_zw, R.drawable.guide_4_zw, R.drawable.guide_5_zw};

	private int guideImagesEn[] = new int[] {R.drawable.guide_1_en, R.drawable.guide_2_en, R
			.drawable.guide_3_en, R.drawable.guide_4_en, R.drawable.guide_5_en};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		isUserGuide = getIntent().getBooleanExtra("guide_user", false);

		// 不是通过引导页进来，检查是否需要显示引导页
		if (!isUserGuide) {
			SharedPreferences prefs = AppModel.INSTANCE.getCommonPreferences();
			// The flag defaults to true when missing. The first run therefore shows the guide and
			// stores false, and later runs go straight to MainActivity.
			if (!prefs.getBoolean("first_launch_app", true)) {
				openMainAndFinish();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("first_launch_app", false);
				editor.commit();
			}
		}

		final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.page_indicator);

		viewPager.setBackgroundColor(getResources().getColor(R.color.white));
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				RelativeLayout parent =
						(RelativeLayout) LayoutInflater.from(GuideActivity.this).inflate(R.layout
								.layout_guide_item, null);
				final ImageView targetView = (ImageView) parent.findViewById(R.id
						.iv_guide);
				container.addView(parent);

				// Simplified Chinese uses the default set, Traditional Chinese the _zw set and any
				// other locale the _en set. getCount applies the same choice, so the position
				// always fits the array.
				int[] rightImages = LocaleUtils.isSimplifiedChinese() ? guideImagesDefault
						: LocaleUtils.isTraditionalChinese()? guideImagesZw : guideImagesEn;

				targetView.setImageResource(rightImages[position]);

				// Only the last page is clickable.
				if (position == getCount()-1){//最后一页，点击跳转
					targetView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v){
							// On the first-launch path MainActivity is opened with CLEAR_TOP and
							// SINGLE_TOP; when the user opened the guide, finishing simply returns
							// to the previous screen.
							if (!isUserGuide) { // 不是点击查看，说明是新安装的客户端
								Intent intent = new Intent(GuideActivity.this, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
							finish();
						}
					});
				}
				return parent;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return LocaleUtils.isSimplifiedChinese() ? guideImagesDefault.length :
						LocaleUtils.isTraditionalChinese()?
						guideImagesZw.length : guideImagesEn.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				// Each page is keyed by the root view that instantiateItem returns.
				return view != null && view.equals(o);
			}
		});

		indicator.setViewPager(viewPager);
	}

	private void openMainAndFinish() {
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// During the first-launch guide, back goes to MainActivity instead of leaving the app.
		if (!isUserGuide) {
			openMainAndFinish();
		} else {
			super.onBackPressed();
		}
	}
}
