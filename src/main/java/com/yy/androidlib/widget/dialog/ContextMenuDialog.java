/*
 * Shows a list of text menu items, with an optional title, from ContextMenuParams. A tap passes
 * the position and item to the params' listener, if there is one, and dismisses while allowing
 * state loss. The window gravity comes from the params and is centered by default.
 */
package com.yy.androidlib.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_context_menu_dialog_fragment, container, false);
		ListView lvMenu = (ListView) view.findViewById(R.id.lv_menus);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		// The title view is hidden when the title is null.
		if(((ContextMenuParams)params).getTitle()!= null) {
			title.setVisibility(View.VISIBLE);
			title.setText(((ContextMenuParams)params).getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		BaseListAdapter<ContextMenuDialog.MenuItem> menuItemAdapter 
		= new BaseListAdapter<ContextMenuDialog.MenuItem>(){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused; a new row is inflated only when none is passed in.
				if(convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_context_menu, parent, false);
				}
				
				MenuItem menuItem = getItem(position);
				
				TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
				textView.setText(menuItem.getText());
				return convertView;
			}
			
		};
		menuItemAdapter.setData(((ContextMenuParams)params).items);
		lvMenu.setAdapter(menuItemAdapter);
		lvMenu.setOnItemClickListener(this);
		final Dialog dialog = getDialog();
        // Gravity is set only when both the dialog and its window exist.
        if(dialog != null && dialog.getWindow() != null) {
			dialog.getWindow().setGravity(((ContextMenuParams)params).gravity);
        }
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter, so it matches the row the user tapped.
		MenuItem menuItem = (MenuItem)parent.getAdapter().getItem(position);
		if(((ContextMenuParams)params).listener != null) {
			((ContextMenuParams)params).listener.onContextMenuDialogItemClick(position, menuItem);
		}
		// Allowing state loss lets a tap dismiss even after the activity state has been saved.
		dismissAllowingStateLoss();
	}
	
	public interface OnContextMenuItemClickListener {
		void onContextMenuDialogItemClick(int position, MenuItem menuItem);
	}
	
	public final static class ContextMenuParams extends DialogParams {
		
		/**
		 * Starts empty, so the menu shows no rows until items are added.
		 */
		private List<MenuItem> items = new ArrayList<ContextMenuDialog.MenuItem>();
		private OnContextMenuItemClickListener listener;
		private int gravity = Gravity.CENTER;
	}

	public final static class MenuItem {
		private String text;

		public final String getText() {
			return text;
		}
	}
}
