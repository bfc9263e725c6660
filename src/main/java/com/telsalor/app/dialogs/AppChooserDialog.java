/*
 * Lists the launchable installed apps in a title-less dialog at the top of the screen and reports
 * the chosen app's package name through an IDialogCallback. The app list is a static field shared
 * by every instance and filled only by initAppsList, so that must run before a dialog is shown;
 * otherwise the dialog shows an empty or stale list. Each row asks the PackageManager for the icon
 * and label when it is drawn. A tap passes the package name on and then closes the dialog.
 */
package com.telsalor.app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppChooserDialog extends Dialog {
	/**
	 * Shared by all instances, emptied and refilled on each initAppsList call, and kept sorted by
	 * label.
	 */
	private static ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
	private AppListAdapter appsAdapter;
	private IDialogCallback callback;
	private AppsListView listView;
	private Context context;

	private class AppListAdapter extends BaseAdapter {
		/**
		 * Taken from the outer context when the adapter is created, so the constructor has to
		 * assign context before it builds the adapter.
		 */
		private PackageManager pm = context.getPackageManager();
		
		public AppListAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int index) {
			return apps.get(index);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			final View rowView;
			if (convertView == null) {
				rowView = LayoutInflater.from(context).inflate(R.layout.dialog_list_row, null);
			}
			else {
				rowView = convertView;
			}

			rowView.setBackgroundColor(Color.WHITE);
			ImageView iconView = (ImageView) rowView.findViewById(R.id.imgLeft);
			TextView txtView = (TextView) rowView.findViewById(R.id.txtFileName);
			// Icon and label are looked up on every bind rather than cached, so recycled rows load
			// them again while scrolling.
			iconView.setImageDrawable(pm.getApplicationIcon(apps.get(index)));
			txtView.setTypeface(Typeface.DEFAULT);
			txtView.setText(pm.getApplicationLabel(apps.get(index)));
			txtView.setTextColor(Color.BLACK);
			return rowView;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

	}
	
	public static void initAppsList(final Context context) {
		apps.clear();
		
		PackageManager pm = context.getPackageManager();
		// GET_META_DATA only adds metadata to each entry; the launch-intent check below is what
		// decides whether an app is listed.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		
    // Only apps that can be launched are listed
    for (ApplicationInfo packageInfo : packages) {
	    Intent launchIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);
			if (launchIntent != null) {
				apps.add(packageInfo);
			}
    }
    
    Collections.sort(apps, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo first, ApplicationInfo second) {
				PackageManager pm = context.getPackageManager();
				// Labels may be styled text, so they are compared as strings; the comparison is
				// case-sensitive, so labels starting with lowercase sort after those starting with
				// uppercase.
				return pm.getApplicationLabel(first).toString().compareTo(pm.getApplicationLabel(second).toString());
			}
    });
	}

	private class AppsListView extends ListView {
		public AppsListView(Context context) {
			super(context);

			setDivider(getResources().getDrawable(R.drawable.divider));
			setDividerHeight(1);
			setDrawingCacheEnabled(true);
			setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int i, long k) {
					ApplicationInfo app = (ApplicationInfo) appsAdapter.getItem(i);
					// With no callback, or a null entry, the dialog still closes, just without
					// reporting anything.
					if (app != null && callback != null) {
						callback.onValueSelected(app.packageName);
					}
					AppChooserDialog.this.dismiss();
				}
			});
		}
	}
	
	public AppChooserDialog(Context context, IDialogCallback callback) {
		super(context);
		this.callback = callback; 
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Only gravity is set here, so this dialog sits at the very top of the screen with no
		// vertical offset.
		getWindow().getAttributes().gravity = Gravity.TOP;
		this.context = context;
		setCancelable(true);
		listView = new AppsListView(context);
		setContentView(listView);
		appsAdapter = new AppListAdapter(context);
		listView.setAdapter(appsAdapter);
		appsAdapter.notifyDataSetChanged();
	}

}
