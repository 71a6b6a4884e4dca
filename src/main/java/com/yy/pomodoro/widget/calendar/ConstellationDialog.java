/*
 * Shows one constellation's details in a frameless dialog and lets the user switch to another
 * constellation. The layout holds two panels, a detail panel and a selection panel with a wheel of
 * names, and the code switches between them by visibility. Turning the wheel records the chosen
 * name, asks the calendar model for that constellation's data with ackListener, and stores the
 * name as the current constellation. ackListener binds a reply only when its name matches the
 * latest choice, then passes it on to the Builder's listener. The Builder creates the dialog and
 * supplies the constellation shown first, which onCreateView needs to be non-null.
 */
package com.yy.pomodoro.widget.calendar;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.widget.dialog.BaseDialog;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.callback.CalendarListener;
import com.yy.pomodoro.appmodel.domain.Constellation;
import com.yy.pomodoro.widget.SettingItemView;
import com.yy.pomodoro.widget.wheel.WheelChangeListener;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.WheelViewAdapter;

public class ConstellationDialog extends BaseDialog {
  View mainView;
  SettingItemView constellationSetting;
  View selectView;
  WheelView wheelView;
  private Button backButton;
  private ImageView constellationImage, selectButton, exitButton;
  private TextView nameText, timeText, pairText, luckColorText, luckNumText, descriptionText;
  private ConstellationStarView starTotal, starLove, starMoney, starWork, starHealth;
  String selectedName;

  private Constellation constellation;

