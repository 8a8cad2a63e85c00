/*
 * Draws a gray bar across the whole view and a green bar over it that fills progress percent of
 * the width, and redraws whenever the progress is set. It also passes size changes on to one
 * optional listener, so callers can react once the view has been laid out.
 */
package com.soldevex.newdodol.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.soldevex.newdodol.R;

/**
 * A flat bar filled to its progress, 0 to 100.
 */
public class ProgressView extends View {

    private int progress = 0;
    private OnSizeChangedListener onSizeChangedListener;
    private final Paint back = new Paint();
    private final Paint front = new Paint();

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        back.setColor(ContextCompat.getColor(context, R.color.gray));
        front.setColor(ContextCompat.getColor(context, R.color.green));
    }

    public void setProgress(int progress) {
        // A task of 0 days gives Integer.MAX_VALUE.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is optional; without one, a size change goes only through View's own
        // handling.
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), back);
        // Dividing by 100f keeps fractions: a width of 300 at progress 33 fills 99.0 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), front);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged();
    }
}
