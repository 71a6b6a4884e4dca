/*
 * Picker view that shows album photos in a grid, tracks chosen paths and switches albums through a
 * popup list placed above the bottom bar. The constructor loads catalogs from AlbumUtil and starts
 * a thread that warms thumbnails for the catalog named on the catalog button. It then builds a
 * single- or multi-select adapter from XML attributes and creates the popup. The multi-select
 * adapter receives this view. addSelected and removeSelected keep selectedPaths free of
 * duplicates, and send and preview pass that same list to ActionListener.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.androidlib.util.file.GenericHashMap;
import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的控件， 包括了发送按钮和预览按钮以及相册选择的弹抽屉
 */

public class SelectPhotoView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept so the inner adapter and the tip toast can reach the context outside the constructor.
     */
    private Context context;

    /** 选择图片后执行的监听器 */
    private ActionListener actionListener;

    /** 选择超出限制后执行的监听器 */
    private RestrictionListener restrictionListener;

    /** 所有的相册的分类 */
    GenericHashMap<String, ArrayList<String>> catalogs;

    /** 选择相册的按钮 */
    private TextView catalogButton;

    /** 展示图片的GridView */
    private GridView photoGrid;

    /** 已经选择了的路径 */
    private List<String> selectedPaths = new ArrayList<String>();

    /** 图片的适配器 */
    private PhotoAdapter photoAdapter;

    /** 弹出的选择相册的控件 */
    private PopupWindow catalogPopup;

    /** 变暗的背景层 */
    private View dimView;

    /** 下方底部栏 */
    private RelativeLayout bottomBar;

    public SelectPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.view_select_photo,
                this, true);
        catalogButton = (TextView) root.findViewById(R.id.btn_catalog);
        Button previewButton = (Button) root.findViewById(R.id.btn_preview);
        Button doneButton = (Button) root.findViewById(R.id.btn_send);
        photoGrid = (GridView) root.findViewById(R.id.gv_photo);
        dimView = root.findViewById(R.id.bg_view);
        bottomBar = (RelativeLayout) root.findViewById(R.id.rl_bar);
        catalogs = AlbumUtil.loadCatalogs(context);
        // With no catalogs there is nothing to browse or send, so the catalog button is disabled
        // and preview and send are hidden.
        if (catalogs == null || catalogs.size() == 0) {
            catalogButton.setEnabled(false);
            previewButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        } else {
            // 新开线程来缓存路径对应的Bitmap对象
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The key is the button's current text, so only that catalog is warmed. A null
                    // list means no catalog matches and nothing is loaded.
                    List<String> paths = catalogs.get(catalogButton.getText().toString());
                    if (paths != null) {
                        for (String path : paths) {
                            // The returned bitmap is discarded; the call is made only to cache it.
                            AlbumUtil.loadThumbnail(context, path);
                        }
                    }
                }
            }).start();
        }
        catalogButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SelectPhoto);

        // 是否能多选此处的图片
        boolean multipleSelectPhoto = arr.getBoolean(R.styleable.SelectPhoto_selectMultiple, false);
        // Falls back to default_portrait when selectDefaultDrawable is not set.
        int drawableId = arr.getResourceId(R.styleable.SelectPhoto_selectDefaultDrawable, R.drawable.default_portrait);
        if (multipleSelectPhoto) {
            // 是否多选
            int maxSelectCount = arr.getInteger(R.styleable.SelectPhoto_selectMaxCount, 9);
            // maxSelectCount defaults to 9 when selectMaxCount is absent. The adapter is given
            // this view so it can use the selection methods.
            photoAdapter = new MultiSelectPhotoAdapter(context, this);
            photoGrid.setAdapter(photoAdapter);
            // Both modes start on the catalog whose key equals the all_photos string.
            photoAdapter.setPhotos(catalogs.get(context.getString(R.string.all_photos)));
            ((MultiSelectPhotoAdapter) photoAdapter).setMaxSelectCount(maxSelectCount);
        } else {
            photoAdapter = new SinglePhotoAdapter(context);
            photoGrid.setAdapter(photoAdapter);
            photoAdapter.setPhotos(catalogs.get(context.getString(R.string.all_photos)));
        }
        photoAdapter.setDefaultImage(drawableId);
        // Recycled only after the last attribute read, since values cannot be read after recycle.
        arr.recycle();

        // 弹窗布局
        final ListView list = (ListView) LayoutInflater.from(context).inflate(
                R.layout.layout_select_photo_list, null);
        // Padding is in pixels: 20 left and right, 10 top, 0 bottom.
        list.setPadding(20, 10, 20, 0);

        // 弹窗的内容适配器
        final CatalogAdapter adapter = new CatalogAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a catalog swaps the grid's photos and the button label. selectedPaths
                // is not cleared, so choices made in other catalogs persist.
                String name = adapter.getCatalogName(position);
                photoAdapter.setPhotos(catalogs.get(name));
                catalogButton.setText(name);
                if (catalogPopup != null) {
                    catalogPopup.dismiss();
                }
            }
        });
        // The field is still null here because the constructor is its only writer, so the popup is
        // built once per view.
        if (catalogPopup == null) {
            catalogPopup = new PopupWindow(list);
            // A background drawable plus outside-touchable lets a touch outside the popup dismiss
            // it, and focusable lets back dismiss it.
            catalogPopup.setBackgroundDrawable(new BitmapDrawable());
            catalogPopup.setOutsideTouchable(true);
            catalogPopup.setFocusable(true);
            catalogPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Every dismissal, whether by outside touch, back or item click, hides the dim
                    // layer shown in onClick.
                    dimView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 图像选择的发送，预览，还有操作回调给调用者知道
     */
    public static interface ActionListener {
        /**
         * 点击预览后的回调事件
         * 
         * @param paths
         *            预览的所有图像的唯一标示
         */
        public void onPreViewClick(List<String> paths);

        /**
         * 点击发送后的回调事件
         * 
         * @param paths
         *            传入图像的路径
         */
        public void onSendClick(List<String> paths);
    }

    /**
     * 在选择图片超出限制的一些回调操作，比如超出最大选择的数量后具体的操作可以由监听器返回
     */
    public static interface RestrictionListener {
        /**
         * 超出最大的选择的图片的数量后执行
         */
        public void exceedSelectRestriction();
    }

    /**
     * 显示相册列表的Adapter
     */
    public final class CatalogAdapter extends BaseAdapter {
        private List<String> catalogNames = new ArrayList<String>();

        /**
         * Names are copied once from the map's key set, so row order follows its iteration order
         * and later map changes do not appear.
         */
        public CatalogAdapter() {
            catalogNames.clear();
            catalogNames.addAll(catalogs.keySet());
        }

        @Override
        public int getCount() {
            return catalogNames.size();
        }

        @Override
        public Object getItem(int position) {
            return getCatalogName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getCatalogName(int position) {
            return catalogNames.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused, and all three fields are rewritten below so no stale data
            // stays.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_photo_catalog_item, null);
            } else {
                view = convertView;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
            TextView catalogText = (TextView) view.findViewById(R.id.tv_catalog);
            TextView numberText = (TextView) view.findViewById(R.id.tv_number);
            // Each row uses the catalog's first path as its cover thumbnail and the list size as
            // its photo count.
            imageView.setImageBitmap(AlbumUtil.loadThumbnail(context, catalogs.get(getCatalogName(position)).get(
                    0)));
            catalogText.setText(getCatalogName(position));
            numberText.setText(String.valueOf(catalogs.get(getCatalogName(position)).size()));
            return view;
        }

    }

    /**
     * Dispatches by view id. Send and preview hand over the live selectedPaths list, not a copy,
     * so later selection changes are visible to whoever keeps it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            if (actionListener != null) {
                actionListener.onSendClick(selectedPaths);
            }
        } else if (v.getId() == R.id.btn_preview) {
            if (actionListener != null) {
                actionListener.onPreViewClick(selectedPaths);
            }
        } else if (v.getId() == R.id.btn_catalog) {
            // The popup is shown only when it is not already open, so repeated clicks do not
            // reposition it.
            if (!catalogPopup.isShowing()) {
                if (catalogPopup != null && !catalogPopup.isShowing()) {
                    // Example: a 1000 px tall grid gives an 800 px popup.
                    catalogPopup.setHeight(photoGrid.getHeight() - 200);
                    catalogPopup.setWidth(LayoutParams.MATCH_PARENT);
                    int[] location = new int[2];
                    bottomBar.getLocationOnScreen(location);
                    // The popup's top is placed one popup height above the bar's screen position,
                    // so its lower edge meets the bar's top edge.
                    catalogPopup.showAtLocation(bottomBar, Gravity.NO_GRAVITY, location[0],
                            location[1] - catalogPopup.getHeight());
                }
                dimView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 增加一张选择的图片
     */
    public final void addSelected(String path) {
        // The contains check keeps each path at most once, so getSelectedCount counts distinct
        // photos.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    /**
     * 从已选择栏中删除
     */
    public final void removeSelected(String path) {
        // remove(Object) drops the first equal entry. Since adds reject duplicates, that is the
        // only one.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
    }

    /**
     * 是否已经选择了此路径对应的图片
     */
    public final boolean isSelected(String path) {
        return selectedPaths.contains(path);
    }

    /**
     * 返回选中的图像数量
     */
    public final int getSelectedCount() {
        return selectedPaths.size();
    }

    /**
     * 显示超过最大图像数量限额的提示
     */
    public final void showMaxSelectTip() {
        // A registered RestrictionListener replaces the default toast. Without one, the toast with
        // the limit appears only in multi-select mode, and single-select shows nothing.
        if (restrictionListener != null) {
            restrictionListener.exceedSelectRestriction();
        } else {
            if (photoAdapter instanceof MultiSelectPhotoAdapter) {
                int maxCount = ((MultiSelectPhotoAdapter) photoAdapter).getMaxSelectCount();
                Toast.makeText(context, context.getString(
                        R.string.str_max_select_number, maxCount), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
