/*
 * Lets the user pick a phone number or email address from the device contacts and returns the
 * chosen value through an IDialogCallback. A text box narrows the list as the user types.
 * initContactsList fills a static list shared by all instances, and it must run before the dialog
 * is built because the list view binds to that list at construction. The dialog content is a
 * DialogView holding a search icon, a filter field and a ContactListView; typing calls filter,
 * which swaps the adapter's data for a matching subset or back to the full list.
 */
package com.telsalor.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class ContactChooserDialog extends Dialog {
	public enum ContactDataType {
		PHONE_NUMBER,
		EMAIL;
	}
	
	/**
	 * The full list, rebuilt by initContactsList; filterContacts holds the last filter result,
	 * which is the very same object as contacts when the filter text is empty.
	 */
	private static ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
	private static ArrayList<ContactInfo> filterContacts = new ArrayList<ContactInfo>();
	private ContactListAdapter contactsAdapter;
	private IDialogCallback callback;
	private Context context;

	private class ContactListAdapter extends BaseAdapter {
		/**
		 * Replaced wholesale by setData; the adapter keeps the reference it is given, so later
		 * changes to that list show after notifyDataSetChanged.
		 */
		private ArrayList<ContactInfo> data = new ArrayList<ContactInfo>();

		public void setData(ArrayList<ContactInfo> newData) {
			data = newData;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int index) {
			return data.get(index);
		}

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
			// Multi-line so the name sits on the first line and the number or address on the
			// second.
			txtView.setSingleLine(false);
			final ContactInfo ci = data.get(index);
			iconView.setImageResource(R.mipmap.contact);
			txtView.setTypeface(Typeface.DEFAULT);
			txtView.setText(ci.getName() + "\n" +  ci.getData());
			return rowView;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}
		
	}
	
	/**
	 * Lets a caller check whether the last initContactsList call found anything before opening the
	 * dialog.
	 */
	public static boolean isEmpty() {
		return contacts == null || contacts.size() == 0;
	}
	
	public static void initContactsList(ContactDataType dataType, final Context context) {
		// Clears before loading, so each call replaces the previous entries rather than adding to
		// them, even when switching between phone and email.
		contacts.clear();
		
		if (dataType == ContactDataType.PHONE_NUMBER) {
			Cursor phones = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, null, null, null); 
			while (phones.moveToNext()) 
			{ 
			  String name = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME)); 
			  String phoneNumber = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER)); 
			  ContactInfo ci = new ContactInfo(name, phoneNumber);
			  // Equality covers both name and number, so the same number under two names is listed
			  // twice, while an identical name and number pair from two rows appears once.
			  if (phoneNumber != null && !"".equals(phoneNumber) && !contacts.contains(ci)) {
			  	contacts.add(ci);
			  }
			} 
			phones.close(); 		
		}
		else if (dataType == ContactDataType.EMAIL) {
			// Emails are reached through the contacts table, so every contact is visited once,
			// with or without a phone number; the contains check keeps repeated addresses out.
			Cursor contact = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);        

      /*** Get Contact list ***/
      while (contact.moveToNext()) {
        String id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
        String name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
        // One email query per contact, selecting the rows whose CONTACT_ID equals this contact's
        // _ID.
        Cursor ce = context.getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null, 
        																							CommonDataKinds.Email.CONTACT_ID  + " = ?", 
        																							new String[]{id}, null); 
        while (ce.moveToNext()) { 
        	String email = ce.getString(ce.getColumnIndex(CommonDataKinds.Email.DATA)); 
        	ContactInfo ci = new ContactInfo(name, email);
        	// An address is listed only if it contains an at sign.
        	if (email != null && email.indexOf("@") != -1 && !contacts.contains(ci)) {
        		contacts.add(new ContactInfo(name, email));
        	}
        }									 
   
				ce.close(); 
      }								 
      
      contact.close();
		}
		
    // Sorted by name with String.compareTo, so the order is case-sensitive and uppercase initials
    // come before lowercase ones.
    Collections.sort(contacts, new Comparator<ContactInfo>() {
			@Override
			public int compare(ContactInfo o1, ContactInfo o2) {
				return o1.getName().compareTo(o2.getName());
			}
    });
	}
	
	private class ContactListView extends ListView {
		public ContactListView(Context context) {
			super(context);
			setDivider(getResources().getDrawable(R.drawable.divider));
			setDividerHeight(1);
			setDrawingCacheEnabled(true);
			setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
			
			// This is the only place contactsAdapter is assigned, so filter works only after the
			// list view has been built, which the dialog constructor does.
			contactsAdapter = new ContactListAdapter();
			contactsAdapter.setData(contacts);
			setAdapter(contactsAdapter);
			contactsAdapter.notifyDataSetChanged();
			
			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int i, long k) {
					// The index refers to the adapter's current data, so after filtering it picks
					// from the filtered subset, not the full list.
					ContactInfo ci = (ContactInfo) contactsAdapter.getItem(i);
					if (ci != null) {
						String data = ci.getData();
						if (callback != null) {
							callback.onValueSelected(data);
						}
					}
					ContactChooserDialog.this.dismiss();
				}
			});
		}
	}
	
	public void filter(String text) {
    // A fresh list is made on each call, so the previous result is not changed while the adapter
    // may still be showing it.
    filterContacts = new ArrayList<ContactInfo>();
    
    if (text == null || "".equals(text)) {
    	filterContacts = contacts;
    }
    else {
	    for (ContactInfo ci : contacts) {
	    	String name = ci.getName();
	    	String data = ci.getData();
	    	// Case-insensitive substring match on either field; for example, typing SMI keeps an
	    	// entry whose name contains smith.
	    	if (name.toLowerCase().contains(text.toLowerCase()) || data.toLowerCase().contains(text.toLowerCase())) {
	    		filterContacts.add(ci);
	    	}
	    }
    }

    contactsAdapter.setData(filterContacts);
    contactsAdapter.notifyDataSetChanged();
	}
	
	public ContactChooserDialog(Context context, IDialogCallback callback) {
		super(context);
		this.callback = callback;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().gravity = Gravity.TOP;
		this.context = context;
		setCancelable(true);
		// requestFeature above must come before this, because window features cannot be requested
		// once content is set.
		setContentView(new DialogView(context));
	}
	
	private class DialogView extends RelativeLayout {
	  public DialogView(Context context) {
	    super(context);
	    setBackgroundColor(Color.rgb(235, 240, 245));

	    // Sizes are given in dp and converted to pixels; at density 2.0 the icon is 84 px square,
	    // the filter field 68 px tall, the font 32 px and the frame 8 px.
	    float scale = context.getResources().getDisplayMetrics().density;
	    int dimIconPx = (int) (42 * scale);
	    int dimFilterPx = (int) (34 * scale);
	    int dimFontPx = (int) (16 * scale);
	    int dimRoundingFrame = (int) (4 * scale);
	    
	    ImageView ivFilter = new ImageView(context);
	    // RelativeLayout rules refer to siblings by id, so the icon needs one for the filter
	    // field's RIGHT_OF rule and the list's BELOW rule.
	    ivFilter.setId(11);
	    ivFilter.setScaleType(ScaleType.CENTER_INSIDE); 
	    ivFilter.setBackgroundResource(R.mipmap.search);
	    ivFilter.setMinimumHeight(dimIconPx);
	    ivFilter.setMinimumWidth(dimIconPx);
	    ivFilter.setMaxHeight(dimIconPx);
	    ivFilter.setMaxWidth(dimIconPx);
	    
      LayoutParams dfPl = new LayoutParams(dimIconPx, dimIconPx);
      dfPl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      dfPl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    addView(ivFilter, dfPl);
	    
	    EditText etFilter = new EditText(context);
	    etFilter.setSingleLine(true);
	    etFilter.setBackgroundResource(R.drawable.rectborder);
	    etFilter.setTextColor(Color.rgb(178, 178, 178));
	    // The size is in raw pixels scaled only by density, so the user's font scale setting does
	    // not change it.
	    etFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimFontPx);
	    etFilter.setGravity(Gravity.CENTER_VERTICAL);
	    // Left padding of two frame widths keeps the text clear of the rounded border.
	    etFilter.setPadding(dimRoundingFrame * 2, 0, 0, 0);
	    
	    LayoutParams etFl = new LayoutParams(LayoutParams.FILL_PARENT, dimFilterPx);
	    etFl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    etFl.addRule(RelativeLayout.RIGHT_OF, ivFilter.getId());
	    etFl.setMargins(dimRoundingFrame, dimRoundingFrame, dimRoundingFrame, dimRoundingFrame);
	    etFilter.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        	// Runs on every edit, filtering the whole contact list again on each keystroke.
        	filter(String.valueOf(s));
        }
	    });
	    
	    addView(etFilter, etFl);
	    
	    ContactListView listView = new ContactListView(context);
	    LayoutParams fl = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    // Anchored both below the icon and to the bottom, so the list takes all the remaining
	    // height.
	    fl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    fl.addRule(RelativeLayout.BELOW, ivFilter.getId());
	    addView(listView, fl);
	  }
	}

	public static class ContactInfo {
		private String name;
		private String data;

		public ContactInfo(String name, String data) {
			this.name = name;
			this.data = data;
		}

		public String getName() {
			return name;
		}

		public String getData() {
			return data;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ContactInfo))
				return false;
			ContactInfo other = (ContactInfo) o;
			// Objects.equals lets null names or values compare equal to each other instead of
			// throwing.
			return Objects.equals(name, other.name) && Objects.equals(data, other.data);
		}

		@Override
		public int hashCode() {
			// Hashes the same two fields that equality uses, so equal entries get equal hash
			// codes.
			return Objects.hash(name, data);
		}
	}
}
