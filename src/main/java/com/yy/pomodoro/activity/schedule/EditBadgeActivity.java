/*
 * Lets the user pick one of nine badge images in a swipeable pager and type one caption that
 * appears on all of them. onCreate builds every CustomBadgeView up front, and the pager adapter
 * hands out those same view objects instead of creating new ones. The text watcher pushes each
 * edit to all nine views. The accomplish button saves only the badge on the current page and
 * closes. The left and right areas step the pager one page at a time, and tapping the root view
 * closes the screen without the save call.
 */
package com.yy.pomodoro.activity.schedule;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.yy.pomodoro.R;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.widget.schedule.CustomBadgeView;

public class EditBadgeActivity extends BaseFragmentActivity {

    ViewPager pager;
    FrameLayout leftArea;
    FrameLayout rightArea;
    EditText textInput;
    Button accomplishButton;

    private int[] badgeIconIds = new int[] { R.drawable.icon_custom_badge_1, R.drawable.icon_custom_badge_2, R.drawable.icon_custom_badge_3,
            R.drawable.icon_custom_badge_4, R.drawable.icon_custom_badge_5, R.drawable.icon_custom_badge_6, R.drawable.icon_custom_badge_7,
            R.drawable.icon_custom_badge_8, R.drawable.icon_custom_badge_9 };
    /**
     * Indexed in parallel with badgeIconIds, so position i pairs icon i with color i. Both arrays
     * and badgeViews must keep the same length: a tenth icon would make onCreate write past the
     * end of badgeViews.
     */
    private int[] badgeColors = new int[] { Color.parseColor("#f5c1e3"), Color.parseColor("#bba0ff"), Color.parseColor("#ffce54"),
            Color.parseColor("#A0D468"), Color.parseColor("#20bfc1"), Color.parseColor("#65A9FF"), Color.parseColor("#f5f7fa"),
            Color.parseColor("#f37776"), Color.parseColor("#48cfad") };

    /**
     * Filled once in onCreate and reused for the whole life of the activity; a view is attached to
     * the pager only while its page is instantiated.
     */
    private CustomBadgeView[] badgeViews = new CustomBadgeView[9];

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return badgeIconIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Rejects positions beyond badgeViews, which are fixed at nine, rather than failing
            // later with an array index error.
            if (position < 0 || position >= badgeViews.length) {
                throw new IllegalArgumentException("position out of range,position:" + position);
            }
            CustomBadgeView badgeView = badgeViews[position];
            // The color is reapplied each time a page is instantiated, not only once at creation.
            badgeView.setBadgeTextColor(badgeColors[position]);
            // The same view object comes back whenever a page is revisited, so destroyItem must
            // have removed it first: a view can have only one parent.
            container.addView(badgeView);
            return badgeView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_badge);
        // These views must exist before setAdapter runs below, because instantiateItem reads from
        // badgeViews.
        for (int i = 0; i < badgeIconIds.length; i++) {
            CustomBadgeView badgeView = new CustomBadgeView(this);
            badgeView.setBadgeImage(getResources().getDrawable(badgeIconIds[i]));
            badgeViews[i] = badgeView;
        }
        accomplishButton = (Button) findViewById(R.id.btn_accomplish);
        textInput = (EditText) findViewById(R.id.et_badge_text);
        pager = (ViewPager) findViewById(R.id.vp_gallery);
        leftArea = (FrameLayout) findViewById(R.id.rl_left);
        rightArea = (FrameLayout) findViewById(R.id.rl_right);

        textInput.addTextChangedListener(textWatcher);
        pager.setAdapter(pagerAdapter);
        // Keeps up to four pages attached on each side of the current one, so from the middle page
        // (index 4) all nine views are in the pager at once.
        pager.setOffscreenPageLimit(4);
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accomplishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty caption only shows a toast and leaves the screen open.
                if (textInput.getText().length() <= 0) {
                    ToastUtils.showToastById(AppModel.INSTANCE.getContext(), R.string.tip_badge_edit_empty);
                } else {
                    // Only the badge on the visible page is saved; the other eight carry the same
                    // text but are dropped.
                    badgeViews[pager.getCurrentItem()].hideDefaultTextAndSave();
                    finish();
                }
            }
        });
        rightArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int curIndex = pager.getCurrentItem();
                // Stops at the last page: from index 8, curIndex is not below 8, so nothing
                // happens.
                if (curIndex < badgeViews.length - 1) {
                    pager.setCurrentItem(curIndex + 1, true);
                }
            }
        });
        leftArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int curIndex = pager.getCurrentItem();
                // Mirrors the right area, so index 0 is the lower bound.
                if (curIndex > 0) {
                    pager.setCurrentItem(curIndex - 1, true);
                }
            }
        });
        textInput.setOnKeyListener(new View.OnKeyListener() {

            // Consume the Enter key so no line break is typed into the badge text
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String badgeText = s.toString();
            if (EmptyCheck.isEmpty(badgeText)) {
                // When the input is cleared, the badges show this placeholder string instead of
                // going blank.
                badgeText = getString(R.string.badge_edit);
            }
            // Every view gets the text, so the caption stays the same while the user swipes
            // between badges.
            for (int i = 0; i < badgeViews.length; i++) {
                CustomBadgeView customBadgeView = badgeViews[i];
                customBadgeView.setBadgeText(badgeText);
            }
        }
    };
}
