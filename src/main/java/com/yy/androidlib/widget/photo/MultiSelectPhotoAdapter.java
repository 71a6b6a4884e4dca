/*
 * Each row reads its state from the owner's selection when bound and when clicked, so the owner
 * keeps which paths are selected and how many. A click toggles the path, then redraws the check
 * box and mask from what the owner reports afterwards rather than from the toggle itself.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

/**
 * Photos that a tap selects or unselects in the owning SelectPhotoView, up to a maximum; a tap
 * past the maximum shows the view's limit tip instead.
 */
final class MultiSelectPhotoAdapter extends PhotoAdapter {

    private final SelectPhotoView owner;
    /**
     * Defaults to nine. Lowering it below the current count unselects nothing; it only blocks
     * further adds.
     */
    private int maxSelectCount = 9;

    MultiSelectPhotoAdapter(Context context, SelectPhotoView owner) {
        super(context);
        this.owner = owner;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    @Override
    protected void bind(int position, View view, final CheckBox checkBox, final View selectedMask) {
        final String path = getItem(position);
        boolean selected = owner.isSelected(path);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(selected);
        selectedMask.setVisibility(selected ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner.isSelected(path)) {
                    owner.removeSelected(path);
                } else if (owner.getSelectedCount() >= maxSelectCount) {
                    owner.showMaxSelectTip();
                    return;
                } else {
                    owner.addSelected(path);
                }
                boolean now = owner.isSelected(path);
                checkBox.setChecked(now);
                selectedMask.setVisibility(now ? View.VISIBLE : View.GONE);
            }
        });
    }
}
