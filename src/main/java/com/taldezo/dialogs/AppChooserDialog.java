/*
 * Lets the user pick an installed, launchable app and reports that app's package name through an
 * IDialogCallback. initAppsList fills a static list that all instances share, and it must run
 * before a dialog can show anything. The constructor wires an AppsListView to an AppListAdapter
 * that reads from that shared list. A tap sends the package name of that row to the callback and
 * closes the dialog.
 */
package com.taldezo.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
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
     * Static and filled only by initAppsList, so a dialog built before that call shows an empty
     * list, and one call serves every later dialog until it is called again.
     */
    private static ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    private AppsListView listView;
    private AppListAdapter appsAdapter;
    private IDialogCallback callback;
    private Context context;

    public static void initAppsList(final Context context) {
        // Clearing first means repeated calls replace the list instead of appending duplicates.
        apps.clear();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> list = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : list) {
            // Packages with no launch intent, such as those without a launcher activity, are left
            // out, so only apps that can be started appear.
            Intent intent = pm.getLaunchIntentForPackage(app.packageName);
            if (intent != null) {
                apps.add(app);
            }
        }
        // sort apps by names alphabetically
        Collections.sort(apps, new Comparator<ApplicationInfo>() {

            @Override
            public int compare(ApplicationInfo app1, ApplicationInfo app2) {
                PackageManager pm = context.getPackageManager();
                // The CharSequence label may be styled text, so it is turned into a String.
                String name1 = pm.getApplicationLabel(app1).toString();
                String name2 = pm.getApplicationLabel(app2).toString();
                // String.compareTo orders by character code and is case-sensitive: "Zoo" sorts
                // before "alarm" because 'Z' (90) is below 'a' (97). Both labels are looked up
                // again on every comparison.
                return name1.compareTo(name2);
            }
        });
    }

    public AppChooserDialog(Context context, IDialogCallback callback) {
        super(context);
        this.callback = callback;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.TOP;
        this.context = context;
        this.setCancelable(true);
        this.listView = new AppsListView(context);
        this.setContentView(this.listView);
        this.appsAdapter = new AppListAdapter(context);
        this.listView.setAdapter(this.appsAdapter);
        this.appsAdapter.notifyDataSetChanged();
    }

    private class AppListAdapter extends BaseAdapter {

        private PackageManager pm;

        /**
         * The constructor argument is not used; the PackageManager comes from the dialog's own
         * context field, which the constructor sets before creating this adapter.
         */
        public AppListAdapter(Context context) {
            pm = AppChooserDialog.this.context.getPackageManager();
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int position) {
            return apps.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.dialog_list_row, null);
            }
            convertView.setBackgroundColor(Color.WHITE);
            ImageView appImage = (ImageView) convertView
                    .findViewById(R.id.imgLeft);
            TextView txtAppName = (TextView) convertView
                    .findViewById(R.id.txtFileName);
            // The icon and the label are fetched from the PackageManager each time a row is bound,
            // not cached in the list.
            appImage.setImageDrawable(pm.getApplicationIcon(apps.get(position)));
            txtAppName.setTypeface(Typeface.DEFAULT);
            txtAppName.setText(pm.getApplicationLabel(apps.get(position)));
            txtAppName.setTextColor(Color.BLACK);
            return convertView;
        }

    }

    private class AppsListView extends ListView {

        public AppsListView(Context context) {
            super(context);
            Drawable lineDrawable = getResources().getDrawable(
                    R.drawable.divider);
            setDivider(lineDrawable);
            setDividerHeight(1);
            setDrawingCacheEnabled(true);
            setDrawingCacheQuality(AbsListView.DRAWING_CACHE_QUALITY_HIGH);
            setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // getItem returns the entry from the shared apps list at this position. The
                    // callback receives the package name rather than the label, and the dialog is
                    // dismissed even when there is no callback.
                    ApplicationInfo selectedApp = (ApplicationInfo) appsAdapter.getItem(position);
                    if (selectedApp != null && callback != null) {
                        callback.onValueSelected(selectedApp.packageName);
                    }
                    AppChooserDialog.this.dismiss();
                }
            });
        }
    }
}
