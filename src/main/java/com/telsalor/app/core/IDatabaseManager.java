package com.telsalor.app.core;

import java.util.List;

/**
 * Interface describing all the operations  implemented by a database manager
 */
public interface IDatabaseManager {

    /**
     * Actions can be looked up by type ID alone, or by type ID together with a value string.
     */
    public abstract GestureAction getAction(int _actionTypeID);

    public abstract void insertAction(GestureAction action);

    public abstract GestureAction getAction(int _actionTypeID, String _valueStr);

    public abstract void insertPattern(GesturePattern pattern);

    public abstract List<GesturePattern> getAllPatterns();



}
