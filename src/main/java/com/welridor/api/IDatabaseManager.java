package com.welridor.api;

import java.util.List;

/**
 * Storage for actions and gesture patterns.
 */
public interface IDatabaseManager {

	/**
	 * get action from database by db row id
	 * @param id db row id
	 * @return action
	 */
	GestureAction getAction(int id);
	
	/**
	 * get action by action type and action value
	 * @param typeID action type id
	 * @param value action value
	 * @return action
	 */
	GestureAction getAction(int typeID, String value);
	
	/**
	 * Insert an action to db
	 * @param action
	 */
	void insertAction(GestureAction action);
	
	/**
	 * get all gesture patterns
	 * @return List of patterns
	 */
	List<GesturePattern> getAllPatterns();
	
	/**
	 * Insert new pattern to db
	 * @param pattern
	 */
	void insertPattern(GesturePattern pattern);
}
