/*
 * Drives a progress bar, a percentage label that slides along it, and an arrow image, all found by
 * fixed ids in an activity or a view. init caches the views' widths, so it must run after layout;
 * until then the cached bar width is 0 and the label stays at the left edge. invalidate sets the
 * bar, writes the percent text, moves the label's left margin in proportion, and nudges the arrow
 * whenever the value does not go down.
 */
package com.soldevex.newdodol.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevex.newdodol.R;

/**
 * 进度控件
 */
public class ProgressWidget {
    /**
     * Widths in pixels, cached by init. They are 0 until init runs.
     */
    int progressBarWidth = 0;
    int indicatorWidth = 0;
    ProgressView progressBar;
    TextView indicator;
    ImageView imgArr;


    public ProgressWidget(Activity activity) {
        progressBar = (ProgressView) activity.findViewById(R.id.progress);
        indicator = (TextView) activity.findViewById(R.id.tvProgressIndicator);
        imgArr = (ImageView) activity.findViewById(R.id.imgArr);

    }

    public ProgressWidget(View view) {
        progressBar = (ProgressView) view.findViewById(R.id.progress);
        indicator = (TextView) view.findViewById(R.id.tvProgressIndicator);
        imgArr = (ImageView) view.findViewById(R.id.imgArr);
    }

    public void setOnSizeChangedListener(ProgressView.OnSizeChangedListener l) {
        progressBar.setOnSizeChangedListener(l);
    }

    public void init() {
        progressBarWidth = progressBar.getWidth();
        indicatorWidth = indicator.getWidth();
    }

    public void invalidate(int progress) {
        // The check runs before setProgress, so an equal or higher value plays the arrow animation
        // and a lower one does not.
        if (progressBar.getProgress() <= progress) {
            playArrAnimation();
        }
        progressBar.setProgress(progress);
        // The margin is the bar width times progress over 100. For example, a 400 px bar at 25
        // gives a 100 px left margin.
        int indicatorMargin = (int) (progressBarWidth * progress / 100f);
        indicator.setText(progress + "%");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        // Only the left margin changes; the other three keep their current values.
        layoutParams.setMargins(indicatorMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

        indicator.setLayoutParams(layoutParams);
    }

    /**
     * The arrow moves 10 px right while fading out. When the fade ends it fades back in while
     * moving from -10 px to 0, using the animators' default durations.
     */
    private void playArrAnimation() {
        ObjectAnimator oaT = ObjectAnimator.ofFloat(imgArr, "translationX", 0, 10);
        oaT.start();
        ObjectAnimator oaA = ObjectAnimator.ofFloat(imgArr, "alpha", 1f, 0f);
        oaA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator oaA = ObjectAnimator.ofFloat(imgArr, "alpha", 0f, 1f);
                oaA.start();
                ObjectAnimator oaT = ObjectAnimator.ofFloat(imgArr, "translationX", -10, 0);
                oaT.start();
            }
        });
        oaA.start();
    }

    public void hideArr() {
        // GONE also removes the arrow's space from the layout.
        imgArr.setVisibility(View.GONE);
    }
}
