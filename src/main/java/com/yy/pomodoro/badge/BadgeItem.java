/*
 * Holds one badge for display: its drawable, whether it is predefined, whether it is the add-badge
 * button, and a file path set only for saved badges.
 */
package com.yy.pomodoro.badge;

import android.graphics.drawable.Drawable;

public final class BadgeItem
{
    private String path;

    private boolean system;

    private boolean addButton;

    private Drawable drawable;

    /**
     * The path is not taken here; BadgeManager sets it only for badges loaded from files, so
     * system and add-button items keep a null path.
     */
    public BadgeItem(boolean system, boolean addButton, Drawable drawable)
    {
        this.system = system;
        this.addButton = addButton;
        this.drawable = drawable;
    }

    public final void setPath(String path)
    {
        this.path = path;
    }

    public final String getPath()
    {
        return path;
    }

    public final boolean isSystem()
    {
        return system;
    }

    public final boolean isAddButton()
    {
        return addButton;
    }

    public final Drawable getDrawable()
    {
        return drawable;
    }
}
