/*
 * Lists installed apps and lets the user mark up to five of them as white-listed, saving the
 * package list to PreferenceStore on every change. onResume reloads both the app items and the
 * saved packages from AppModel, hands the items to the adapter and refreshes the "(n/5)" title. A
 * tap checks the limit, adds or removes the package, saves the whole list, flips the item's
 * inWhiteList flag and redraws the title and rows. appItems and whiteListPackages are two views of
 * the same state and must be changed together.
 */
package com.yy.pomodoro.activity.whitelist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppListModel.AppItem;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

import java.util.List;

public class AppWhiteListActivity extends BaseFragmentActivity {

    private List<AppItem> appItems;
    private AppWhiteListAdapter adapter;
    private List<String> whiteListPackages;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_white_list);
        ListView lv = (ListView) findViewById(R.id.lv_app_white_list);
        adapter = new AppWhiteListAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The limit only blocks adding. With five packages saved, tapping an unticked app
                // shows the toast, while tapping a ticked one still removes it.
                if (appItems.get(position).inWhiteList == false && whiteListPackages.size() >= 5) {
                    ToastUtils.showToast(getApplication(), getString(R.string.over_app_white_limit, 5));
                    return;
                }
                if (appItems.get(position).inWhiteList == true) {
                    whiteListPackages.remove(appItems.get(position).packageName);
                } else {
                    whiteListPackages.add(appItems.get(position).packageName);
                }
                // The full package list is written on each tap, not just the change.
                PreferenceStore.putValue(getApplication(), PreferenceStore.CommonPreferenceKey.WHITE_APPS, whiteListPackages);
                // Flipped after saving so the adapter's check mark matches what was stored.
                appItems.get(position).inWhiteList = !appItems.get(position).inWhiteList;
                updateTitle();

                adapter.notifyDataSetChanged();
            }
        });

        titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftText(R.string.back, getResources().getColor(R.color.common_text_color), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateTitle() {
        // With three packages saved this appends "(3/5)".
        titleBar.setTitle(getString(R.string.app_white_list)
                + String.format("(%d/%d)", whiteListPackages.size(), 5));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes saved elsewhere show up; the click handler relies on
        // these fields having been filled here.
        whiteListPackages = AppModel.INSTANCE.getAppListModel().getWhiteApps(this);
        appItems = AppModel.INSTANCE.getAppListModel().getApps(this);
        adapter.setData(appItems);
        adapter.notifyDataSetChanged();

        updateTitle();
    }
}
