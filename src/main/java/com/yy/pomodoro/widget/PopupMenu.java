/*
 * Shows a drop-down list of menu entries in a PopupWindow placed at the top right of the
 * activity's content view. Callers add SubMenuItem objects, may set an anchor view and a list
 * background, and then call show. show gives only the enabled items to the list adapter, sizes the
 * list to its widest row and works out the y position. Each row's view comes from its item's
 * createView. A tap calls that item's onSelected and then closes the popup. Calling show while the
 * popup is open closes it instead, so the same call toggles the menu.
 */
package com.yy.pomodoro.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.log.LogUtil;
import com.yy.pomodoro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:下拉菜单
 */
public final class PopupMenu {

    /**
     * One menu entry, which supplies its own row view and reacts to being chosen.
     */
    public static abstract class SubMenuItem {
        private boolean enabled;

        public SubMenuItem() {
            // Every item starts enabled, and the flag is private to this class; show drops any
            // item whose isEnabled is false.
            enabled = true;
        }

        public final boolean isEnabled() {
            return enabled;
        }

        /**
         * Called by the adapter for each row, both when fitListWidth measures rows during show and
         * when the list lays out rows; the returned view is used as the row without reuse.
         */
        public abstract View createView();

        /**
         * Called from the list's click listener, before the popup is dismissed.
         */
        public abstract void onSelected();
    }

    /**
     * Used to inflate the layout, read the window's full-screen flag, find the content view the
     * popup is shown over, and build placeholder rows.
     */
    private Activity activity;

    /**
     * Optional. Only its measured height is used, to push the menu below it, so it must have been
     * measured already or it adds 0.
     */
    private View anchorView;
    private PopupWindow popupWindow;

    private LinearLayout contentLayout;
    private ListView listView;

    /**
     * All added items in order, disabled ones and duplicates included; show copies the enabled
     * ones into the adapter on every call.
     */
    private List<SubMenuItem> items = new ArrayList<SubMenuItem>();

    // 菜单在x轴的偏移量
    private int xOffset;

    // 菜单在y轴的偏移量
    private int yOffset;

    /**
     * 初始化PopupMenu类
     *
     * @param activity
     */
    public PopupMenu(Activity activity) {
        this.activity = activity;
        contentLayout = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.layout_submenu, null);
        contentLayout.setBackgroundColor(activity.getResources()
                .getColor(android.R.color.transparent));
        listView = (ListView) contentLayout.findViewById(R.id.lv_submenu);
        // adapter and itemClickListener are field initializers, which run before this constructor
        // body, so they are already set here even though they are declared further down.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setBackgroundColor(activity.getResources().getColor(
                android.R.color.transparent));

        popupWindow = new PopupWindow(activity);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Being focusable and touchable outside lets a tap outside the menu or the back key close
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentLayout);
    }

    /**
     * 添加子菜单item
     *
     * @param item
     */
    public final PopupMenu addItem(SubMenuItem item) {
        // Returns this so that calls can be chained. Adding the same item twice gives two rows.
        items.add(item);
        return this;
    }

    public final void setAnchorView(View v) {
        anchorView = v;
    }

    /**
     * 设置ListView背景
     *
     * @param drawable
     */
    public final PopupMenu setBackground(Drawable drawable) {
        // Replaces the list's background, which the constructor made transparent; returns this for
        // chaining.
        listView.setBackgroundDrawable(drawable);
        return this;
    }

    /**
     * 显示PopupMenu
     */
    public final void show() {
        if (null == popupWindow) {
            return;
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        // The adapter's list is rebuilt on each show, so items added since the last show appear.
        // fitListWidth must run after this step, because it measures the rows through the adapter.
        adapter.setItems(filterEnabled(items));
        fitListWidth(listView);

        // Example: yOffset 0, a window that is not full-screen, a 75 px status bar and an anchor
        // measured at 144 px give y = 0 + 75 + 144 = 219. With FLAG_FULLSCREEN set, the status bar
        // is skipped and y is 144.
        int y = yOffset;

        final int flag = activity.getWindow().getAttributes().flags;
        if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            final int statusBarHeight = getStatusBarHeight(activity);
            y += statusBarHeight;
        }

        if (anchorView != null) {
            y += anchorView.getMeasuredHeight();
        }

        // With RIGHT | TOP gravity, xOffset is measured in from the right edge and y down from the
        // top.
        popupWindow.showAtLocation(
                (View) activity.findViewById(android.R.id.content), Gravity.RIGHT
                        | Gravity.TOP, xOffset, y);
    }

    public final void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    private static int getStatusBarHeight(Context context) {
        int height = 0;
        // Looks up the platform's status_bar_height dimension by name. If it does not exist the id
        // is 0, and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }

    /**
     * 过滤掉被禁用的menu
     */
    private static List<SubMenuItem> filterEnabled(List<SubMenuItem> menuItems) {
        // Builds a new list and leaves the input untouched. Order is kept, and an empty input
        // gives an empty list.
        List<SubMenuItem> result = new ArrayList<SubMenuItem>();

        for (SubMenuItem item : menuItems) {
            if (item.isEnabled()) {
                result.add(item);
            }
        }

        return result;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View v,
                                      int position, long id) {
            // position indexes the filtered list held by the adapter, not the items field.
            SubMenuItem item = adapter.getItem(position);
            item.onSelected();

            if (null != popupWindow) {
                dismiss();
            }
        }
    };

    private BaseListAdapter<SubMenuItem> adapter = new BaseListAdapter<SubMenuItem>() {

        @Override
        public final View getView(int position, View convertView,
                                  ViewGroup parent) {
            // Each row is the item's own new view, never a recycled row of another item.
            SubMenuItem item = getItem(position);
            // A null item still gets a row, as an empty placeholder View, and the problem is
            // logged.
            if (null == item) {
                LogUtil.e(this, "sub menu item is null");
                return new View(activity);
            }

            return item.createView();
        }
    };

    /**
     * 将listView的宽度调整为子菜单宽度
     *
     * @param listView
     */
    private static void fitListWidth(ListView listView) {
        // Measures every row and sets the list's width to the widest one, so the WRAP_CONTENT
        // popup is as wide as its longest entry. Example: rows measuring 180, 240 and 200 px give
        // a list width of 240.
        final ListAdapter adapter = listView.getAdapter();

        if (null == adapter) {
            return;
        }

        // 确定宽度最大的item的宽度
        int listViewWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // 获取listView的adapter的view
            View itemView = adapter.getView(i, null, listView);
            // Rows built here have no parent yet, so they are given list layout params with
            // WRAP_CONTENT before they are measured.
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // A measure spec of 0 means unspecified with size 0, so each row reports its natural
            // size.
            itemView.measure(0, 0);

            int curItemWidth = itemView.getMeasuredWidth();
            if (curItemWidth > listViewWidth) {
                listViewWidth = curItemWidth;
            }
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.width = listViewWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listView.setLayoutParams(layoutParams);
    }
}
