/*
 * Wraps DatabaseHelper for the rest of the app. Each method builds a new helper from the stored
 * context, makes one call and closes the helper. Failures are caught, so callers get an empty
 * list, null or false instead of an exception, and writes can fail without notice. insertAction is
 * where action IDs are assigned before an action is stored.
 */
package com.telsalor.app.data;

import android.content.Context;

import com.telsalor.app.core.GestureAction;
import com.telsalor.app.core.GestureActionType;
import com.telsalor.app.core.GesturePattern;
import com.telsalor.app.core.IDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager implements IDatabaseManager 
{
	private Context context;
	
	public DatabaseManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Uses its own short-lived helper, so the ID is read in a separate open and close from the
	 * insert that follows.
	 */
	private int generateActionId(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		
		int newId = dbHelper.getNewActionId();
		
		dbHelper.close();
		
		return newId;
	}
	
	/**
	 * returns a list of all actions
	 */
	public List<GestureAction> getAllActions() {
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);

			List<GestureAction> actions = dbHelper.getAllActions();
			dbHelper.close();

			return actions;
		}
		catch (Exception e)
		{
			// Any failure reads as an empty set of actions, which also makes isAppLocked report
			// false.
			return new ArrayList<GestureAction>();
		}
	}	

	/**
	 * remove pattern and action with specific row id
	 */
	public void removeAction(int rowId) {
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			// Deletes the action first, then its patterns.
			dbHelper.removePatternsAndAction(rowId);
			dbHelper.close();
		}
		catch (Exception e)
		{
			// Nothing to do here
		}
	}
	
	@Override
	public List<GesturePattern> getAllPatterns()
	{
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			List<GesturePattern> toReturn = dbHelper.getAllPatterns();
			// Close errors are caught separately so the list already loaded is still returned.
			try
			{
				dbHelper.close();
			}
			catch(Exception e){} // Do nothing
			return toReturn;
		}
		catch (Exception e)
		{
			return new ArrayList<GesturePattern>();
		}	
	}
	
	@Override
	public void insertPattern(GesturePattern pattern)
	{
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			dbHelper.insertPattern(pattern);
			try
			{
				dbHelper.close();
			}
			catch(Exception e){} // Do nothing
		}
		catch (Exception e)
		{
			// Do nothing
		}	
	}

	@Override
	public GestureAction getAction(int actionId)
	{
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);

			GestureAction actionToReturn = dbHelper.getActionById(actionId);
			
			dbHelper.close();
			
			return actionToReturn;
		}
		catch (Exception e)
		{
			return null;
		}	
	}

	public GestureAction getActionByType(int actionType)
	{
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);

			GestureAction actionToReturn = dbHelper.getActionByType(actionType);
			
			dbHelper.close();
			
			return actionToReturn;
		}
		catch (Exception e)
		{
			return null;
		}	
	}
	
	public boolean hasPattern(GesturePattern pattern)
	{
		boolean retVal = false;
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);

			// A null pattern throws inside the try, and the result ends up false.
			retVal = dbHelper.hasPattern(pattern.getStrPattern());
			dbHelper.close();
		}
		catch (Exception e)
		{
			// Do nothing
		}	
		return retVal;
	}
	
	@Override
	public GestureAction getAction(int actionType, String param)
	{
		GestureAction action = null;
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);

			// Matches on the type and the exact value; the result is null when no row matches or
			// the lookup fails.
			action = dbHelper.getAction(actionType, param);
			dbHelper.close();
		}
		catch (Exception e)
		{
			// Do nothing
		}	
		return action; // Will return null if not exist
	}

	public boolean hasAction(GestureActionType actionType)
	{
		boolean retVal = false;
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			retVal = dbHelper.hasActionType(actionType.getTypeId());
			dbHelper.close();
		}
		catch (Exception e)
		{
			// Do nothing
		}
		return retVal;
	}

	/**
	 * returns a list of all pattern for an action
	 */
	public List<GesturePattern> getPatternsForAction(int actionId)
	{
		try 
		{
			DatabaseHelper dbHelper = new DatabaseHelper(context);

			List<GesturePattern> patterns = dbHelper.getPatternsForAction(actionId);
			try
			{
				dbHelper.close();
			}
			catch(Exception e){} // Do nothing
			return patterns;
		}
		catch (Exception e)
		{
			return new ArrayList<GesturePattern>();
		}	
	}
	
	@Override
	public void insertAction(GestureAction action)
	{
		try 
		{
			// First set the id, then insert
			int actionId = generateActionId(context);
			// Any ID already in the action is overwritten with MAX(ID)+1, for example 6 when the
			// largest stored ID is 5, and the caller's object keeps this ID after the call; a null
			// action throws here and is caught, so nothing is inserted.
			action.setRowID(actionId);
			
			DatabaseHelper dbHelper = new DatabaseHelper(context);

			dbHelper.insertAction(action);
			
			dbHelper.close();
			
		}
		catch (Exception e)
		{
			// Do nothing
		}	
	}

	/**
	 * Scans every action for a LOCK_APP entry whose value equals appName exactly; a matching value
	 * on an action of another type gives false.
	 */
	public boolean isAppLocked(String appName)
	{
		List<GestureAction> actions = getAllActions();
		for(GestureAction action : actions)
		{
			if(action.getTypeID() == GestureActionType.LOCK_APP.getTypeId())
			{
				if(action.getValue().equals(appName))
				{
					return true; // App is in the list
				}
			}
		}
		return false;
	}

}
