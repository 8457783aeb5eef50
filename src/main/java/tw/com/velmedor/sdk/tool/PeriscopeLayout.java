/*
 * Each addHeart call adds a fixed-size heart image at the bottom, horizontally centred over the
 * target view or at the right edge when there is none. It then animates the heart to the top with
 * a random sideways drift while fading it out, and removes it when the animation ends.
 */
package tw.com.velmedor.sdk.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

import tw.com.velmedor.sdk.R;

/** Floats hearts up from above its target view; each heart fades out and is removed. */
public class PeriscopeLayout extends FrameLayout {
    private static final int HEART_SIZE = 64;
    private final Random random = new Random();
    private View targetView;

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.lorrevo_heart);
        addView(heart, new LayoutParams(HEART_SIZE, HEART_SIZE));
        // Uses the current width, so a heart added before layout starts off-screen at -64.
        float startX = getWidth() - HEART_SIZE;
        if (targetView != null) {
            int[] target = new int[2], self = new int[2];
            targetView.getLocationInWindow(target);
            getLocationInWindow(self);
            // Subtracting the two views' window coordinates gives the target's x inside this
            // layout, which is then offset to centre the heart over it.
            startX = target[0] - self[0] + (targetView.getWidth() - HEART_SIZE) / 2f;
        }
        heart.setX(startX);
        heart.setY(getHeight() - HEART_SIZE);
        // The sideways drift is up to two heart widths either way, here -128 to just under 128
        // pixels.
        heart.animate()
                .translationY(0)
                .translationXBy((random.nextFloat() - 0.5f) * 4 * HEART_SIZE)
                .alpha(0f)
                .setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(heart);
                    }
                });
    }
}
