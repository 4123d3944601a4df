package com.rensatro.took.friendcircle;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Takes every touch down, so the detector goes on to report taps to its double-tap listener.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
