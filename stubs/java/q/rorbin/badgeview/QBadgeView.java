// Stand-in for the badge view library's q.rorbin.badgeview.QBadgeView: a red count label laid over its target.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Badge drawn as a small label in a frame shared with the target view. */
public class QBadgeView extends TextView implements Badge {
    private int gravity = Gravity.END | Gravity.TOP;
    private int offsetX, offsetY;
    private View target;
    private OnDragStateChangedListener dragListener;

    public QBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFE84E40);
        bg.setCornerRadius(dp(10));
        setBackground(bg);
        setVisibility(GONE);
        // Tapping takes the place of the library's drag to dismiss: it hides the badge and reports
        // STATE_SUCCEED at once, with no start or dragging states before it.
        setOnClickListener(v -> {
            setVisibility(GONE);
            if (dragListener != null) {
                dragListener.onDragStateChanged(OnDragStateChangedListener.STATE_SUCCEED, this, target);
            }
        });
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View targetView) {
        target = targetView;
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams lp = targetView.getLayoutParams();
            parent.removeView(targetView);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            parent.addView(frame, index, lp);
        } else if (targetView instanceof ViewGroup) {
            ((ViewGroup) targetView).addView(this);
        }
        applyPlacement();
        return this;
    }

    /** Puts gravity and offsets into whatever layout params the container gave the badge. */
    private void applyPlacement() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
        } else if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = gravity;
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(offsetX, offsetY, offsetX, offsetY);
        }
        if (lp != null) {
            setLayoutParams(lp);
        }
    }

    @Override
    public Badge a(int number) {
        setText(number > 99 ? "99+" : String.valueOf(number));
        // Any number of 0 or less hides the badge in this stub, while the library hides it only on
        // 0 and shows a plain dot for a negative number.
        setVisibility(number > 0 ? VISIBLE : GONE);
        return this;
    }

    @Override
    public Badge a(boolean showShadow) {
        setShadowLayer(showShadow ? 2 : 0, 1, 1, 0x55000000);
        return this;
    }

    @Override
    public Badge a(float textSize, boolean isSp) {
        setTextSize(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }

    @Override
    public Badge b(float padding, boolean isDp) {
        int p = (int) (isDp ? dp(padding) : padding);
        setPadding(p, 0, p, 0);
        return this;
    }

    @Override
    public Badge b(int gravity) {
        this.gravity = gravity;
        applyPlacement();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDp) {
        this.offsetX = (int) (isDp ? dp(offsetX) : offsetX);
        this.offsetY = (int) (isDp ? dp(offsetY) : offsetY);
        applyPlacement();
        return this;
    }

    @Override
    public Badge a(OnDragStateChangedListener listener) {
        dragListener = listener;
        return this;
    }
}