  /**
   * Replies are matched on name so that a late reply is dropped: if the user turns from one sign
   * to another before the first fetch answers, selectedName already holds the second name and the
   * first reply fails the check.
   */
  CalendarListener.ConstellationListener ackListener = new CalendarListener.ConstellationListener() {
    @Override
    public void onConstellationAck(Constellation constellation) {
      // Two names match when both are null or both are non-null and equal, which keeps equals from
      // being called on a null name.
      boolean eq = constellation.name != null && ConstellationDialog.this.selectedName != null ?
              constellation.name.equals(ConstellationDialog.this.selectedName) : (constellation.name == null && ConstellationDialog.this.selectedName == null);
      if (eq) {
        bindConstellation(constellation);
        // The cast holds because Builder.create stores the builder itself in params; the listener
        // is read here at reply time, so one set on the builder after create still receives
        // replies.
        if (((Builder) params).listener != null) {
          ((Builder) params).listener.onConstellationAck(constellation);
        }
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View baseView = inflater.inflate(R.layout.layout_constellation_dialog, container, false);

    mainView = baseView.findViewById(R.id.ll_constellation);
    exitButton = (ImageView) mainView.findViewById(R.id.btn_exit);
    constellationImage = (ImageView) mainView.findViewById(R.id.iv_constellation);
    nameText = (TextView) mainView.findViewById(R.id.tv_constellation_name);
    timeText = (TextView) mainView.findViewById(R.id.tv_constellation_time);
    pairText = (TextView) mainView.findViewById(R.id.tv_pair);
    starTotal = (ConstellationStarView) mainView.findViewById(R.id.cs_total);
    starLove = (ConstellationStarView) mainView.findViewById(R.id.cs_love);
    starMoney = (ConstellationStarView) mainView.findViewById(R.id.cs_money);
    starWork = (ConstellationStarView) mainView.findViewById(R.id.cs_work);
    starHealth = (ConstellationStarView) mainView.findViewById(R.id.cs_health);
    luckNumText = (TextView) mainView.findViewById(R.id.tv_luck_num);
    luckColorText = (TextView) mainView.findViewById(R.id.tv_luck_color);
    descriptionText = (TextView) mainView.findViewById(R.id.tv_description);

    selectButton = (ImageView) mainView.findViewById(R.id.iv_constellation_select);
    selectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The select icon swaps the detail panel for the selection panel; both stay inflated, and
        // only their visibility changes.
        ConstellationDialog.this.mainView.setVisibility(View.GONE);
        ConstellationDialog.this.selectView.setVisibility(View.VISIBLE);
      }
    });

    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is closed through the app's task dialog controller rather than by dismissing
        // this instance directly.
        AppModel.INSTANCE.getTaskDialogController().dismissDialog();
      }
    });

    // bindConstellation touches only detail-panel views, so it can run before the selection
    // panel's views are looked up.
    bindConstellation(constellation);

    final String[] constellationNames = getResources().getStringArray(R.array.constellation);

    selectView = baseView.findViewById(R.id.ll_constellation_select);
    constellationSetting = (SettingItemView) selectView.findViewById(R.id.siv_constellation);
    backButton = (Button) selectView.findViewById(R.id.btn_back);
    wheelView = (WheelView) selectView.findViewById(R.id.wv_constellation);

    // selectedName starts as the shown constellation's name, so a reply for that same
    // constellation still passes the name check in ackListener.
    selectedName = new String(constellation.name);

    constellationSetting.setValue(constellation.name);
    constellationSetting.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the setting row opens or closes the wheel under it.
        if (wheelView.getVisibility() == View.VISIBLE) {
          wheelView.setVisibility(View.GONE);
        }
        else {
          wheelView.setVisibility(View.VISIBLE);
        }
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
        // Collapsing the wheel on the way back means the selection panel opens with the wheel
        // closed next time.
        wheelView.setVisibility(View.GONE);
      }
    });

    wheelView.setViewAdapter(new WheelViewAdapter() {
      @Override
      public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
      }

      @Override
      public View getItem(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled TextView already has its size, colour and gravity, so these are set only when
        // a new one is created; the size of 35 is in raw pixels and does not scale with density.
        if (convertView == null) {
          view = new TextView(parent.getContext());
          view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
          view.setTextColor(Color.parseColor("#8b8b8b"));
          view.setGravity(Gravity.CENTER);
        }
        else {
          view = (TextView) convertView;
        }
        view.setText(constellationNames[position]);
        return view;
      }

      @Override
      public int getItemsCount() {
        // The count is fixed at twelve while getItem indexes constellationNames, so the string
        // array must hold at least twelve names.
        return 12;
      }

      // Observers are not kept because the list of names never changes while the dialog is open.
      @Override
      public void registerDataSetObserver(DataSetObserver observer) {

      }

      @Override
      public void unregisterDataSetObserver(DataSetObserver observer) {

      }
    });

    wheelView.addChangingListener(new WheelChangeListener() {
      @Override
      public void onChanged(WheelView wv, int oldPos, int newPos) {
        // The bounds check keeps a wheel position outside the names array from causing a fetch or
        // changing the stored constellation.
        if (newPos >= 0 && newPos < constellationNames.length) {
          selectedName = constellationNames[newPos];
          constellationSetting.setValue(constellationNames[newPos]);
          // 请求新的星座数据
          AppModel.INSTANCE.getCalendarModel().fetchConstellation(constellationNames[newPos], ackListener);

          // 设置当前选择星座
          AppModel.INSTANCE.getCalendarModel().setConstellation(constellationNames[newPos]);
        }
      }
    });

    return baseView;
  }

  /**
   * A null constellation is ignored and the previous data stays on screen; otherwise the field is
   * replaced, so it always holds the last constellation bound.
   */
  private void bindConstellation(Constellation constellation) {
    if (constellation != null) {
      this.constellation = constellation;
      nameText.setText(constellation.name);
      starTotal.setScore(constellation.total);
      starLove.setScore(constellation.love);
      starMoney.setScore(constellation.money);
      starWork.setScore(constellation.work);
      starHealth.setScore(constellation.health);
      // Appending an empty string turns the number into text; passing the int straight to setText
      // would make Android treat it as a string resource id.
      luckNumText.setText(constellation.number + "");
      luckColorText.setText(constellation.color);
      pairText.setText(constellation.friend);
      timeText.setText(constellation.getTime());
      constellationImage.setImageResource(constellation.getResId());
      descriptionText.setText(constellation.summary);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, R.style.CommonDialog);
  }

  /**
   * Builder serves as the dialog's params and carries the first constellation and the reply
   * listener; its size is the screen width less 80 and the screen height less 358.
   */
  public static final class Builder extends BaseDialog.DialogParams {
    private Constellation constellation;
    private CalendarListener.ConstellationListener listener;

    public Builder() {
      setWidth(ScreenUtils.getScreenWidth(AppModel.INSTANCE.getContext()) - 80);
      setHeight(ScreenUtils.getScreenHeight(AppModel.INSTANCE.getContext()) - 358);
    }

    /**
     * The constellation is copied into the dialog here, so setConstellation has no effect on a
     * dialog that has already been created.
     */
    public final ConstellationDialog create() {
      ConstellationDialog dialog = new ConstellationDialog();
      dialog.constellation = constellation;
      dialog.params = this;
      return dialog;
    }

    public final void setConstellation(Constellation constellation) {
      this.constellation = constellation;
    }

    public final void setListener(CalendarListener.ConstellationListener listener) {
      this.listener = listener;
    }
  }
}
