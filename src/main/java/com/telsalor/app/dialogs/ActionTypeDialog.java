/*
 * Shows a title-less dialog near the top of the screen that lists every GestureActionType
 * reporting itself supported on the device, each row with its icon and localized name. The
 * constructor collects the types first, then builds the list view and adapter, which both read the
 * dialog's fields. A tap hands the chosen type back to the owning TypeValueView, unless the type
 * lacks its permission, in which case a permission request is made instead. The dialog closes in
 * both cases.
 */
package com.telsalor.app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.telsalor.app.R;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.ui.newgestureactivity.TypeValueView;
import com.telsalor.app.utils.UiUtils;

import java.util.ArrayList;

	public class ActionTypeDialog extends Dialog {
		private ArrayList<GestureActionType> types = new ArrayList<>();
		private TypeListView listView;
		private TypeListAdapter typesAdapter;
		private TypeValueView parentView;
		private Activity context;

		/**
		 * Rows are read straight from the outer types list, so the adapter shows whatever the
		 * constructor collected; the constructor argument is not kept.
		 */
		private class TypeListAdapter extends BaseAdapter {
			
			public TypeListAdapter(Context context) {
			}

			@Override
			public int getCount() {
				return types.size();
			}

			@Override
			public Object getItem(int index) {
				return types.get(index);
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				final View rowView;
				
				// Recycled rows are reused, and every attribute below is set again so nothing from
				// the row's previous position carries over.
				if (convertView == null) {
					rowView = LayoutInflater.from(context).inflate(R.layout.dialog_list_row, null);
				} else {
					rowView = convertView;
				}				

				GestureActionType type = types.get(index);
				rowView.setBackgroundColor(Color.WHITE);
				ImageView iconView = (ImageView) rowView.findViewById(R.id.imgLeft);
				TextView txtView = (TextView) rowView.findViewById(R.id.txtFileName);
				
				iconView.setImageResource(types.get(index).getIconResourceId());
				txtView.setTypeface(Typeface.DEFAULT);
				txtView.setTextColor(Color.BLACK);
				txtView.setText(context.getResources().getString(types.get(index).getDisplayNameResourceId()));
				
				return rowView;
			}

			@Override
			public long getItemId(int index) {
				// Item ids are just positions, which is enough because the shown code does not
				// change the types list after the constructor fills it.
				return index;
			}

		}

		private class TypeListView extends ListView {
			public TypeListView(final Activity context) {
				super(context);

				setDivider(getResources().getDrawable(R.drawable.divider));
				setDividerHeight(1);
				setDrawingCacheEnabled(true);
				setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
				
				setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int i, long k) {
						GestureActionType type = types.get(i);
						// Without the permission, only the request is made and parentView is not
						// told of the choice.
						if (!type.hasPermission(context)) {
							type.requestPermission(context);
							ActionTypeDialog.this.dismiss();
						}
						else {
							parentView.onTypeSelected(type);
							ActionTypeDialog.this.dismiss();
						}
					}
				});
			}
		}

		public ActionTypeDialog(final Activity context, final TypeValueView parentView) {
			super(context);
			this.parentView = parentView;
			
			// Window features must be requested before content is set, so this comes ahead of
			// setContentView.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.gravity = Gravity.TOP;
			// Pins the dialog to the top edge, shifted down by the offset UiUtils computes for
			// this activity.
			params.y = UiUtils.popupDialogY(context);
			
			// Types keep their enum order, and unsupported ones are left out entirely.
			for (GestureActionType t : GestureActionType.values()) {
				if (t.isSupported(context)) {
					types.add(t);
				}
			}
			
			// Must be assigned before any row is drawn, since getView inflates rows and reads
			// strings through this field.
			this.context = context;
			setCancelable(true);
			listView = new TypeListView(context);
			setContentView(listView);
      typesAdapter = new TypeListAdapter(context);
      listView.setAdapter(typesAdapter);
      typesAdapter.notifyDataSetChanged();
		}

	}
