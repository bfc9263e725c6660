/*
 * Stores gesture actions, the patterns that trigger them and purchased product names in three
 * SQLite tables, with one method per query or change. ACTIONS rows hold an ID, an integer type, a
 * text value and an image string. PATTERNS rows link a pattern string to an action through that
 * ID, with no key or constraint, so callers such as removePatternsAndAction keep the two tables
 * consistent. Every public method opens the database, runs its statement and closes it again, so
 * no handle is shared between calls. Readers map columns by position, which relies on the column
 * order set in onCreate.
 */
package com.telsalor.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GesturePattern;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "DB_GESTURE_LAUNCHER";
	/**
	 * onUpgrade acts only when the stored version is below 21, so a version bump from 21 upward
	 * leaves all three tables untouched.
	 */
	private static final int DB_VERSION = 21;
	
	private static final String TABLE_ACTIONS = "ACTIONS";
	private static final String TABLE_PATTERNS = "PATTERNS";
	private static final String TABLE_BILLING = "BILLING";

	private static final String COLUMN_ACTION_ID = "ID";
	private static final String COLUMN_ACTION_TYPE = "TYPE";
	private static final String COLUMN_ACTION_VALUE = "VALUE";
	private static final String COLUMN_ACTION_IMAGE = "IMAGE";
	
	private static final String COLUMN_PATTERN_ACTION_ID = "ACTION_ID";
	private static final String COLUMN_PATTERN_PATTERN = "PATTERN";
	
	private static final String COLUMN_PRODUCT_NAME = "PRODUCT_NAME";
	
	public DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The readers below use this column order (ID, TYPE, VALUE, IMAGE) as indexes 0 to 3, so
		// reordering it would shift every getInt and getString call.
		String createActionsTable = "CREATE TABLE " + TABLE_ACTIONS + " (" + COLUMN_ACTION_ID + " INTEGER PRIMARY KEY, " + COLUMN_ACTION_TYPE + " INTEGER , " + COLUMN_ACTION_VALUE + " TEXT , " + COLUMN_ACTION_IMAGE + " TEXT" + ")";
		db.execSQL(createActionsTable);
	
		// Neither column has a key or a uniqueness rule: one action may have many patterns, and
		// the same pattern string may be stored more than once.
		String createPatternsTable = "CREATE TABLE " + TABLE_PATTERNS + " (" + COLUMN_PATTERN_ACTION_ID + " INTEGER , " + COLUMN_PATTERN_PATTERN + " TEXT" + ")";
		db.execSQL(createPatternsTable);
		
		// Holds one product name per row; the table itself does not reject duplicates, so
		// purchaseProduct checks for an existing row first.
		String createBillingTable = "CREATE TABLE " + TABLE_BILLING + " (" + COLUMN_PRODUCT_NAME + " TEXT" + ")";
		db.execSQL(createBillingTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrading from any version below 21 drops and recreates ACTIONS and PATTERNS, so all
		// stored actions and patterns are lost, while BILLING is kept as it is.
		if(oldVersion < 21){
			String dropActionsTable = "DROP TABLE IF EXISTS " + TABLE_ACTIONS;
			db.execSQL(dropActionsTable);
			
			String dropPatternsTable = "DROP TABLE IF EXISTS " + TABLE_PATTERNS;
			db.execSQL(dropPatternsTable);
			
			//Create tables
			String createActionsTable = "CREATE TABLE " + TABLE_ACTIONS + " (" + COLUMN_ACTION_ID + " INTEGER PRIMARY KEY, " + COLUMN_ACTION_TYPE + " INTEGER , " + COLUMN_ACTION_VALUE + " TEXT , " + COLUMN_ACTION_IMAGE + " TEXT" + ")";
			// This definition matches the one in onCreate; if the two differ, upgraded installs
			// and fresh installs end up with different schemas.
			db.execSQL(createActionsTable);
		
			String createPatternsTable = "CREATE TABLE " + TABLE_PATTERNS + " (" + COLUMN_PATTERN_ACTION_ID + " INTEGER , " + COLUMN_PATTERN_PATTERN + " TEXT" + ")";
			db.execSQL(createPatternsTable);
		}
	}

	/*
	 * Return true if product purchased is already in billing table
	 */
	public boolean productPurchased(String strProductId)
	{
		String selectQuery = "SELECT * FROM " + TABLE_BILLING + " WHERE " + COLUMN_PRODUCT_NAME + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();

		// The id is bound as a parameter, and String.valueOf turns a null id into the text "null",
		// which is then matched literally.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(strProductId) });
		boolean toReturn = false;
		
		// Only the existence of a first row matters, so duplicate rows still give true.
		if (cursor.moveToFirst())
		{
			toReturn = true; // Product purchased already recorded in DB
		}
		cursor.close();
		db.close();
		return toReturn;
	}
	
	/*
	 * Purchase a product, add product to billing
	 */
	public void purchaseProduct(String strProductId)
	{
		// BILLING has no unique constraint, and this lookup is what keeps a product from being
		// inserted twice.
		if(productPurchased(strProductId)) // If purchase already went through once, do not overwrite
		{
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_PRODUCT_NAME, strProductId);
		db.insert(TABLE_BILLING, null, values);
		db.close();
	}

	/*
	 * Remove a product from billing
	 */
	public void removeProduct(String strProductId)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// Deletes every row with that name, including any duplicates.
		db.delete(TABLE_BILLING, COLUMN_PRODUCT_NAME + "=?", new String[]
		{
			strProductId
		});

		db.close();
	}

	/*
	 * Get all gesture actions
	 */
	public List<GestureAction> getAllActions()
	{
		List<GestureAction> actionList = new ArrayList<GestureAction>();
		// Rows come sorted by type, then by value within a type; for example, type 1 rows with
		// values "a" and "b" come before any type 2 row.
		String selectQuery = "SELECT * FROM " + TABLE_ACTIONS + " ORDER BY " + COLUMN_ACTION_TYPE + " ASC, " + COLUMN_ACTION_VALUE + " ASC";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				// These positional reads assume SELECT * returns the columns in the order created
				// in onCreate.
				int actionId = cursor.getInt(0);
				int actionType = cursor.getInt(1);
				String actionValue = cursor.getString(2);
				String imageIDString = cursor.getString(3);
				GestureAction action = new GestureAction(actionId, actionType, actionValue, imageIDString);
				actionList.add(action);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return actionList;
	}

	
	/**
	 * returns true if pattern exist in db
	 */	
	public boolean hasPattern(String patternStr)
	{
		String selectQuery = "SELECT * FROM " + TABLE_PATTERNS + " WHERE " + COLUMN_PATTERN_PATTERN + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(patternStr) });
		boolean toReturn = false;
		
		if (cursor.moveToFirst())
		{
			toReturn = true; // Pattern exists
		}
		cursor.close();
		db.close();
		return toReturn;
	}
	
	/**
	 * returns action from type and value
	 */
	public GestureAction getAction(int type, String value)
	{
		GestureAction action = null;
		// The int type is concatenated into the SQL and the string value is bound, so only the
		// value goes through parameter escaping; if several rows match, the first row returned is
		// used.
		String selectQuery = "SELECT * FROM " + TABLE_ACTIONS + " WHERE " + COLUMN_ACTION_TYPE + " = " + type + " AND " + COLUMN_ACTION_VALUE + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(value) });
		if(cursor.moveToFirst())
		{
			int actionId = cursor.getInt(0);
			int actionType = cursor.getInt(1);
			String actionValue = cursor.getString(2);
			String imageIDString = cursor.getString(3);
			
			action	= new GestureAction(actionId, actionType, actionValue, imageIDString);
		}
		cursor.close();
		db.close();
		return action;
	}
	
	/*
	 * returns true if a specific action type exists in db
	 */
	public boolean hasActionType(int actionType)
	{
		// Any row with this type gives true.
		String selectQuery = "SELECT * FROM " + TABLE_ACTIONS + " WHERE " + COLUMN_ACTION_TYPE + " = " + actionType;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);
		boolean toReturn = false;
		
		if (cursor.moveToFirst())
		{
			toReturn = true; // Action type exists
		}
		cursor.close();
		db.close();
		return toReturn;
	}
	
	/*
	 * get action for type
	 */
	public GestureAction getActionByType(int actionType)
	{
		// If several actions share the type, only the first row returned is mapped; the result is
		// null when no row matches.
		String selectQuery = "SELECT * FROM " + TABLE_ACTIONS + " WHERE " + COLUMN_ACTION_TYPE + " = " + actionType;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);
		GestureAction action = null;

		if (cursor.moveToFirst())
		{
			int actionId = cursor.getInt(0);
			actionType = cursor.getInt(1);
			String actionValue = cursor.getString(2);
			String imageIDString = cursor.getString(3);

			action = new GestureAction(actionId, actionType, actionValue, imageIDString);
		}
		cursor.close();
		db.close();
		return action;
	}
	
	/*
	 * returns action for action_id
	 */
	public GestureAction getActionById(int actionId)
	{
		// ID is the primary key, so at most one row matches; the result is null when none does.
		String selectQuery = "SELECT * FROM " + TABLE_ACTIONS + " WHERE " + COLUMN_ACTION_ID + " = " + actionId;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);
		GestureAction action = null;

		if (cursor.moveToFirst())
		{
			actionId = cursor.getInt(0);
			int actionType = cursor.getInt(1);
			String actionValue = cursor.getString(2);
			String imageIDString = cursor.getString(3);

			action = new GestureAction(actionId, actionType, actionValue, imageIDString);
		}
		cursor.close();
		db.close();
		return action;
	}

	/**
	 * return action for associated pattern, if no action matches, null is returned
	 */
	public GestureAction getActionByPattern(String patternStr)
	{
		// If a pattern string is stored for several actions, the first row returned decides which
		// action is used.
		String selectQuery = "SELECT * FROM " + TABLE_PATTERNS + " WHERE " + COLUMN_PATTERN_PATTERN + " = ?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(patternStr) });
		GestureAction action = null;

		if (cursor.moveToFirst())
		{
			int actionId = cursor.getInt(0); // Get the id attached to pattern
			// If the action row was deleted while this pattern row remains, the lookup yields
			// null.
			action = getActionById(actionId);
		}
		cursor.close();
		db.close();
		return action;
	}
	
	/**
	 * Insert a specific action. 
	 */
	public void insertAction(GestureAction action)
	{
		// A null action fails with IllegalArgumentException before the database is opened.
		if (action == null)
		{
			throw new IllegalArgumentException("Cannot instert NULL action to DB");
		}

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// SQLite does not generate this ID; it is taken from the action, so the caller must set a
		// free one first, which DatabaseManager does through getNewActionId.
		values.put(COLUMN_ACTION_ID, action.getRowID()); 
		values.put(COLUMN_ACTION_TYPE, action.getTypeID());
		values.put(COLUMN_ACTION_VALUE, action.getValue());
		values.put(COLUMN_ACTION_IMAGE, action.getGestureImageStr());

		db.insert(TABLE_ACTIONS, null, values);
		db.close();

	}

	/**
	 * Delete a action with associated patterns from the DB
	 */
	public void removePatternsAndAction(int actionRowId)
	{
		// The action row is removed first, then its patterns; each step opens and closes the
		// database on its own, so no transaction spans both.
		deleteAction(actionRowId);
		deletePatternsForAction(actionRowId);
	}
	
	/**
	 * Delete a action from the DB
	 */
	private void deleteAction(int actionRowId)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(
				TABLE_ACTIONS, 
				COLUMN_ACTION_ID + "=?", 
				new String[] 
				{ 
					String.valueOf(actionRowId) 
				});

		db.close();

	}
	
	// ########################### PATTERNS ###########################
	
	/*
	 * Get all patterns
	 */
	public List<GesturePattern> getAllPatterns()
	{
		List<GesturePattern> patternList = new ArrayList<GesturePattern>();
		// Rows are returned in table order, with no sorting.
		String selectQuery = "SELECT  * FROM " + TABLE_PATTERNS;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst())
		{
			do
			{
				int actionId = cursor.getInt(0);
				String patternStr = cursor.getString(1);
				GesturePattern gesPattern = new GesturePattern();
				gesPattern.setActionRowID(actionId);
				gesPattern.setStrPattern(patternStr);
				
				patternList.add(gesPattern);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return patternList;
	}
	
	/*
	 * Insert a pattern
	 */
	public void insertPattern(GesturePattern gestPattern)
	{
		if (gestPattern == null)
		{
			throw new IllegalArgumentException("Cannot insert NULL pattern to DB");
		}
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The action ID is stored as given, with no check that it exists in ACTIONS.
		values.put(COLUMN_PATTERN_ACTION_ID, gestPattern.getActionRowID());
		values.put(COLUMN_PATTERN_PATTERN, gestPattern.getStrPattern());

		db.insert(TABLE_PATTERNS, null, values);
		db.close();
	}
	
	
	/*
	 * Get all patterns for an action
	 */
	public List<GesturePattern> getPatternsForAction(int actionRowID)
	{
		List<GesturePattern> patternList = new ArrayList<GesturePattern>();
		SQLiteDatabase db = this.getReadableDatabase();

		// Only the two PATTERNS columns are selected, in the order they are read below at indexes
		// 0 and 1.
		Cursor c = db.query(TABLE_PATTERNS, new String[]
		{
			COLUMN_PATTERN_ACTION_ID,
			COLUMN_PATTERN_PATTERN
		}, COLUMN_PATTERN_ACTION_ID + "=?", new String[]
		{ 
			String.valueOf(actionRowID) 
		}, null, null, null, null);

		if (c != null && c.moveToFirst())
		{
			do
			{
				int actionId = c.getInt(0);
				String patternStr = c.getString(1);
				GesturePattern gesPattern = new GesturePattern();
				gesPattern.setActionRowID(actionId);
				gesPattern.setStrPattern(patternStr);

				patternList.add(gesPattern);
			}
			while (c.moveToNext());
		}
		c.close();
		db.close();

		return patternList;
	}

	/**
	 * Delete all patterns for its associated action
	 */
	public void deletePatternsForAction(int actionRowId)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes every pattern row pointing at this ID and leaves other actions' patterns in
		// place.
		db.delete(TABLE_PATTERNS, COLUMN_PATTERN_ACTION_ID + "=?", new String[]
		{ 
			String.valueOf(actionRowId) 
		});

		db.close();

	}
	
	// ########################### IDs ###########################

	/*
	 * Get a new valid Id in actions list
	 */
	public int getNewActionId()
	{
		SQLiteDatabase db = this.getReadableDatabase();

		// MAX over ACTIONS gives one aggregate row; for example, IDs 1, 2 and 5 give 5, so the new
		// ID is 6. Gaps left by deletes are not reused, but deleting the highest ID lets that ID
		// be handed out again.
		Cursor c = db.query(TABLE_ACTIONS, new String[]
		{ 
			"MAX(" + COLUMN_ACTION_ID + ")" 
		}, null, null, null, null, null);

		int maxId = 0;
		if (c != null && c.moveToFirst())
		{
			maxId = c.getInt(0);
		}
		c.close();
		db.close();

		return maxId + 1;
	}
	
}
