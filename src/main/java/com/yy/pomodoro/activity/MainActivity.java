/*
 * Main screen where the user picks a plant, sets a seed count and starts a timed task. A pager
 * holds three plant pages, and its index (the value of scenePager.b()) decides which plant the
 * arrows, tips, seed view and plant button act on. Each page change reads that plant's lock state
 * from the adapter: it swaps the button child, enables or disables the seed view and switches the
 * tip text. The seed count sets the timer text and pomodoroMinutes, which also go into the task
 * dialog title. Unlock states come in through onPlantUnlockStates, which replaces the adapter's
 * map and gives scenePager the adapter and the saved index again.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.FontLoader;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.AppCallbacks;
import com.yy.pomodoro.appmodel.domain.Plant;
import com.yy.pomodoro.widget.AddSeedView;
import com.yy.pomodoro.widget.CloudAnimationView;
import com.yy.pomodoro.widget.TaskSelectDialog;
import com.yy.pomodoro.widget.TitleBar;

/**
 * 主界面。
 * 
 *
 */
public class MainActivity extends BaseFragmentActivity implements AppCallbacks.PlantUnlockListener {
    /**
     * The value of b() on this pager is used as a plant index throughout this class, so it must
     * stay within 0..pagerAdapter.getCount()-1 for getPlant to return a plant.
     */
    ViewPager scenePager;

    PlantPagerAdapter pagerAdapter;

    AddSeedView addSeedView;

    private View nextButton;
    private View previousButton;

    private TextView timerText;

    private TextView tipsText;

    /**
     * Child 0 is shown when the selected plant is unlocked and child 1 when it is locked.
     */
    private ViewAnimator buttonAnimator;

    /**
     * Set only by updateTimerText as seed count times 25, so 2 seeds give 50; the plant button's
     * dialog title reads it.
     */
    private int pomodoroMinutes;

    private CloudAnimationView cloudView;

    private View superModelTip;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cloudView = (CloudAnimationView) findViewById(R.id.view_cloud_animation);

        timerText = (TextView) findViewById(R.id.tv_timer);
        timerText.setTypeface(FontLoader.loadTypeface(this, "fonts/Helvetica-LT-25-Ultra-Light.ttf"));

        tipsText = (TextView) findViewById(R.id.tv_tips);

