/*
 * Hides the check box and selection mask on every row and sets no click handler, so this grid only
 * shows thumbnails.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

/** Photos shown without a selection mark. */
final class SinglePhotoAdapter extends PhotoAdapter {

    SinglePhotoAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bind(int position, View view, CheckBox checkBox, View selectedMask) {
        checkBox.setVisibility(View.GONE);
        selectedMask.setVisibility(View.GONE);
    }
}
