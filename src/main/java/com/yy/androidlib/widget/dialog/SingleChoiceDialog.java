/*
 * Single-choice list dialog built from SingleChoiceParams. It shows an optional title, the items
 * as checkable rows with the params' check mark drawable, and one row checked at the start. A tap
 * passes the position and item to the params' listener, if there is one, and the dialog stays
 * open.
 */
package com.yy.androidlib.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_single_choice, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_menus);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		if(getParams().getTitle() != null) {
			tvTitle.setText(getParams().getTitle());
		}
		
		BaseListAdapter<ChoiceItem> choiceItemAdapter = new BaseListAdapter<ChoiceItem>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only a row that is a CheckedTextView is reused, since the row is cast to one
				// below; any other view is replaced.
				if(!(convertView instanceof CheckedTextView)) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_choice, parent, false);
				} 

				ChoiceItem item = getItem(position);
				
				CheckedTextView textView = (CheckedTextView) convertView;
				textView.setText(item.getText());
				textView.setCheckMarkDrawable(getParams().getCheckMarkDrawable());

				return convertView;
			}};
		choiceItemAdapter.setData(((SingleChoiceParams)params).items);
		// Single choice mode makes the list move the check to the tapped row by itself.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(choiceItemAdapter);
		listView.setOnItemClickListener(this);
		// Checks the row at checkedItem, which is index 0 unless set.
		listView.setItemChecked(((SingleChoiceParams)params).getCheckedItem(), true);

		return view;
	}
	
	public final SingleChoiceParams getParams() {
		return (SingleChoiceParams)params;
	}
	
	/**
	 * Does not dismiss; the check moves to the tapped row and the dialog stays open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		ChoiceItem menuItem = (ChoiceItem)parent.getAdapter().getItem(position);
		if(((SingleChoiceParams)params).listener != null) {
			((SingleChoiceParams)params).listener.onItemChoose(position, menuItem);
		}

    }

	public interface OnItemChooseListener {
        void onItemChoose(int position, ChoiceItem menuItem);
	}
	
	public final static class SingleChoiceParams extends DialogParams {
		
		private List<ChoiceItem> items = new ArrayList<ChoiceItem>();
		private int checkedItem = 0;
		/**
		 * Drawable resource id passed to each row's setCheckMarkDrawable.
		 */
		private int checkMarkDrawable;
        private OnItemChooseListener listener;

        public final int getCheckMarkDrawable() {
			return checkMarkDrawable;
		}

		public final int getCheckedItem() {
			return checkedItem;
		}
	}
	
	public final static class ChoiceItem {
		private String text;

		public final String getText() {
			return text;
		}
	}
}
