/*
 * Shows a list of gesture action types for the user to pick one, opened from a TypeValueView. The
 * constructor collects every GestureActionType whose isSupported check passes. It then builds the
 * list view and adapter over that list. The adapter marks types that are locked in the free
 * version with a separate background. A tap either hands the chosen type back to the parent view
 * or, for a locked type, opens a premium purchase dialog. In both cases the dialog then closes.
 */
package com.taldezo.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldezo.app.AppConfig;
import com.taldezo.ui.newgestureactivity.TypeValueView;
import com.taldezo.utils.UiUtils;
import com.beldario.api.GestureActionType;
import com.telsalor.app.R;

import java.util.ArrayList;

public class ActionTypeDialog extends Dialog {

    private Activity context;
    private TypeListView listView;
    private TypeListAdapter typesAdapter;
    private ArrayList<GestureActionType> types = new ArrayList<GestureActionType>();
    private TypeValueView parentView;
    /**
     * Starts as true and is replaced in the constructor by AppConfig.isFree; getView and the click
     * listener both read it to decide whether a type is locked.
     */
    private boolean isFreeVersion = true;

    public ActionTypeDialog(Activity context, TypeValueView parentView) {
        super(context);
        this.parentView = parentView;
        // Android requires window features to be requested before any content is added, so this
        // call has to come before setContentView below.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The attributes object is edited in place: gravity TOP with y set to the popupDialogY
        // value puts the dialog that many pixels down from the top of the screen.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        int top = UiUtils.popupDialogY(context);
        lp.y = top;
        this.isFreeVersion = AppConfig.isFree(context);
        // The list keeps the declaration order of values() minus unsupported types, and a list
        // row's position is its index here; getView and onItemClick both rely on that mapping.
        for (GestureActionType type : GestureActionType.values()) {
            if (type.isSupported(context)) {
                types.add(type);
            }
        }
        this.context = context;
        this.setCancelable(true);
        this.listView = new TypeListView(context);
        this.setContentView(this.listView);
        this.typesAdapter = new TypeListAdapter(context);
        this.listView.setAdapter(this.typesAdapter);
        this.typesAdapter.notifyDataSetChanged();
    }

    private class TypeListAdapter extends BaseAdapter {

        public TypeListAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return types.size();
        }

        public Object getItem(int position) {
            return types.get(position);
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
            GestureActionType type = types.get(position);
            // Locked types stay in the list and can still be tapped; only the row background tells
            // them apart until the click listener blocks them.
            if (isFreeVersion && !type.availableInFreeVersion()) {
                convertView.setBackgroundColor(UiUtils.TYPE_ITEM_LOCKED_BG_COLOR);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            ImageView typeImage = (ImageView) convertView.findViewById(R.id.imgLeft);
            TextView typeName = (TextView) convertView.findViewById(R.id.txtFileName);
            // The icon and the display name both come from resource ids held by the type, resolved
            // against the activity's resources.
            typeImage.setImageResource(types.get(position).getIconResourceId());
            typeName.setTypeface(Typeface.DEFAULT);
            typeName.setTextColor(Color.BLACK);
			String typeDisplayName = context.getResources().getString(types.get(position).getDisplayNameResourceId());
            typeName.setText(typeDisplayName);
            return convertView;
        }

    }

    private class TypeListView extends ListView {

        public TypeListView(final Activity context) {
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
                    // The position indexes the same types list the adapter draws, so the tapped
                    // row and the chosen type always agree.
                    GestureActionType type = types.get(position);
                    // A locked type never reaches parentView: the premium dialog is opened on the
                    // activity instead, and the chooser is dismissed on both branches.
                    if (isFreeVersion && !type.availableInFreeVersion()) {
                        String title = context.getResources().getString(R.string.dlg_premium_title);
                        String msg = context.getResources().getString(R.string.msg_premium3);
                        DialogBuilder.purchasePremiumDialog(context, title, msg);
                        ActionTypeDialog.this.dismiss();
                    } else {
                        parentView.onTypeSelected(type);
                        ActionTypeDialog.this.dismiss();
                    }
                }
            });
        }
    }

}
