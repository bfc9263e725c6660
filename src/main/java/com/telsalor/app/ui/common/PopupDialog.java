/*
 * Shows a title-less dialog pinned to the top of the screen, just below the menu bar, with a list
 * of three actions: rate, feedback and share. The list view creates the adapter and installs a
 * click listener that maps the clicked position to an intent and then dismisses the dialog.
 */
package com.telsalor.app.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalor.app.R;
import com.telsalor.app.app.AppConfig;
import com.telsalor.app.utils.UiUtils;

import java.util.ArrayList;

public class PopupDialog extends Dialog {

	
	private Activity context;
	private ItemsAdapter itemsAdapter;

	public PopupDialog(Activity context) {
		super(context);
		// requestFeature has to come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
        // Moves the window down by the menu bar height, the same height TitleBar uses, so the
        // dialog opens under the bar rather than over it.
        params.y = UiUtils.menuBarHeight(context); 
        
		this.context = context;
		setCancelable(true);
		setContentView(new DialogActionsView(context));		
	}
	
	/**
	 * Builds the list and also assigns the outer itemsAdapter field, so that field is set only
	 * once the content view has been created.
	 */
	private class DialogActionsView extends ListView{
		public DialogActionsView(Activity context) {
			super(context);
			
			setDivider(getResources().getDrawable(R.drawable.divider));
			setDividerHeight(1);
			setDrawingCacheEnabled(true);
			setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
			itemsAdapter = new ItemsAdapter(context);
			setAdapter(itemsAdapter);			
			itemsAdapter.notifyDataSetChanged();			
			setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions follow the order in which ItemsAdapter adds its items; reordering
					// one without the other sends clicks to the wrong action.
					if(position == 0){ // rate app
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
						}
					} else if(position == 1){ // feedback
						String chooserTitle = context.getResources().getString(R.string.menu_item_feedback);
						// Addressed to the support mail from AppConfig with a fixed subject; the
						// chooser lets the user pick a mail app.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AppConfig.SUPPORT_EMAIL, null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "telsaLor feedback");					
						context.startActivity(Intent.createChooser(intent, chooserTitle));
					} else if(position == 2){ // share
						String chooserTitle = context.getResources().getString(R.string.menu_item_share);
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						// Shares the store page of this package as plain text.
						sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                        context.startActivity(Intent.createChooser(sharingIntent, chooserTitle));
					}
					
					// Runs after every click, including any position outside 0 to 2.
					PopupDialog.this.dismiss();					
				}
			});
			
		}
		
	}
	
	private class ItemsAdapter extends BaseAdapter {
		private ArrayList<String> actions = new ArrayList<String>();
		private ArrayList<Integer> imageIds = new ArrayList<Integer>();

		public ItemsAdapter(Context context) {
			// The two lists are parallel: index i of actions and index i of imageIds describe the
			// same row, and the click handler relies on that order.
			imageIds.clear();
			actions.clear();
			actions.add(context.getResources().getString(R.string.menu_item_rate));
			actions.add(context.getResources().getString(R.string.menu_item_feedback));
			actions.add(context.getResources().getString(R.string.menu_item_share));
			imageIds.add(R.drawable.menu_rate);
			imageIds.add(R.drawable.menu_feedback);
			imageIds.add(R.drawable.menu_share);
		}

		@Override
		public int getCount() {
			return actions.size();
		}

		@Override
		public Object getItem(int position) {
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates only when there is no recycled row. A reused row has its text and icon
			// reset below, so stale content never shows.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// Inflated without a parent, so the layout params from the row's root element are
				// not applied.
				view = inflater.inflate(R.layout.popup_list_row, null);
			}
			view.setBackgroundColor(Color.WHITE);
			ImageView iconView = (ImageView) view.findViewById(R.id.imgLeft);
			TextView textView = (TextView) view.findViewById(R.id.txtFileName);
			textView.setText(actions.get(position));
			iconView.setBackgroundResource(imageIds.get(position));
			return view;
		}
	}	

}
