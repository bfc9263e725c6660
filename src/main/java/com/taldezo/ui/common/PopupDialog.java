/*
 * A drop-down menu dialog placed at the top of the window, just below the menu bar. It lists these
 * actions: buy premium (only when AppConfig.isFree is true), rate, send feedback and share.
 * ItemsAdapter builds parallel lists of labels and icons. The click listener maps each row back to
 * a fixed action number, shifting by one when the premium row is absent. Every click dismisses the
 * dialog.
 */
package com.taldezo.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.taldezo.app.AppConfig;
import com.taldezo.dialogs.DialogBuilder;
import com.taldezo.utils.Tracker;
import com.taldezo.utils.UiUtils;
import com.telsalor.app.R;

import java.util.ArrayList;

public class PopupDialog extends Dialog {
	
	private Activity context;
	/**
	 * True for the free edition. It must be set before setContentView builds the adapter and click
	 * handler, because both depend on it.
	 */
	private boolean premiumItem;
	private ItemsAdapter appsAdapter;
	
	public PopupDialog(Activity context) {
		super(context);
		premiumItem = AppConfig.isFree(context);
		// requestFeature has to come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
    	lp.gravity = Gravity.TOP;
    	int top = UiUtils.menuBarHeight(context);
    	// With gravity TOP, lp.y is an offset from the top edge, which places the dialog below the
    	// menu bar.
    	lp.y = top;
		
		// getView inflates rows through this field, so it must be assigned before the content view
		// is created.
		this.context = context;
		setCancelable(true);
		setContentView(new DialogActionsView(context));		
	}
	
	private class DialogActionsView extends ListView {
		
		public DialogActionsView(Activity context) {
			super(context);
			
			Drawable lineDrawable = getResources().getDrawable(R.drawable.divider);
			setDivider(lineDrawable);
			setDividerHeight(1);
			
			setDrawingCacheEnabled(true);
		    setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
		    
			appsAdapter = new ItemsAdapter(context);
			setAdapter(appsAdapter);
			appsAdapter.notifyDataSetChanged();
			setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
					
					// Without the premium row, rows 0 to 2 are rate, feedback and share. Shifting
					// by one maps them to action numbers 1 to 3, the same numbers they have when
					// premium is row 0.
					if (!premiumItem) {
						position++;
					}
					if (position == 0) {
						String title = context.getResources().getString(R.string.dlg_premium_title);
						String message = context.getResources().getString(R.string.msg_premium1);
						DialogBuilder.purchasePremiumDialog(context, title, message);
					}
					else if (position == 1) {
						Tracker.trackRateFromMenu(context);
						Intent im = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id="+context.getPackageName()));
						try {
							context.startActivity(im);
						} catch (ActivityNotFoundException e) {
							// No store app handles market: links on this device
							Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
						}
					}
					else if (position == 2) {
						Tracker.tracFeedbackEmail(context);
						String title = context.getResources().getString(R.string.menu_item_feedback);
						// ACTION_SENDTO with a mailto: URI limits the chooser to email apps and
						// fills in the support address.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					                "mailto", AppConfig.SUPPORT_EMAIL, null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "telsaLor feedback");
						context.startActivity(Intent.createChooser(emailIntent, title));
					}
					else if (position == 3) {
						Tracker.trackMenuShare(context);
						String title = context.getResources().getString(R.string.menu_item_share);
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
						context.startActivity(Intent.createChooser(sharingIntent, title));
					}
					
					// Runs after any row, including right after an activity has been started.
					PopupDialog.this.dismiss();
				}
			});
		}
	}
	
	private class ItemsAdapter extends BaseAdapter {

		/**
		 * Parallel to actions: index i of each list describes the same row, so both must be filled
		 * in the same order.
		 */
		private ArrayList<Integer> imageIds = new ArrayList<Integer>();
		private ArrayList<String> actions = new ArrayList<String>();		
		
		public ItemsAdapter(Context context) {
			imageIds.clear();
			actions.clear();
			
			if (premiumItem) {
				actions.add(context.getResources().getString(R.string.menu_item_premium));
			}
			actions.add(context.getResources().getString(R.string.menu_item_rate));
			actions.add(context.getResources().getString(R.string.menu_item_feedback));
			actions.add(context.getResources().getString(R.string.menu_item_share));
			
			if (premiumItem) {
				imageIds.add(R.drawable.menu_dollar);
			}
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
			// Rows are recycled, so the text, icon and background are set again on every call.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.popup_list_row, null);
			}
			convertView.setBackgroundColor(Color.WHITE);
			ImageView actionImage = (ImageView)convertView.findViewById(R.id.imgLeft);
			TextView actionText = (TextView)convertView.findViewById(R.id.txtFileName);
			
			actionText.setText(actions.get(position));
			// The icon is applied as the view's background, not its image source.
			actionImage.setBackgroundResource(imageIds.get(position));			
			return convertView;
		}		
	}

}
