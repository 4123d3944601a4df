/*
 * Holds thumbnail size limits and two flags, and toString writes them as a JSON object with the
 * keys maxWidth, maxHeight, scale and inflate.
 */
package com.rensatro.took.model;

import org.json.JSONException;
import org.json.JSONStringer;

public class Thumb {

	public Thumb(int maxWidth, int maxHeight,boolean scale,boolean inflate) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.scale = scale;
		this.inflate = inflate;
	}
	
	private boolean scale;
	private boolean inflate;
	private int maxWidth;
	private int maxHeight;
	
	public static Thumb getSimpleThumb() {
		// Produces {"maxWidth":200,"maxHeight":0,"scale":true,"inflate":true} from toString.
		return new Thumb(200, 0, true, true);
	}
	
	@Override
	public String toString() {
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object().key("maxWidth").value(maxWidth)
			.key("maxHeight").value(maxHeight)
			.key("scale").value(scale)
			.key("inflate").value(inflate)
			.endObject();
		} catch (JSONException e) {
			// The exception is only printed; toString still returns whatever text the stringer
			// holds.
			e.printStackTrace();
		}
		return stringer.toString();
	}
	
}
