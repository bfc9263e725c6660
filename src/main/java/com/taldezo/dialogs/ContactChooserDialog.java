/*
 * Lets the user pick a phone number or an email address from the device contacts, with a search
 * box that narrows the list. initContactsList fills the static contacts list from the contacts
 * provider for the requested data type, drops rows that are blank or already present, and sorts
 * the result by name. The constructor builds a DialogView holding a search icon, a text field and
 * a ContactListView. Each text change calls filter, which points the adapter at either the full
 * list or a matching subset. A tap passes the row's data string, the number or address, to the
 * IDialogCallback and closes the dialog.
 */
package com.taldezo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactChooserDialog extends Dialog {

    /**
     * Picks which provider table initContactsList reads and which value becomes each entry's data.
     */
    public enum ContactDataType {
        PHONE_NUMBER, EMAIL;
    }

    /**
     * Static, so every dialog instance shows whatever the last initContactsList call loaded;
     * filterContacts holds the most recent filter result.
     */
    private static ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
    private static ArrayList<ContactInfo> filterContacts = new ArrayList<ContactInfo>();
    private IDialogCallback callback;
    private Context context;
    private ContactListAdapter contactsAdapter;

    private class ContactListAdapter extends BaseAdapter {

        /**
         * Starts empty and is replaced by setData, which stores the given list reference itself,
         * so later changes to that list show up after notifyDataSetChanged.
         */
        private ArrayList<ContactInfo> data = new ArrayList<ContactInfo>();

        public void setData(ArrayList<ContactInfo> contacts) {
            data = contacts;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.dialog_list_row, null);
            }
            convertView.setBackgroundColor(Color.WHITE);
            ImageView contactImage = (ImageView) convertView
                    .findViewById(R.id.imgLeft);
            TextView txtContact = (TextView) convertView
                    .findViewById(R.id.txtFileName);
            // Multi-line is turned on so the name and the data, joined with a newline below,
            // appear as two lines in one row.
            txtContact.setSingleLine(false);
            ContactInfo contact = data.get(position);
            contactImage.setImageResource(R.drawable.contact);
            txtContact.setTypeface(Typeface.DEFAULT);
            txtContact.setText(contact.getName() + "\n" + contact.getData());
            return convertView;
        }

    }

    private class ContactListView extends ListView {

        public ContactListView(Context context) {
            super(context);
            Drawable lineDrawable = getResources().getDrawable(
                    R.drawable.divider);
            setDivider(lineDrawable);
            setDividerHeight(1);
            setDrawingCacheEnabled(true);
            setDrawingCacheQuality(AbsListView.DRAWING_CACHE_QUALITY_HIGH);
            // The adapter field of the dialog is assigned here, while DialogView is being built
            // inside the dialog constructor; filter depends on it being set before any text is
            // typed.
            contactsAdapter = new ContactListAdapter();
            // The list opens showing the full static contacts list with no filter applied.
            contactsAdapter.setData(contacts);
            setAdapter(contactsAdapter);
            contactsAdapter.notifyDataSetChanged();
            setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // getItem reads the adapter's current data, which is the filtered list after
                    // typing, so the position refers to the row the user actually sees.
                    Object objContact = contactsAdapter.getItem(position);
                    if (objContact != null) {
                        ContactInfo contact = (ContactInfo) objContact;
                        String selectedValue = contact.getData();
                        if (callback != null) {
                            callback.onValueSelected(selectedValue);
                        }
                    }
                    ContactChooserDialog.this.dismiss();
                }
            });
        }
    }

    private class DialogView extends RelativeLayout {

        @SuppressWarnings("deprecation")
		public DialogView(Context context) {
            super(context);
            this.setBackgroundColor(Color.rgb(235, 240, 245));
            // Sizes are given in dp and scaled to pixels: at density 2.0 the icon is 84 px square,
            // the search field 68 px tall, its text 32 px and its padding 8 px.
            float fscale = context.getResources().getDisplayMetrics().density;
            int iconWidth = (int) (42 * fscale);
            int txtSearchHeight = (int) (34 * fscale);
            int txtSearchTextSize = (int) (16 * fscale);
            int txtSearchWidth = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;
            int txtSearchPadding = (int) (4 * fscale);
            // searchIcon
            ImageView searchIcon = new ImageView(context);
            // This id is what the search field's RIGHT_OF rule and the list's BELOW rule point at,
            // so it must be set before those rules read getId.
            searchIcon.setId(11);
            searchIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            searchIcon.setBackgroundResource(R.drawable.search);
            searchIcon.setMinimumHeight(iconWidth);
            searchIcon.setMinimumWidth(iconWidth);
            searchIcon.setMaxHeight(iconWidth);
            searchIcon.setMaxWidth(iconWidth);
            RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(
                    iconWidth, iconWidth);
            lpIcon.addRule(ALIGN_PARENT_TOP);
            lpIcon.addRule(ALIGN_PARENT_LEFT);
            addView(searchIcon, lpIcon);
            // End of searchIcon
            // edtSearch
            EditText edtSearch = new EditText(context);
            edtSearch.setSingleLine(true);
            edtSearch.setBackgroundResource(R.drawable.rectborder);
            edtSearch.setTextColor(Color.rgb(178, 178, 178));
            edtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSearchTextSize);
            edtSearch.setGravity(Gravity.CENTER_VERTICAL);
            edtSearch.setPadding(txtSearchPadding * 2, 0, 0, 0);
            RelativeLayout.LayoutParams lpSearch = new RelativeLayout.LayoutParams(
                    txtSearchWidth, txtSearchHeight);
            lpSearch.addRule(ALIGN_PARENT_TOP);
            lpSearch.addRule(RIGHT_OF, searchIcon.getId());
            lpSearch.setMargins(txtSearchPadding, txtSearchPadding,
                    txtSearchPadding, txtSearchPadding);
            edtSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Every single change to the text refilters the whole contacts list from
                    // scratch.
                    ContactChooserDialog.this.filter(String.valueOf(s));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            addView(edtSearch, lpSearch);
            // End of edtSearch
            ContactListView listView = new ContactListView(context);
            RelativeLayout.LayoutParams lpListView = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
                    android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
            lpListView.addRule(ALIGN_PARENT_BOTTOM);
            // The list starts under the icon row, 42 dp high, and stretches to the bottom, so it
            // sits below the search field as well.
            lpListView.addRule(BELOW, searchIcon.getId());
            addView(listView, lpListView);
        }
    }

    /**
     * True when the last load found nothing, letting callers skip opening an empty chooser.
     */
    public static boolean isEmpty() {
        return contacts == null || contacts.size() == 0;
    }

    public static void initContactsList(ContactDataType dataType, Context context) {
        // The list is cleared on each call, so loading emails after phone numbers replaces the
        // entries rather than mixing them.
        contacts.clear();
        if (dataType == ContactDataType.PHONE_NUMBER) {
            // Each phone row holds one number, so a contact with several numbers gives several
            // entries that share the same name.
            Cursor phones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    null, null, null);
            while (phones.moveToNext()) {
                String name = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                ContactInfo contact = new ContactInfo(name, phoneNumber);
                // Blank numbers are skipped, and so are entries that contains reports as already
                // present; that check depends on how ContactInfo defines equality.
                if (phoneNumber == null || "".equals(phoneNumber)
                        || contacts.contains(contact)) {
                    continue;
                }
                contacts.add(contact);
            }
            phones.close();
        } else if (dataType == ContactDataType.EMAIL) {
            // Email mode walks contact rows to get contact ids, then runs one email query per row,
            // so contacts with or without a phone number are reached; duplicates are dropped later.
            Cursor phones = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, null,
                    null, null, null);
            // For each contact row, the id is bound as a selection argument to fetch only that
            // contact's email rows.
            while (phones.moveToNext()) {
                String id = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.Contacts._ID));
                String name = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Cursor emailCur = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                + " = ?", new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String email = emailCur
                            .getString(emailCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    ContactInfo contact = new ContactInfo(name, email);
                    // Only values that contain an '@' are kept; the rest are skipped, as are
                    // entries already in the list.
                    if (email == null || email.indexOf("@") == -1
                            || contacts.contains(contact)) {
                        continue;
                    }
                    contacts.add(new ContactInfo(name, email));
                }
                emailCur.close();
            }
            phones.close();
        }

        // The sort is case-sensitive by character code, so names starting with an uppercase letter
        // come before names starting with a lowercase one.
        Collections.sort(contacts, new Comparator<ContactInfo>() {

            @Override
            public int compare(ContactInfo c1, ContactInfo c2) {
                String name1 = c1.getName();
                String name2 = c2.getName();
                return name1.compareTo(name2);
            }
        });

    }

    public ContactChooserDialog(Context context, IDialogCallback callback) {
        super(context);
        this.callback = callback;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.TOP;
        this.context = context;
        this.setCancelable(true);
        this.setContentView(new DialogView(context));
    }

    /**
     * Rebuilds the visible list from the static contacts list for the given search text and pushes
     * it to the adapter.
     */
    public void filter(String filter) {
        filterContacts = new ArrayList<ContactInfo>();
        // Null or empty text hands the adapter the contacts list itself rather than a copy,
        // restoring the full list.
        if (filter == null || "".equals(filter)) {
            filterContacts = contacts;
        } else {
            for (ContactInfo chat : contacts) {
                String name = chat.getName();
                String data = chat.getData();
                // Matching is a case-insensitive substring test on either field: typing "fi" keeps
                // a contact named "Office", and "01" keeps one whose data is "555 0101".
                if (name.toLowerCase().contains(filter.toLowerCase())
                        || data.toLowerCase().contains(filter.toLowerCase())) {
                    filterContacts.add(chat);
                }
            }
        }
        // The adapter is switched to the new list and notified so the ListView redraws with only
        // the matching rows.
        contactsAdapter.setData(filterContacts);
        contactsAdapter.notifyDataSetChanged();

    }
}
