/*
 * Lets the user pick photos from the device's external image store, grouped by the folder each
 * photo sits in. onCreate reads the intent extras and builds the grid. It then loads every image
 * row into catalogPhotos and the grid, and builds the folder list shown in a popup; choosing a
 * folder there swaps the grid's photo list. The grid adapter and the click handlers share
 * selectedPhotos, a set of file paths. The confirm button, or a single tap in single-select mode,
 * returns those paths as the "selectPhoto" string list. Subclasses supply the hooks for hitting
 * the selection limit and for each bound image.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yy.androidlib.util.file.FilePathUtils;
import com.yy.androidlib.util.screen.ScreenUtils;
import com.yy.androidlib.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * base view for selecting photo from gallery, grouped by folder
 */
public abstract class BaseSelectPhotoActivity extends SherlockFragmentActivity
  implements View.OnClickListener {
  private View toolBar;
  private PopupWindow catalogPopup;
  private GridView photoGrid;
  /**
   * Photo lists keyed by catalog name, filled by loadPhotos, which also adds one entry under the
   * all-photos string holding every photo.
   */
  Map<String, ArrayList<Photo>> catalogPhotos;
  TextView catalogText;
  PhotoAdapter photoAdapter;
  View background;
  private Button confirmButton;
  /**
   * Label for the confirm button, taken from the "confirmAction" extra; updateConfirmButton
   * appends the selected count to it.
   */
  private String confirmAction;
  /**
   * A value of 1 means single select (see isSingleSelect); any other value allows several photos.
   */
  private int selectType;
  /**
   * Paths of the checked photos, held once each because this is a set. It is created in the
   * PhotoAdapter constructor, so it exists from onCreate onward.
   */
  private Set<CharSequence> selectedPhotos;
  private LinearLayout catalogLayout;
  /**
   * Upper bound on selected photos, from the "count" extra with default 9, then clamped to 9 in
   * onCreate.
   */
  private int maxCount;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_photo);
    selectType = getIntent().getIntExtra("type", 0);
    confirmAction = getIntent().getStringExtra("confirmAction");
    maxCount = getIntent().getIntExtra("count", 9);

    background = findViewById(R.id.bg_select_photo);
    photoGrid = (GridView) findViewById(R.id.gv_select_photo);
    toolBar = findViewById(R.id.rl_tool);
    confirmButton = (Button) findViewById(R.id.btn_select_photo_confirm);
    // In single-select mode a thumbnail tap returns at once, so the confirm button is hidden.
    if (isSingleSelect()) {
      confirmButton.setVisibility(View.GONE);
    } else {
      confirmButton.setOnClickListener(this);
      confirmButton.setText(confirmAction);
    }
    catalogText = (TextView) findViewById(R.id.tv_catalog);
    catalogLayout = (LinearLayout) findViewById(R.id.ll_catalog);
    // max is 9
    if (maxCount > 9) {
      maxCount = 9;
    }

    catalogLayout.setOnClickListener(this);
    catalogPhotos = new HashMap<String, ArrayList<Photo>>();
    // Must be built before any click, because its constructor creates selectedPhotos.
    photoAdapter = new PhotoAdapter(this);
    photoGrid.setAdapter(photoAdapter);
    // Image loading pauses while the grid scrolls or flings and resumes when it stops.
    photoGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    // loadPhotos fills catalogPhotos as a side effect, so it has to run before the CatalogAdapter
    // below copies the map's keys.
    photoAdapter.setPhotos(loadPhotos());
    ListView photoList = (ListView) LayoutInflater.from(this)
      .inflate(R.layout.layout_photo_list, null);
    photoList.setPadding(20, 10, 20, 0);
    final CatalogAdapter catalogAdapter = new CatalogAdapter();
    photoList.setAdapter(catalogAdapter);
    // Choosing a folder swaps the grid to that folder's list. selectedPhotos keeps paths chosen in
    // other folders, since it is keyed by path and not by position.
    photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String catalogName = catalogAdapter.getCatalogName(position);
        photoAdapter.setPhotos(catalogPhotos.get(catalogName));
        catalogText.setText(catalogName);
        if (catalogPopup != null) {
          catalogPopup.dismiss();
        }
      }
    });

    if (catalogPopup == null) {
      catalogPopup = new PopupWindow(photoList);
      // With a background drawable set, touches outside the popup dismiss it; the dismiss listener
      // then hides the dimming background view.
      catalogPopup.setBackgroundDrawable(new BitmapDrawable());
      catalogPopup.setOutsideTouchable(true);

      catalogPopup.setFocusable(true);

      catalogPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          background.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Queries every external image row, newest _ID first, and keeps only rows whose path is non-null
   * and whose file exists. Each kept photo goes into the list for the name taken from its parent
   * path and into the returned list. When the query returns null, the folder picker is disabled
   * and an empty list is returned.
   */
  private List<Photo> loadPhotos() {
    ArrayList<Photo> photos = new ArrayList<Photo>();
    Cursor cursor =
      getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null,
        Media._ID + " DESC");
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String photoPath =
          cursor.getString(cursor.getColumnIndex(Media.DATA));
        String photoId =
          cursor.getString(cursor.getColumnIndex(Media._ID));
        // skip entries whose file no longer exists
        if (photoPath != null && new File(photoPath).exists()) {
          Photo photo = new Photo();
          photo.photoId = photoId;
          photo.photoPath = photoPath;
          String catalogName =
            FilePathUtils.getFileName(FilePathUtils
              .getParentPath(photoPath));
          if (catalogPhotos.containsKey(catalogName)) {
            catalogPhotos.get(catalogName).add(photo);
          } else {
            ArrayList<Photo> photoList = new ArrayList<Photo>();
            photoList.add(photo);
            catalogPhotos.put(catalogName, photoList);
          }
          photos.add(photo);
        }
      }
      cursor.close();
      // Added after the loop, so the all-photos entry is the same list object that onCreate hands
      // to the grid first.
      catalogPhotos.put(getString(R.string.all_photos), photos);
    } else {
      catalogLayout.setEnabled(false);
    }
    return photos;
  }

  /**
   * Copies the selected paths into a string list under "selectPhoto", sets RESULT_OK and finishes;
   * the order follows HashSet iteration, not the order of selection.
   */
  private void returnSelectedPhotos() {
    Intent intent = new Intent();
    ArrayList<String> photoList = new ArrayList<String>();
    Iterator<CharSequence> iter = selectedPhotos.iterator();
    while (iter.hasNext()) {
      photoList.add(iter.next().toString());
    }
    intent.putStringArrayListExtra("selectPhoto", photoList);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.btn_select_photo_confirm) {
      // Confirm does nothing when nothing is selected or when external storage is not mounted.
      if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
        if (Environment.getExternalStorageState().equals(
          android.os.Environment.MEDIA_MOUNTED)) {
          returnSelectedPhotos();
        }
      }
    }
    if (v.getId() == R.id.ll_catalog) {
      if (!catalogPopup.isShowing()) {
        if (catalogPopup != null) {
          if (!catalogPopup.isShowing()) { // prevent showing twice
            // The popup is 200 px shorter than the grid, and its bottom edge meets the top of the
            // tool bar. With a 1200 px grid and the tool bar at y 1700, it is 1000 px high and
            // drawn from y 700.
            catalogPopup.setHeight(photoGrid.getHeight() - 200);
            catalogPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            int[] screenPosition = new int[2];
            toolBar.getLocationOnScreen(screenPosition);
            catalogPopup.showAtLocation(toolBar, Gravity.NO_GRAVITY,
              screenPosition[0],
              screenPosition[1] - catalogPopup.getHeight());
          }
        }
        // Shows the dimming background; the popup's dismiss listener hides it again.
        background.setVisibility(View.VISIBLE);
      }
    }
  }

  private boolean isSingleSelect() {
    return selectType == 1;
  }

  /**
   * Binds the current photo list to the grid. The list can be replaced at any time with setPhotos,
   * while selection state lives in the outer selectedPhotos.
   */
  final class PhotoAdapter extends BaseAdapter {
    private Context context;
    private final int itemSize;
    private List<Photo> photos;

    public PhotoAdapter(Context context) {
      this.context = context;
      // Three square cells per row, each a third of the screen width less 10 px: on a 1080 px wide
      // screen, 350 px.
      itemSize = ScreenUtils.getScreenWidth(context) / 3 - 10;
      selectedPhotos = new HashSet<CharSequence>();
    }

    public void setPhotos(List<Photo> photos) {
      this.photos = photos;
      notifyDataSetChanged();
    }

    @Override public int getCount() {
      // A null list, as for a catalog name missing from the map, shows an empty grid.
      return photos == null ? 0 : photos.size();
    }

    @Override public Object getItem(int position) {
      return getPhoto(position);
    }

    public Photo getPhoto(int position) {
      return photos.get(position);
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    /**
     * Recycled cells keep their holder in the view tag. Listeners are set again on each bind so
     * they refer to this position. The check state is restored from selectedPhotos, because a
     * reused cell still shows the previous photo's state.
     */
    @Override public View getView(final int position, View convertView,
      ViewGroup parent) {
      final PhotoViewHolder holder;
      if (convertView == null) {
        holder = new PhotoViewHolder();
        LayoutInflater inflater =
          (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.item_select_photo, null);
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_photo);
        holder.selectedMask = convertView.findViewById(R.id.bg_photo);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_photo);
        RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.thumbnail.setLayoutParams(params);
        RelativeLayout.LayoutParams maskLayoutParams =
          (RelativeLayout.LayoutParams) holder.selectedMask.getLayoutParams();
        maskLayoutParams.width = itemSize;
        maskLayoutParams.height = itemSize;
        holder.selectedMask.setLayoutParams(maskLayoutParams);
        convertView.setTag(holder);
      } else {
        holder = (PhotoViewHolder) convertView.getTag();
      }
      holder.thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Single select returns this one photo at once; otherwise the tap opens the viewer over
          // every path in the current list, starting at the tapped position.
          if (isSingleSelect()) {
            selectedPhotos.add(getPhoto(position).photoPath);
            returnSelectedPhotos();
          } else {
            ArrayList<CharSequence> AllPhotos =
              new ArrayList<CharSequence>();
            for (Photo photo : photos) {
              AllPhotos.add(photo.photoPath);
            }
            openPhotoViewer(AllPhotos, position);
          }
        }
      });
      if (isSingleSelect()) {
        holder.checkBox.setVisibility(View.GONE);
      } else {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // isChecked already reports the new state when this runs. When the limit is reached
            // the check is undone: with maxCount 9 and 9 paths selected, checking a tenth unchecks
            // it and calls onSelectLimitReached without changing the set.
            if (holder.checkBox.isChecked()) {
              if (selectedPhotos.size() >= maxCount) {
                holder.checkBox.setChecked(false);
                onSelectLimitReached();
              } else {
                selectedPhotos.add(getPhoto(position).photoPath);
                holder.selectedMask.setVisibility(View.VISIBLE);
              }
            } else {
              selectedPhotos.remove(getPhoto(position).photoPath);
              holder.selectedMask.setVisibility(View.GONE);
            }
            // Runs after every toggle, a refused one included, so the button text matches the
            // set's size.
            updateConfirmButton(selectedPhotos.size());
          }
        });
        if (selectedPhotos.contains(getPhoto(position).photoPath)) {
          holder.checkBox.setChecked(true);
          holder.selectedMask.setVisibility(View.VISIBLE);
        } else {
          holder.checkBox.setChecked(false);
          holder.selectedMask.setVisibility(View.GONE);
        }
      }
      // Local paths get a file URI before loading; onItemBound is called after each image request.
      ImageLoader.getInstance().displayImage(MultiPhotoView.toImageUri(getPhoto(position).photoPath), holder.thumbnail);
      onItemBound();
      return convertView;
    }
  }

  /**
   * Called when the user checks a photo while maxCount paths are already selected.
   */
  protected abstract void onSelectLimitReached();

  /**
   * Called each time an adapter starts loading an image into a grid cell or into a folder row.
   */
  protected abstract void onItemBound();

  public static final class PhotoViewHolder {
    ImageView thumbnail;
    CheckBox checkBox;
    View selectedMask;
  }

  private final class Photo {
    String photoId;
    String photoPath;
  }

  /**
   * 更新确定按钮
   *
   * @param selectedNum 选中的图片数量
   */
  public final void updateConfirmButton(int selectedNum) {
    // With 3 selected and the action "Send", the text becomes "Send(3)". At zero the button is
    // greyed out, shows the bare action and is disabled.
    if (selectedNum > 0) {
      confirmButton.setBackgroundResource(R.drawable.send_photos_able);
      confirmButton.setText(String.format("%s(%d)", confirmAction,
        selectedNum));
      confirmButton.setTextColor(getResources().getColor(R.color.white));
      confirmButton.setEnabled(true);
    } else {
      confirmButton.setBackgroundResource(R.drawable.send_photos_unable);
      confirmButton.setText(confirmAction);
      confirmButton.setTextColor(getResources().getColor(R.color.text_grey));
      confirmButton.setEnabled(false);
    }
  }

  private static final class CatalogViewHolder {
    ImageView thumbnail;
    TextView catalogName;
    TextView photoCount;
  }

  /**
   * Lists the catalog names copied from catalogPhotos when the adapter is built. Later map changes
   * are not seen, and the order follows HashMap key order.
   */
  final class CatalogAdapter extends BaseAdapter {
    private List<String> catalogNames = new ArrayList<String>();

    public CatalogAdapter() {
      catalogNames.addAll(catalogPhotos.keySet());
    }

    public String getCatalogName(int position) {
      return catalogNames.get(position);
    }

    @Override public int getCount() {
      return catalogNames.size();
    }

    @Override public Object getItem(int position) {
      return getCatalogName(position);
    }

    @Override public long getItemId(int position) {
      return 0;
    }

    @Override public View getView(int position, View convertView,
      ViewGroup parent) {
      CatalogViewHolder holder;
      if (convertView == null) {
        holder = new CatalogViewHolder();
        LayoutInflater mInflater =
          LayoutInflater.from(BaseSelectPhotoActivity.this);
        convertView =
          mInflater.inflate(R.layout.item_photo_catalog, null);
        holder.thumbnail =
          (ImageView) convertView.findViewById(R.id.iv_photo);
        holder.catalogName =
          (TextView) convertView.findViewById(R.id.tv_catalog);
        holder.photoCount =
          (TextView) convertView.findViewById(R.id.tv_number);
        convertView.setTag(holder);
      } else {
        holder = (CatalogViewHolder) convertView.getTag();
      }
      // The count is the size of that catalog's list; its first entry is the newest by _ID, since
      // every list keeps the query's descending order.
      holder.photoCount.setText(getString(
        R.string.catalog_photo_number,
        catalogPhotos.get(getCatalogName(position)).size()));
      List<Photo> photos = catalogPhotos.get(getCatalogName(position));
      if (photos != null && photos.size() > 0) {
        // The folder shows its first photo.
        ImageLoader.getInstance().displayImage(MultiPhotoView.toImageUri(photos.get(0).photoPath), holder.thumbnail);
        onItemBound();
      }
      holder.catalogName.setText(getCatalogName(position));
      return convertView;
    }
  }

  /**
   * Opens MultiPhotoViewerActivity with the paths under "images" and the start index under "item",
   * the keys that activity reads. Nothing happens for a null or empty list, or when the tapped
   * path ends in .gif.
   */
  protected final void openPhotoViewer(List<CharSequence> AllPhotos,
    int position) {
    if (AllPhotos != null
      && AllPhotos.size() != 0
      && !AllPhotos.get(position).toString().endsWith(".gif")) {// gif is not opened in the viewer

      // Built as an ArrayList so that the cast below for putExtra holds.
      List<String> stringList =
        new ArrayList<String>(AllPhotos.size());
      for (CharSequence photo : AllPhotos) {
        stringList.add(photo.toString());
      }
      Intent intent =
        new Intent(this, MultiPhotoViewerActivity.class);
      intent.putExtra("images",
        (ArrayList<String>) stringList);
      intent.putExtra("item", position);
      startActivity(intent);
    }
  }
}
