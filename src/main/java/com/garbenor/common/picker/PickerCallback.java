/*
 * Marker type for picker callbacks; subtypes declare their own methods.
 */
package com.garbenor.common.picker;

public interface PickerCallback {
	
}
