/*
 * Shows every stored gesture action as a row in a scrolling list and lets the user pick and delete
 * rows. The inner adapter loads the actions from DatabaseManager into the outer acions field, and
 * the adapter and this list both read and replace that one shared list. A tap records selectedItem
 * and paints the row grey, and getView repaints each recycled row from selectedItem so the
 * highlight follows scrolling. removeItem deletes from the database by row ID and then from the
 * in-memory list, while refresh reloads the whole list.
 */
package com.taldezo.ui.gesturemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welridor.api.GestureAction;
import com.taldezo.data.DatabaseManager;
import com.taldezo.utils.UiUtils;
import com.beldario.api.GestureActionType;
import com.telsalor.app.R;

import java.util.List;

public class GesturesList extends ListView
{
	/**
	 * Shared with ActionsListAdapter, which fills it in its constructor and reads it for every
	 * count, item and row.
	 */
	private List<GestureAction> acions;
	/**
	 * Adapter position of the highlighted row, or -1 when none is selected.
	 */
	private int selectedItem = -1;
	private Context context;
	private ActionsListAdapter adapter;
	
	public GesturesList(Context context)
	{
		super(context);		
		this.context = context;		
		// Must run before setAdapter and before any count is asked for, because the adapter
		// constructor is what loads acions.
		adapter = new ActionsListAdapter(context);

		final Drawable div = getResources().getDrawable(R.drawable.divider);
	    div.setAlpha(100);			
		setBackgroundResource(R.drawable.roundedborder);
		setDivider(div);		
		// One density-independent pixel in device pixels: at density 2.0 the divider is 2 px high,
		// and since the cast truncates, density 0.75 gives 0.
		int dh = (int)(1.0f *  context.getResources().getDisplayMetrics().density);
		setDividerHeight(dh);
		setSelector(context.getResources().getDrawable(R.drawable.gestureslistselector));
		setCacheColorHint(0);
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
		
		setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{	
				// Only visible rows exist as children, so child indices run from 0 to last minus
				// first visible position; each is cleared before the tapped row is highlighted.
				if (selectedItem != -1)
				{
					for (int i = 0; i <= getLastVisiblePosition()-getFirstVisiblePosition(); i++)
					{
						View row = GesturesList.this.getChildAt(i);		
						if (row != null)
						{row.setBackgroundColor(Color.TRANSPARENT);}
					}						
				}
				// Stored so that getView gives the same grey to this position when its row is
				// rebuilt or recycled.
				selectedItem = position;
				view.setBackgroundColor(Color.rgb(218, 218, 218));
				view.postInvalidate();
			}
		});
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public int size()
	{
		return adapter == null ? 0 : adapter.getCount();
	}
	
	
	public int getSelectedIndex()
	{
		return this.selectedItem;
	}	
	
	public void refresh()
	{
		DatabaseManager db = new DatabaseManager(context);
		// Replaces the shared list; the adapter reads the outer field on each call, so notifying
		// it is enough to show the new rows. selectedItem is left as it was.
		acions = db.getAllActions();
		adapter.notifyDataSetChanged();		
	}
	
	private void setSelectedIndex(int index)
	{
		selectedItem = index;
	}
	
	public void removeItem(int index)
	{
		// Visible highlights are cleared and the selection reset first, since removing a row
		// shifts the positions after it.
		for (int i = 0; i <= this.getLastVisiblePosition()-this.getFirstVisiblePosition(); i++)
		{
			View row = GesturesList.this.getChildAt(i);
			if (row != null)
			{row.setBackgroundColor(Color.TRANSPARENT);}
		}		
		
		setSelectedIndex(-1);
		// index is a list position, while the database is keyed by the action's own row ID, which
		// is read here before the entry is dropped.
		GestureAction gesture = ((GestureAction)adapter.getActions().get(index));		
		int idIndex = gesture.getRowID();
		DatabaseManager db = new DatabaseManager(context);
		db.removeAction(idIndex);
		// Drops the same position from the shared list so the shown rows match the database
		// without a reload.
		adapter.getActions().remove(index);
		adapter.notifyDataSetChanged();	
	}
	
	
	
    /**
     * Narrows the return type to ActionsListAdapter so callers get the concrete adapter without a
     * cast.
     */
    @Override
	public ActionsListAdapter getAdapter()
	{
		return adapter;
	}

    /**
     * Turns a stored action value into the second line of a row; types not matched below return
     * the value unchanged.
     */
    private String getDisplayValue(GestureActionType actType, String actionValue)
    {
    	String result = actionValue;    
    	if (actType == GestureActionType.OPEN_FILE)
    	{
    		// Keeps the text after the last slash: "/sdcard/Music/song.mp3" becomes "song.mp3";
    		// with no slash lastIndexOf gives -1 and the whole value is kept.
    		result = actionValue.substring(actionValue.lastIndexOf('/') + 1);
    	}
    	else if (actType == GestureActionType.OPEN_APP || actType == GestureActionType.LOCK_APP)
    	{  		
    		// The value is a package name; if the lookup throws, for example for a package that is
    		// not installed, the package name itself is shown.
    		try {	            
		        PackageManager packageManager = context.getPackageManager();		        
		        ApplicationInfo appInfo= packageManager.getApplicationInfo(actionValue, 0);
		        String name = packageManager.getApplicationLabel(appInfo).toString();
		        result = name;
    		}
    		catch (Exception e){};            	        
    	}
    	else if (actType == GestureActionType.NEW_SMS_TO || actType == GestureActionType.PHONE_CALL || actType == GestureActionType.WHATSAPP_CHAT)
    	{
    		// With no matching contact the name is empty, so the result begins with a space
    		// followed by the number.
    		String contacName = this.getDisplayNameByNumber(actionValue);
    		result = contacName + " " + actionValue;
    	}
    	else if (actType == GestureActionType.LOCK_SCREEN)
    	{
    		// Masks the value with one star per character: "1234" shows as "****".
    		String stars = "";
    		for (int i = 0; i < actionValue.length(); i++)
    		{
    			stars += "*";
    		}
    		result = stars;
    	}    	
    	return result;
    }
    
    /**
     * Returns the display name of the first contact whose phone number matches, or an empty string
     * when the cursor is null or has no rows.
     */
    private String getDisplayNameByNumber(String number) 
    {
    	Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		String name = "";
		try 
		{
			if (c != null)
			{
				int indexName = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				if (c.moveToNext())
				{
					name = c.getString(indexName);						    
				}
			}
		} 
			
		finally 
		{
			// Closed in finally so the cursor is released even if reading the column throws.
			if (c != null)
			{
				c.close();
			}
		}
		return name;
    }
    
   
    
    /**
     * Adapter over the outer acions list; it holds no list of its own.
     */
    public class ActionsListAdapter extends BaseAdapter
 	{	
	    public ActionsListAdapter(Context context)
		{
			DatabaseManager db = new DatabaseManager(context);
			acions = db.getAllActions();
		}
	    
	    
	    private List<GestureAction> getActions()
	    {
	    	return GesturesList.this.acions;	    	
	    }
	    
	    
		@Override
		public int getCount()
		{
			return GesturesList.this.acions.size();
		}
	
	
		@Override
		public Object getItem(int position)
		{
			return GesturesList.this.acions.get(position);
		}
		
		
		@Override
		public long getItemId(int position)
		{
			// The position doubles as the item ID; it is not the database row ID.
			return position;
		}
		
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int actionIndex, View convertView, ViewGroup parent)
		{			
			// Row height, padding and image size come from UiUtils and drive every size below.
			int row_height = UiUtils.actionRowHeight(context);
			int row_padding = UiUtils.actionRowPadding(context);
			int row_img_size = UiUtils.previewImageSize(context);
			
			GestureAction action = acions.get(actionIndex);
			
			GestureActionType actType = GestureActionType.getById(action.getTypeID());
	    	String actionValue;
	    	// NO_ACTION rows show no value text.
	    	if (!GestureActionType.NO_ACTION.equals(actType))
	    	{actionValue = action.getValue();}
	    	else
	    	{actionValue = "";}
	    	actionValue = getDisplayValue(actType, actionValue);

			
	    	// Create the row.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				// Inflated without a parent; the row's layout parameters are set explicitly just
				// below.
				convertView = inflater.inflate(R.layout.actions_list_row, null);
			}
			
			// Highlight the selected row
			if (actionIndex == selectedItem)
			{
				// Set on every call because a recycled view may still carry the highlight of
				// another position.
				convertView.setBackgroundColor(Color.rgb(218, 218, 218));
			}
			else 
			{
				convertView.setBackgroundColor(Color.TRANSPARENT);				
			}
							
			// LAYOUT
			convertView.setPadding(row_padding, row_padding, row_padding, row_padding);
			// LayoutParams here resolves to the list's own child parameter type, with full width
			// and the fixed row height.
			LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, row_height);
			convertView.setLayoutParams(rowLp);
			
			// IMAGE LEFT
			ImageView imgLeft = (ImageView) convertView.findViewById(R.id.imgLeft);
			imgLeft.setPadding(0, 0, 0, 0);
			
			RelativeLayout.LayoutParams imgLeftlp = new RelativeLayout.LayoutParams(row_img_size, row_img_size);
			imgLeftlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgLeft.setLayoutParams(imgLeftlp);
			
			Drawable actIcon = GestureIconsLoader.getGestureIcon(action, context);
			imgLeft.setImageDrawable(actIcon);
			
			// TOP LINE
			int titleSizePx = (int) (row_height * 0.22);
			RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titlelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);			
			// Equal side margins of two paddings plus one image keep the text between the left and
			// right images: padding 8 and image 48 give 64 px.
			titlelp.setMargins(row_padding * 2 + row_img_size, 0, row_padding * 2 + row_img_size, 0);
			TextView txtActionName = (TextView) convertView.findViewById(R.id.txtActionType);
			
			String actionName =  (context.getResources().getString(actType.getDisplayNameResourceId()));
			txtActionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSizePx);
			txtActionName.setLayoutParams(titlelp);
			txtActionName.setPadding(0, 0, 0, 0);
			txtActionName.setText(actionName);
			
			//BOTTOM LINE
			int valueSizePx = (int) (row_height * 0.18);
			RelativeLayout.LayoutParams valuelp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Anchors the value line under the title by the title's view ID.
			valuelp.addRule(RelativeLayout.BELOW, txtActionName.getId());
			valuelp.setMargins(row_padding * 2 + row_img_size, 0, row_padding * 2 + row_img_size, 0);
			TextView txtActionValue = (TextView) convertView.findViewById(R.id.txtActionValue);
			txtActionValue.setPadding(0, 0, 0, 0);
			txtActionValue.setText(actionValue);
			txtActionValue.setTextColor(Color.BLACK);
			txtActionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSizePx);
			txtActionValue.setLayoutParams(valuelp);
		
			// IMAGE RIGHT
			ImageView imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
			imgRight.setPadding(0, 0, 0, 0);
		
			RelativeLayout.LayoutParams imgRightlp = new RelativeLayout.LayoutParams(row_img_size, row_img_size);
			imgRightlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgRight.setLayoutParams(imgRightlp);
		
			// The right image is the gesture drawing scaled to the image size, while the left one
			// shows the action's icon.
			Drawable mothionIcon = GestureIconsLoader.getGestureImage(action, row_img_size, context);
			imgRight.setImageDrawable(mothionIcon);
						
			return convertView;
		}
 	}
}
