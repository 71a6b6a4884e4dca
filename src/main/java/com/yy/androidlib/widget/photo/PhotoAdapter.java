/*
 * Holds the list of paths and builds each grid cell from item_select_photo, reusing convertView
 * when one is given. The thumbnail comes from AlbumUtil's cache or from a fresh decode inside
 * getView, and subclasses set the check box and mask through bind. Both setters refresh the grid.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.List;

/** Grid of photo thumbnails by path; a photo that can't be decoded shows the default image. */
abstract class PhotoAdapter extends BaseAdapter {

    protected final Context context;
    private List<String> photos = new ArrayList<String>();
    private int defaultImage;

    PhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(List<String> photos) {
        // Null becomes an empty list; a non-null list is kept by reference, so later changes to it
        // show after the next notifyDataSetChanged.
        this.photos = photos == null ? new ArrayList<String>() : photos;
        notifyDataSetChanged();
    }

    public void setDefaultImage(int drawableId) {
        this.defaultImage = drawableId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_photo, parent, false);
        }
        ImageView thumbnail = (ImageView) view.findViewById(R.id.iv_photo);
        // The decode runs inside getView, so a photo not yet cached is read from disk on the
        // thread that lays out the grid.
        Bitmap bitmap = AlbumUtil.loadThumbnail(context, getItem(position));
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        } else if (defaultImage != 0) {
            thumbnail.setImageResource(defaultImage);
        } else {
            thumbnail.setImageDrawable(null);
        }
        bind(position, view, (CheckBox) view.findViewById(R.id.cb_photo), view.findViewById(R.id.bg_photo));
        return view;
    }

    /** Sets the row's selection state and click handling. */
    protected abstract void bind(int position, View view, CheckBox checkBox, View selectedMask);
}
