// Stand-in for AMap's com.amap.api.maps.MapView: holds an AMap; the map counts as loaded on the first resume.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view showing a map. */
public class MapView extends FrameLayout {
    private final AMap map = new AMap();
    private boolean loaded;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        loaded = false;
    }

    public void onResume() {
        if (!loaded) {
            loaded = true;
            post(map::loaded);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
