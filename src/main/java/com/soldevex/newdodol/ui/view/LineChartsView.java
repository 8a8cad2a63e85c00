/*
 * Draws a line chart of an int array: setPoints stores the values and requests a redraw, and draw
 * scales them into the view and paints a stroked path through them with a dot and a value label at
 * each point. The array must hold at least two values with a nonzero spread, because draw divides
 * the width by length minus one and the height by max minus min.
 */
package com.soldevex.newdodol.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.Tool;

public class LineChartsView extends View{
    /**
     * Set only through setPoints; draw reads it directly, so setPoints must be called before the
     * view first draws.
     */
    private int[] data;

    public LineChartsView(Context context) {
        super(context);
    }

    public LineChartsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineChartsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setPoints(int[] data){
        this.data=data;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Shifting the origin by 10% of the width and 15% of the height, with a plot area of 80%
        // by 70% after it, leaves a margin on every side for the labels.
        canvas.translate((float)(getWidth()*0.1), (float)(getHeight()*0.15));

        Paint linePaint=new Paint();
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        linePaint.setStrokeWidth(7);
        linePaint.setAlpha(200);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        Paint indicatorPaint=new Paint();
        indicatorPaint.setColor(Color.GRAY);
        indicatorPaint.setTextSize(Tool.Dp2Px(getContext(),15f));
        indicatorPaint.setAntiAlias(true);

        Paint dotPaint=new Paint();
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        dotPaint.setAntiAlias(true);

        int height = (int) (getHeight()*0.7);
        int width = (int) (getWidth()*0.8);

        // Integer spacing, e.g. width 400 and 5 values give deltaX 100 and x positions 0, 100,
        // 200, 300, 400.
        int deltaX=width/(data.length-1);

        int min=getMin(data);
        int max=getMax(data);
        int difY=max-min;
        int[] ys=new int[data.length];
        int[] xs=new int[data.length];

        for(int i=0;i<data.length;i++){
            ys[i]=(data[i]-min);
            // Scales each offset from the minimum into 0..height, e.g. values {2, 5, 8} with
            // height 300 give difY 6 and y 0, 150, 300.
            ys[i]=(int) (ys[i]*((double)height/difY));
            xs[i]=(i*deltaX);
        }

        Path path=new Path();
        path.moveTo(xs[0],ys[0]);
        canvas.drawText(""+data[0],xs[0]-Tool.Dp2Px(getContext(),5),ys[0]-Tool.Dp2Px(getContext(),5),indicatorPaint);
        canvas.drawCircle(xs[0],ys[0],Tool.Dp2Px(getContext(),3), dotPaint);
        for(int i=1;i<data.length;i++){
            path.lineTo(xs[i],ys[i]);
            canvas.drawText(""+data[i],xs[i]-Tool.Dp2Px(getContext(),5),ys[i]-Tool.Dp2Px(getContext(),5),indicatorPaint);
            canvas.drawCircle(xs[i],ys[i],Tool.Dp2Px(getContext(),3), dotPaint);
        }

        // The path is stroked after the dots and labels, so the line is painted over them.
        canvas.drawPath(path,linePaint);
    }





    /**
     * Seeded with the first element, so the array must not be empty; getMin works the same way.
     */
    private int getMax(int[] data) {
        int k=data[0];
        for(int i:data){
            k=Math.max(k,i);
        }
        return k;
    }

    private int getMin(int[] data) {
        int k=data[0];
        for(int i:data){
            k=Math.min(k,i);
        }
        return k;
    }
}
