// Stand-in for the Batch SDK's FailReason type.
package com.batch.android;

public enum FailReason {
    UNEXPECTED_ERROR
}
