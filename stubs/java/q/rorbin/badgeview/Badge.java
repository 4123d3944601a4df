// Stand-in for the badge view library's q.rorbin.badgeview.Badge.
package q.rorbin.badgeview;

import android.view.View;

/** A count shown on a target view. */
public interface Badge {
    /** Told when a person takes the badge off its target (here: taps it). */
    interface OnDragStateChangedListener {
        int STATE_SUCCEED = 5;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }

    Badge bindTarget(View target);

    /** Shows the number; 0 or less hides the badge. */
    Badge a(int number);

    /** Whether the badge text casts a shadow. */
    Badge a(boolean showShadow);

    Badge a(float textSize, boolean isSp);

    Badge b(float padding, boolean isDp);

    /** Gravity of the badge on its target. */
    Badge b(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDp);

    Badge a(OnDragStateChangedListener listener);
}
