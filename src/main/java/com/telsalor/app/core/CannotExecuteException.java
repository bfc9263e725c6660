/*
 * A checked exception that carries a separate reason string beside its message, returned by
 * getReason.
 */
package com.telsalor.app.core;

public class CannotExecuteException extends Exception {

    private String reason;

    public CannotExecuteException(String description,String _reason)
    {
        super(description);
        reason = _reason;
    }

    public String getReason()
    {
        return reason;
    }

}
