// Stand-in for the Batch SDK's CodeErrorInfo type.
package com.batch.android;

public class CodeErrorInfo {
}
