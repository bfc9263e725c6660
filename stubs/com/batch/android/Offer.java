// Stand-in for the Batch SDK's Offer type.
package com.batch.android;

public class Offer {
}
