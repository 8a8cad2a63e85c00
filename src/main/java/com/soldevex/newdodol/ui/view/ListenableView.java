/*
 * A plain View that calls a registered OnDrawListener each time it is measured, after the
 * superclass has set the measured size, so the listener can read that size; the callback fires
 * from onMeasure, not from drawing.
 */
package com.soldevex.newdodol.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ListenableView extends View{

    OnDrawListener onDrawListener;

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public ListenableView(Context context) {
        super(context);
    }

    public ListenableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListenableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnDrawListener {
        void onDraw();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no listener set, measuring proceeds with no callback; onMeasure can run several
        // times per layout pass, so the listener may be called repeatedly.
        if(onDrawListener!=null) {
            onDrawListener.onDraw();

        }
    }
}
