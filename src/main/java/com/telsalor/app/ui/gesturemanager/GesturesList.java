/*
 * Shows every stored gesture action as a selectable list row. The actions are loaded from
 * DatabaseManager into the actions field, which the inner adapter reads for its count, items and
 * row views. The adapter's constructor fills that field once, refresh reloads it, and removeItem
 * deletes one action from both the database and the list, so callers change data through these
 * methods and the adapter only renders it. A click stores the row position in selectedItem and
 * paints that row grey, and getView repaints from selectedItem so recycled rows keep the right
 * highlight. Each row turns an action's raw value into readable text, such as an app label,
 * contact name or masked code.
 */
package com.telsalor.app.ui.gesturemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalor.app.R;
import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.data.DatabaseManager;
import com.telsalor.app.utils.UiUtils;

import java.io.File;
import java.util.List;

public class GesturesList extends ListView {
    /**
     * The adapter keeps no list of its own and reads this field, so reassigning it in refresh
     * changes what the adapter shows once it is notified.
     */
    private List<GestureAction> actions;
    private Context context;
    /**
     * Position of the highlighted row, or -1 for none. It is an adapter position, not a database
     * row id, so it would point at a different action after rows shift.
     */
    private int selectedItem = -1;
    private ActionsListAdapter adapter;

    public GesturesList(Context context) {
        super(context);

        this.context = context;

        adapter = new ActionsListAdapter(context);

        // Alpha 100 out of 255 makes the divider partly transparent. The divider height is 1 dp in
        // pixels, so a density of 3 gives 3 px.
        Drawable drawable = getResources().getDrawable(R.drawable.divider);
        drawable.setAlpha(100);

        setBackgroundResource(R.drawable.roundedborder);
        setDivider(drawable);
        setDividerHeight((int) (1 * context.getResources().getDisplayMetrics().density));
        setSelector(context.getResources().getDrawable(R.drawable.gestureslistselector));
        // A zero cache colour hint is fully transparent, so the list draws no solid colour over
        // its rounded background.
        setCacheColorHint(0);

        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                // Child views exist only for visible rows, indexed 0 up to last minus first
                // visible position, so only those lose the old highlight here. Off-screen rows are
                // repainted from selectedItem in getView when they come back.
                if (selectedItem != -1) {
                    for (int j = 0; j <= getLastVisiblePosition() - getFirstVisiblePosition(); j++) {
                        View view = getChildAt(j);
                        if (view != null) {
                            view.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
                // i is the adapter position, the same value getView compares against to restore
                // the highlight.
                selectedItem = i;
                v.setBackgroundColor(Color.rgb(218, 218, 218));

                v.postInvalidate();
            }
        });

        setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    public int size() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getCount();
    }

    public int getSelectedIndex() {
        return selectedItem;
    }

    /**
     * Opens a new DatabaseManager and replaces the shared list, and notifyDataSetChanged makes the
     * list rebuild its rows from it. selectedItem is left as it was.
     */
    public void refresh() {
        DatabaseManager db = new DatabaseManager(context);
        actions = db.getAllActions();
        adapter.notifyDataSetChanged();
    }

    private void setSelectedIndex(int value) {
        selectedItem = value;
    }

