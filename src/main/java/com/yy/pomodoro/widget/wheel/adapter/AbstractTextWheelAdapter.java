/*
 * Builds the row views for a text wheel. getItem makes or reuses a view, finds its TextView, fills
 * it with the subclass's getItemText and styles it when the row is a TextView created in code. A
 * layout id of -1 means "create a plain TextView", 0 means "no view", and any other value is
 * inflated. A text id of 0 means the row view itself is the TextView. getEmptyItem follows the
 * same creation path for padding rows, using emptyItemResourceId.
 */
package com.yy.pomodoro.widget.wheel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractTextWheelAdapter extends BaseWheelAdapter {

    // 默认文本颜色
    private static final int DEFAULT_TEXT_COLOR = 0xFFD0D0D0;

    // 默认文本大小
    private static final int DEFAULT_TEXT_SIZE = 16;

    // 布局填充
    protected LayoutInflater inflater;

    // 上下文
    protected Context context;

    // item布局资源ID
    protected int itemResourceId;

    // item的布局中的textview资源ID
    protected int itemTextResourceId;
    
    // 空view的布局资源ID
    protected int emptyItemResourceId;

    // item的字体颜色
    private int textColor = DEFAULT_TEXT_COLOR;

    // item的字体大小
    private int textSize = DEFAULT_TEXT_SIZE;

    /**
     * @param context
     *            the current context
     */
    protected AbstractTextWheelAdapter(Context context) {
        // Passing -1 and 0 makes every row a TextView built in code that serves as its own text
        // view, so getItem also applies the default color and size to it.
        this(context, -1, 0);
    }

    /**
     * 构造方法
     * 
     * @param context 上下文
     * @param itemResource item布局ID
     * @param itemTextResource item的布局中的textview的ID
     */
    private AbstractTextWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
        // The inflater is fetched once here and is used only by createItemView, for layout ids
        // other than -1 and 0.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Gets text item view
     * 
     * @param index 要取的item的位置
     * @param cachedView 正在被re-use的view
     * @param parent 拥有item容器的view
     * @return item view区域
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = null;
        // An index outside 0..count-1 returns null instead of throwing; the count comes from the
        // subclass.
        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                view = createItemView(itemResourceId, parent);
            } else {
                // A reused view keeps its layout and styling, and only its text is replaced below.
                view = cachedView;
            }
            TextView textView = findTextView(view, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                // Null text is turned into an empty string so that a reused view does not keep the
                // previous row's text.
                if (text == null) {
                    text = "";
                }
                textView.setText(text);

                // Only TextViews created in code get the default styling; inflated layouts keep
                // the color and size from their XML.
                if (itemResourceId == -1) {
                    configureTextView(textView);
                }
            }
        }
        return view;
    }
    
    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = null;
        if (cachedView == null) {
            // emptyItemResourceId is not assigned in this class, so it stays 0 unless a subclass
            // sets it, and createItemView returns null for 0.
            view = createItemView(emptyItemResourceId, parent);
        } else {
            view = cachedView;
        }
        // The instanceof check also rejects a null view, so the cast cannot fail.
        if (emptyItemResourceId == -1 && view instanceof TextView) {
            configureTextView((TextView) view);
        }

        return view;
    }

    /**
     * 配置text view
     * 
     * @param view the text view to be configured
     */
    private void configureTextView(TextView view) {
        // The text size is passed through TextView.setTextSize(float), which reads it as scaled
        // pixels, so the default is 16sp.
        view.setTextColor(textColor);
        // 文本居中，单行显示
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
    }

    /**
     * 查找text view
     * 
     * @param view item的布局
     * @param textResource item的布局中指定的text view ID
     * @return text view
     */
    private static TextView findTextView(View view, int textResource) {
        TextView textView = null;
        try {
            // With text id 0 the view itself is returned only if it is a TextView, otherwise null.
            // With a nonzero id, findViewById is used, and a match that is not a TextView raises
            // ClassCastException, which is rethrown as IllegalStateException.
            if (textResource == 0 && view instanceof TextView) {
                textView = (TextView) view;
            } else if (textResource != 0) {
                textView = (TextView) view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID"
                    + " to be a TextView", e);
        }
        return textView;
    }

    /**
     * 创建item view
     * 
     * @param itemResource item布局ID
     * @param parent 拥有item的父容器
     * @return item view
     */
    private View createItemView(int itemResource, ViewGroup parent) {
        View view = null;
        // -1 creates a bare TextView, 0 returns null, and any other id is inflated with
        // attachToRoot false. This resolves layout params against parent but leaves adding the
        // view to the caller.
        switch (itemResource) {
        case -1:
            view = new TextView(context);
            break;
        case 0:
            break;
        default:
            view = inflater.inflate(itemResource, parent, false);
        }
        return view;
    }

    /**
     * 获取item文本
     *
     * @param index 要取的item的位置
     * @return item的文本或是null
     */
    protected abstract CharSequence getItemText(int index);
}
