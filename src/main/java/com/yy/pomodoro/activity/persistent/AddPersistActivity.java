/*
 * Shows the list of system habit templates and lets the user add one or open one already added.
 * The templates field is filled from the template model in onResume and replaced whenever a
 * non-empty system template answer arrives, and the adapter reads it by position, so the field and
 * the adapter data are set together each time. onCreate starts the query. Each row's add button
 * opens UserTemplateActivity in mode 0 with a newly created user template, while tapping an added
 * row opens it in mode 1 with the stored user template looked up by the template id.
 */
package com.yy.pomodoro.activity.persistent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.util.log.Logger;
import com.yy.pomodoro.R;
import com.yy.pomodoro.activity.BaseFragmentActivity;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.jsonresult.SysTemplate;
import com.yy.pomodoro.appmodel.listener.ShareTemplateCallbacks.SysTemplateListener;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddPersistActivity extends BaseFragmentActivity implements SysTemplateListener {

	/**
	 * Backing list that getView indexes by position; it is assigned the same list passed to
	 * setData so that row positions match the adapter data.
	 */
	private List<SysTemplate> templates = new ArrayList<SysTemplate>();
	private BaseListAdapter<SysTemplate> templateAdapter = new BaseListAdapter<SysTemplate>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SysTemplate temp = templates.get(position);
			if (temp == null) {
				Logger.e(this, "persist template info is null");
				return null;
			}

			// Rows are recycled, so visibility, text and enabled state are set on every call
			// rather than only when a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(AddPersistActivity.this);
				convertView = inflater.inflate(R.layout.layout_persistence_template, null);
			}

			// 点击按钮查看用户习惯模板
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only added templates have a stored user template to show; taps on rows not
					// yet added do nothing here, because the add button handles them.
					if (!temp.add) {
						return;
					}
					Intent intent = new Intent(AddPersistActivity.this, UserTemplateActivity.class);
					intent.putExtra("userTemplate", (Serializable) AppModel.INSTANCE.getTemplateModel().getUserTemplates().get(temp.id));
					intent.putExtra("ModeType", 1);
					startActivity(intent);
				}
			});
			((TextView) convertView.findViewById(R.id.tv_persist_name)).setText(temp.name);
			((TextView) convertView.findViewById(R.id.tv_user_count))
					.setText(getString(R.string.persist_user_count, String.valueOf(temp.times)));
			Button addButton = (Button) convertView.findViewById(R.id.btn_add);
			final ImageView newSign = (ImageView)convertView.findViewById(R.id.iv_red_circle);
			if (temp.newTemplate) {
				newSign.setVisibility(View.VISIBLE);
			} else {
				newSign.setVisibility(View.GONE);
			}

			// An added template clears its new flag, so the red dot is hidden on later redraws,
			// and its button is disabled and labelled as added.
			if (temp.add) {
				temp.newTemplate = false;
				addButton.setEnabled(false);
				addButton.setText(getString(R.string.added));
			} else {
				addButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddPersistActivity.this, UserTemplateActivity.class);
						intent.putExtra("userTemplate", AppModel.INSTANCE.getTemplateModel().createUserTemplate(temp));
						intent.putExtra("ModeType", 0);
						startActivity(intent);
						
						// Opening an unseen template marks it read and redraws the list, so its
						// red dot disappears.
						if (temp.newTemplate) {
							AppModel.INSTANCE.getTemplateModel().markTemplateRead(temp);
							notifyDataSetChanged();
						}
					}
				});
				addButton.setEnabled(true);
				addButton.setText(getString(R.string.add));
			}
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_persist);
		
		((TitleBar)findViewById(R.id.tb_title)).setLeftButton(R.string.back, 0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((ListView) findViewById(R.id.lv_persist)).setAdapter(templateAdapter);
		
		// The answer arrives through onSysTemplateAck; until then the list shows whatever onResume
		// loaded from the model.
		AppModel.INSTANCE.getTemplateModel().querySysTemplates();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the model on each resume, so changes made while another screen was open are
		// shown on return.
		templates = AppModel.INSTANCE.getTemplateModel().getSysTemplates();
		templateAdapter.setData(templates);
	}

	@Override
	public void onSysTemplateAck(List<SysTemplate> templates) {
		// A list that EmptyCheck reports as empty is ignored, keeping the list already loaded in
		// onResume.
		if (!EmptyCheck.isEmpty(templates)) {
			this.templates = templates;
			templateAdapter.setData(templates);
		}
	}
}