    /**
     * index is an adapter position and must lie within the current list, or get throws. Highlights
     * are cleared and the selection reset first, because positions after index shift down by one.
     */
    public void removeItem(int index) {
        for (int j = 0; j <= getLastVisiblePosition() - getFirstVisiblePosition(); j++) {
            View view = getChildAt(j);
            if (view != null) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        setSelectedIndex(-1);
        GestureAction action = adapter.getActions().get(index);
        int rowID = action.getRowID();
        // For file actions, the stored value may carry a "_mimetype:" suffix, and the part before
        // it is the file name under the app's files directory. For example,
        // "notes.txt_mimetype:text/plain" deletes files/notes.txt.
        if (action.getTypeID() == GestureActionType.OPEN_FILE.getTypeId()) {
            String value = action.getValue();
            if (value.contains("_mimetype:"))
                value = value.substring(0, value.indexOf("_mimetype:"));
            File file = new File(context.getFilesDir() + "/" + value);
            if (file.exists())
                file.delete();
        }
        // The database row goes first, by its row id, then the in-memory entry, by position. If
        // the database call throws, the list entry stays and the views are not refreshed.
        DatabaseManager db = new DatabaseManager(context);
        db.removeAction(rowID);
        adapter.getActions().remove(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Narrows the return type so callers get ActionsListAdapter without a cast.
     */
    @Override
    public ActionsListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Builds the row text according to the action type. Types not matched below return the value
     * unchanged.
     */
    private String getDisplayValue(GestureActionType type, String value) {
        if (type == GestureActionType.OPEN_FILE) {
            if (value.contains("_mimetype:"))
                value = value.substring(0, value.indexOf("_mimetype:"));
        } else if (type == GestureActionType.OPEN_APP || type == GestureActionType.LOCK_APP) {
            // If the package lookup throws, for instance because the app is no longer installed,
            // the raw package name is shown instead.
            try {
                ApplicationInfo applicationInformation = context.getPackageManager().getApplicationInfo(value, 0);
                PackageManager packageManager = context.getPackageManager();
                value = packageManager.getApplicationLabel(applicationInformation).toString();
            } catch (Exception ex) {
            }
        } else if (type == GestureActionType.NEW_SMS_TO || type == GestureActionType.PHONE_CALL || type == GestureActionType.WHATSAPP_CHAT) {
            // A number with no matching contact gives an empty name, so the text then starts with
            // a space followed by the number.
            String contactName = getDisplayNameByNumber(value);
            value = contactName + " " + value;
        } else if (type == GestureActionType.LOCK_SCREEN) {
            // Masks the code with one asterisk per character, so "1234" becomes "****".
            String temp = "";
            for (int j = 0; j < value.length(); j++) {
                temp += "*";
            }
            value = temp;
        }
        return value;
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter URI and takes the display name
     * of the first match. It returns "" when the query gives no cursor or no rows, and the finally
     * block closes the cursor even if reading throws.
     */
    private String getDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "";
        Cursor contactLookup = context.getContentResolver().query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (contactLookup != null && contactLookup.moveToNext()) {
                int indexName = contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                name = contactLookup.getString(indexName);
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }

    /**
     * Non-static inner class, so it reads the outer actions field, selectedItem and
     * getDisplayValue directly.
     */
    public class ActionsListAdapter extends BaseAdapter {
        /**
         * Runs inside GesturesList's constructor before setAdapter, so the list already has data
         * at its first layout.
         */
        public ActionsListAdapter(Context context) {
            DatabaseManager db = new DatabaseManager(context);
            actions = db.getAllActions();
        }

        private List<GestureAction> getActions() {
            return actions;
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int i) {
            return actions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, not the action's database row id.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Every size is a pixel value from UiUtils, read again for each row.
            final int actionRowHeight = UiUtils.actionRowHeight(context);
            final int actionRowPadding = UiUtils.actionRowPadding(context);
            final int previewImageSize = UiUtils.previewImageSize(context);

            GestureAction action = actions.get(i);
            GestureActionType type = GestureActionType.getById(action.getTypeID());

            // NO_ACTION rows show an empty value whatever is stored for them.
            String value = GestureActionType.NO_ACTION.equals(type) ? "" : action.getValue();
            String displayValue = getDisplayValue(type, value);

            // A recycled row keeps the settings of the row it last showed, so every property
            // below, background included, is set again on each call.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.actions_list_row, null);
            }

            if (i == selectedItem) {
                view.setBackgroundColor(Color.rgb(218, 218, 218));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            view.setPadding(actionRowPadding, actionRowPadding, actionRowPadding, actionRowPadding);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, actionRowHeight));

            ImageView imageLeft = view.findViewById(R.id.imgLeft);
            imageLeft.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewImageSize, previewImageSize);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageLeft.setLayoutParams(layoutParams);
            imageLeft.setImageDrawable(GestureIconsLoader.getGestureIcon(action, context));

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Left and right margins equal two paddings plus the image size, which keeps the text
            // clear of both images. For example, padding 10 and image 60 give 80 px on each side.
            layoutParams.setMargins((actionRowPadding * 2) + previewImageSize, 0, (actionRowPadding * 2) + previewImageSize, 0);
            TextView txtType = view.findViewById(R.id.txtActionType);
            String labelType = context.getResources().getString(type.getDisplayNameResourceId());
            // The type text is 22% of the row height and the value below it 18%, so a 100 px row
            // gets 22 px and 18 px text.
            txtType.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (actionRowHeight * (0.22)));
            txtType.setLayoutParams(layoutParams);
            txtType.setPadding(0, 0, 0, 0);
            txtType.setText(labelType);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The value line is placed under the type label through the label's id from the row
            // layout.
            layoutParams.addRule(RelativeLayout.BELOW, txtType.getId());
            layoutParams.setMargins((actionRowPadding * 2) + previewImageSize, 0, (actionRowPadding * 2) + previewImageSize, 0);
            TextView txtValue = view.findViewById(R.id.txtActionValue);
            txtValue.setPadding(0, 0, 0, 0);
            txtValue.setText(displayValue);
            txtValue.setTextColor(Color.BLACK);
            txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (actionRowHeight * (0.18)));
            txtValue.setLayoutParams(layoutParams);

            ImageView imageRight = view.findViewById(R.id.imgRight);
            imageRight.setPadding(0, 0, 0, 0);
            layoutParams = new RelativeLayout.LayoutParams(previewImageSize, previewImageSize);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageRight.setLayoutParams(layoutParams);
            imageRight.setImageDrawable(GestureIconsLoader.getGestureImage(action, previewImageSize, context));

            return view;
        }
    }
}
