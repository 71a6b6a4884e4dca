/*
 * Wraps a badge preview made of an image, a text label and a default text, all found in the
 * inflated layout. Setters change the image, text and text color in place, and
 * hideDefaultTextAndSave hands the badge layout to BadgeUtils.saveViewAsBadge.
 */
package com.yy.pomodoro.widget.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.pomodoro.R;
import com.yy.pomodoro.badge.BadgeUtils;

public class CustomBadgeView extends RelativeLayout {
    private ImageView badgeImage;
    private TextView badgeText;
    private TextView defaultText;
    private View badgeLayout;
    

    public CustomBadgeView(Context context) {
        // Delegates with null attributes so the view can be created from code.
        this(context, null);
    }

    public CustomBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        inflate(context, R.layout.layout_custom_badge, this);
        badgeImage = (ImageView) findViewById(R.id.iv_badge);
        badgeText = (TextView) findViewById(R.id.tv_badge);
        defaultText = (TextView) findViewById(R.id.tv_default);
        badgeLayout = findViewById(R.id.rl_badge);
    }
    
    public void setBadgeTextColor(int color) {
        badgeText.setTextColor(color);
    }
    
    public void setBadgeImage(Drawable image) {
        badgeImage.setImageDrawable(image);
    }
    
    public void setBadgeText(String text) {
        badgeText.setText(text);
    }
    
    public void hideDefaultTextAndSave() {
        // Hidden before saving, so the default text is already GONE when the badge layout is
        // handed over.
        defaultText.setVisibility(View.GONE);
        
        BadgeUtils.saveViewAsBadge(getContext(), badgeLayout);
    }
    
}