        previousButton = findViewById(R.id.iv_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The arrow handlers clamp to 0 and getCount()-1, so with three plants a press
                // never asks for index -1 or 3.
                int index = scenePager.b();
                if (index > 0) {
                    scenePager.b(index - 1);
                }
            }
        });
        nextButton = findViewById(R.id.iv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                int index = scenePager.b();
                if (index < pagerAdapter.getCount() - 1) {
                    scenePager.b(index + 1);
                }
            }
        });
        // The adapter is created before it is handed to the pager. The arrow listeners above read
        // scenePager and pagerAdapter only when clicked, by which time both are set.
        pagerAdapter = new PlantPagerAdapter();
        scenePager = (ViewPager) findViewById(R.id.vp_scene);
        scenePager.c(3);
        scenePager.a(pagerAdapter);
        scenePager.a(new ViewPager.OnPageChangeListener() {

            // Runs on every page change. Unlocked plants get the select tip. Locked plants get
            // their own unlock tip, formatted with the number of earlier successes they need.
            @Override
            public void onPageSelected(final int arg0) {
                Plant plant = pagerAdapter.getPlant(arg0);
                boolean unlocked = pagerAdapter.isUnlocked(plant);
                buttonAnimator.setDisplayedChild(unlocked ? 0 : 1);
                addSeedView.setPlant(plant);
                addSeedView.setEnabled(unlocked);
                tipsText.setText(unlocked ? getString(R.string.select_plant_tips) : getString(
                        plant.getUnlockTips(), plant.getPreviousSuccessCountToUnlock()));
                updateSuperModelTip(unlocked);
                updateButtons();
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {

            }
        });
        // Looked up after the page listener is registered; the listener reads these fields only
        // when a later page change fires.
        buttonAnimator = (ViewAnimator) findViewById(R.id.va_buttons);
        addSeedView = (AddSeedView) findViewById(R.id.view_add_seeds);
        // Every seed count change recomputes the timer text and pomodoroMinutes, so the dialog
        // title stays in step.
        addSeedView.setSeedCountListener(new AddSeedView.SeedCountListener() {

            @Override
            public void onSeedCountChange() {
                updateTimerText();
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(0, R.drawable.ic_my_farm, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent myFarmIntent = new Intent(MainActivity.this, MyFarmActivity.class);
                startActivity(myFarmIntent);
            }
        });
        titleBar.setRightButton(0, R.drawable.ic_setting, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        findViewById(R.id.btn_plant).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                TaskSelectDialog.Builder builder = new TaskSelectDialog.Builder();
                builder.setTitle(getString(R.string.task_select_title_format, pomodoroMinutes));
                builder.setListener(new TaskSelectDialog.Builder.TaskSelectListener() {

                    @Override
                    public void onTaskSelected(final String taskDescription) {
                        // The plant is read again when a task is chosen. getPlant returns null for
                        // an out-of-range index, and TOMATO's type is used then.
                        Plant plant = pagerAdapter.getPlant(scenePager.b());
                        int plantType = plant == null ? Plant.TOMATO.getType() : plant.getType();
                        AppModel.INSTANCE.getTaskManager().startTask(taskDescription,
                                addSeedView.getSeedCount(), plantType);
                        Intent intent = new Intent(MainActivity.this, TaskActivity.class);
                        startActivity(intent);
                        // Passing 0 for both animations makes the switch to TaskActivity happen
                        // without a transition animation.
                        overridePendingTransition(0, 0);
                    }
                });
                TaskSelectDialog dialog = builder.build();
                AppModel.INSTANCE.getTaskDialogController().show(MainActivity.this, dialog);
            }
        });

        superModelTip = findViewById(R.id.tv_super_model_tip);

        // Sets up the arrows for the starting index and the timer for the seed view's starting
        // count, before any page change or seed change has fired.
        updateButtons();
        updateTimerText();

        AppModel.INSTANCE.getTaskManager().syncState();
        // The super-model setting is turned off every time this screen is created.
        AppModel.INSTANCE.getSettingsProxy().setSuperModelEnabled(false);
    }

    /**
     * Previous is hidden on the first page and next on the last; with three plants, index 1 shows
     * both arrows.
     */
    private void updateButtons() {
        int index = scenePager.b();
        boolean isFirst = index == 0;
        previousButton.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(index == pagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cloud animation runs only between onResume and onPause.
        cloudView.start();
        // The tip is worked out again on every resume, for example after coming back from another
        // screen.
        updateSuperModelTip(pagerAdapter.isUnlocked(pagerAdapter.getPlant(scenePager.b())));
    }

    @Override
    protected void onPause() {
        super.onPause();
        cloudView.stop();
    }

    private void updateTimerText() {
        // 每颗种子 25 分钟
        pomodoroMinutes = addSeedView.getSeedCount() * 25;
        // Only whole minutes are shown and they are not rolled into hours, so 3 seeds give
        // "75:00".
        String timeString = String.format("%d:00", pomodoroMinutes);
        timerText.setText(timeString);
    }

    /**
     * Fixed list of three plants. Each page is a bare ImageView, and the view itself is returned
     * as the page key, so isViewFromObject is a plain identity check.
     */
    static final class PlantPagerAdapter extends PagerAdapter {

        private final Plant[] plants = new Plant[] { Plant.TOMATO, Plant.APPLE,
                Plant.GRAPE };

        /**
         * Maps plant type to unlocked. Until replaced, it holds each plant with only TOMATO set to
         * true.
         */
        private SparseArray<Boolean> unlockStates = new SparseArray<Boolean>();

        @Override
        public int getCount() {
            return plants.length;
        }

        public PlantPagerAdapter() {
            for (Plant plant : plants) {
                unlockStates.put(plant.getType(), plant == Plant.TOMATO);
            }
        }

        @Override
        public boolean isViewFromObject(final View arg0, final Object arg1) {
            return arg0 == arg1;
        }

        public Plant getPlant(final int position) {
            // Returns null for any index outside the array, for example -1 or 3.
            return position >= 0 && position < plants.length ? plants[position] : null;
        }

        private boolean isUnlocked(final Plant plant) {
            // A null plant, or a type absent from the map, counts as locked because the default is
            // false.
            return plant != null ? unlockStates.get(plant.getType(), false) : false;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Plant plant = getPlant(position);
            ImageView iv = new ImageView(container.getContext());
            if (plant != null) {
                // An unlocked plant shows its first stage image and a locked one shows its locked
                // image; a null plant leaves the ImageView empty.
                iv.setImageResource(isUnlocked(plant) ? plant.getStageImage(0) : plant.getLockedImage());
            }
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        /**
         * Stores the given map itself, not a copy; pages built after this call read it.
         */
        public void setUnlockStates(final SparseArray<Boolean> unlockStates) {
            this.unlockStates = unlockStates;
        }
    }

    @Override
    public void onPlantUnlockStates(final SparseArray<Boolean> unlockStates) {
        Logger.debug(this, "onPlantUnlockStates, size: %d", unlockStates == null ? 0 : unlockStates.size());
        // The index is saved before the adapter swap and passed back to scenePager.a afterwards. A
        // null map from the caller is logged as size 0 but stored as is.
        int position = scenePager.b();
        pagerAdapter.setUnlockStates(unlockStates);
        scenePager.a(pagerAdapter);
        scenePager.a(position);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, AppModel.exit is also called with this activity.
        AppModel.INSTANCE.exit(this);
    }

    /**
     * The tip is shown only when the selected plant is unlocked and the settings proxy reports
     * enabled. Otherwise it is INVISIBLE, which keeps its layout space.
     */
    private void updateSuperModelTip(final boolean enable) {
        if (!enable) {
            superModelTip.setVisibility(View.INVISIBLE);
        } else {
            boolean superModelEnabled = AppModel.INSTANCE.getSettingsProxy().isEnabled();
            if (superModelEnabled) {
                superModelTip.setVisibility(View.VISIBLE);
            } else {
                superModelTip.setVisibility(View.INVISIBLE);
            }
        }
    }
}
