/*
 * Drives a progress bar, a percentage label and an arrow image, all found by id in an activity or
 * a view. Call init after layout, because it caches the bar width that invalidate uses to push the
 * label's left margin to the progress point. When the new progress is not lower than the current
 * one, the arrow slides right and fades out, then slides in from the left and fades back.
 */
package com.soldevex.newdodol.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevex.newdodol.R;

public class ProgressWidget {
    ProgressView progressBar;
    TextView indicator;
    ImageView imgArr;
    /**
     * Stays 0 until init runs, so before that invalidate keeps the label at margin 0.
     */
    int progressBarWidth = 0;
    int indicatorWidth = 0;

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

    public void setOnSizeChangedListener(ProgressView.OnSizeChangedListener onSizeChangedListener) {
        progressBar.setOnSizeChangedListener(onSizeChangedListener);
    }

    public void init() {
        progressBarWidth = progressBar.getWidth();
        indicatorWidth = indicator.getWidth();
    }

    public void invalidate(int progress) {
        // An equal value also plays the arrow; only a drop skips it.
        if (progressBar.getProgress() <= progress) {
            playArrAnimation();
        }
        progressBar.setProgress(progress);

        // Shift the indicator so it sits at the current progress position
        int left = (int) (progressBarWidth * progress / 100f);
        indicator.setText(progress + "%");

        // The label's parent must be a LinearLayout or this cast throws.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        params.setMargins(left, params.topMargin, params.rightMargin, params.bottomMargin);
        indicator.setLayoutParams(params);
    }

    /**
     * Both first animators start together with the default duration. When the fade ends, the image
     * jumps to -10 and returns to 0 while it fades in.
     */
    private void playArrAnimation() {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(imgArr, "translationX", 0f, 10f);
        oa1.start();
        ObjectAnimator oa = ObjectAnimator.ofFloat(imgArr, "alpha", 1f, 0f);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(imgArr, "alpha", 0f, 1f);
                oa2.start();
                ObjectAnimator oa3 = ObjectAnimator.ofFloat(imgArr, "translationX", -10f, 0f);
                oa3.start();
            }
        });
        oa.start();
    }

    public void hideArr() {
        imgArr.setVisibility(View.GONE);
    }

}
