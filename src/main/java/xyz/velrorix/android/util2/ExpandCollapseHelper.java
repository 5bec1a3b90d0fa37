/*
 * Animates a collapsible view open and closed while rotating an arrow view to match. toggle reads
 * the view's visibility to choose a direction, and rotateArrow picks its rotation from that same
 * visibility. expand or collapse then runs a height animation built by animateHeight, which writes
 * each animated value into the view's layout params. Expanding makes the view visible first and
 * grows it from 0 to the fixed target height; collapsing shrinks it from its current height and
 * hides it only when the animation ends.
 */
package xyz.velrorix.android.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class ExpandCollapseHelper {

    private View headerView;
    private View arrowView;
    private RotateAnimation arrowAnimation;

    /**
     * Height in pixels the view reaches when expanded; the view's own measured height is not used.
     */
    private int targetHeight;

    public static ExpandCollapseHelper create(Context context, View headerView,
                                              View arrowView, int targetHeight) {
        return new ExpandCollapseHelper(context, headerView, arrowView, targetHeight);
    }

    private ExpandCollapseHelper(Context context, View headerView, View arrowView, int targetHeight) {
        this.headerView = headerView;
        this.arrowView = arrowView;
        this.targetHeight = targetHeight;
    }

    public void toggle() {
        // Must run before expand or collapse, because expand sets the view VISIBLE and rotateArrow
        // would then rotate the wrong way.
        rotateArrow();

        final View view = this.headerView;

        int status = view.getVisibility();
        if(status == View.VISIBLE) {
            collapse(view);
        } else {
            expand(view);
        }
    }

    private void rotateArrow() {
        if(headerView.getVisibility() == View.VISIBLE) {
            arrowAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            arrowAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        arrowAnimation.setDuration(500);
        arrowAnimation.setInterpolator(new LinearInterpolator());
        arrowAnimation.setRepeatMode(Animation.REVERSE);
        // Keeps the arrow at its end angle after the animation instead of snapping back to its
        // layout angle.
        arrowAnimation.setFillAfter(true);

        arrowView.startAnimation(arrowAnimation);
    }

    private void expand(View v) {
        v.setVisibility(View.VISIBLE);
        final int targetHeight = this.targetHeight;
        ValueAnimator va = animateHeight(v, 0, targetHeight);

        va.start();
    }

    private void collapse(final View v) {
        // Collapse starts from the view's current on-screen height rather than from targetHeight.
        int finalHeight = v.getHeight();
        ValueAnimator va = animateHeight(v, finalHeight, 0);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }
        });
        va.start();
    }

    private ValueAnimator animateHeight(View v, int from, int to) {
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        final View target = v;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = animatedValue;
                target.setLayoutParams(layoutParams);
            }
        });
        return va;
    }

}
