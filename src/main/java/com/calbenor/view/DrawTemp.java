/*
 * Draws a thermometer sized from the full screen's pixel dimensions: a blue gradient tube with a
 * round top and a bulb, a red mercury bulb with white highlights, and a scale of small, half and
 * labelled ticks beside the tube. Every geometry value is recomputed on each onDraw from the
 * display metrics, in twentieths of the width and height. The fields only carry those values
 * within one pass.
 */
package com.calbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;

public class DrawTemp extends View {


    private int color_blue = Color.argb(255,25,25,112);
    private int color_blue1 = Color.argb(250,65,105,225);
    private int color_white = Color.argb(30,250,250,250);
    private int color_white1 = Color.argb(60,250,250,250);
    private int color_orange = Color.argb(250,255,255,0);

    private float wide;
    private float high;

    private float t_wide;
    private float t_high;

    private float r;

    private float x0,y0,x1,y1;

    public DrawTemp(Context context) {
        super(context);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //获取屏幕宽度和高度
        DisplayMetrics outMetrics = new DisplayMetrics();

        outMetrics = getResources().getDisplayMetrics();
        wide = outMetrics.widthPixels;
        high = outMetrics.heightPixels;

        // Base units of one twentieth per dimension; a 1080 x 1920 screen gives t_wide 54 and
        // t_high 96.
        t_wide = wide / 20;
        t_high = high / 20;

        // Bulb radius, 86 on that screen.
        r = t_high - 10;

        // The tube spans x0 to x1, 648 to 756 on a 1080-wide screen, and y0 to y1, 192 to 960 on a
        // 1920-tall one.
        x0 = wide/2 + t_wide*2;
        x1 = wide/2 + t_wide*4;

        y0 = t_high*2;
        y1 = t_high*10;

        Paint tickPaint =new Paint();
        tickPaint.setColor(Color.BLUE);
        tickPaint.setStrokeWidth(5);
        Paint halfTickPaint = new Paint();
        halfTickPaint.setColor(Color.YELLOW);
        halfTickPaint.setStrokeWidth(3);
        Paint smallTickPaint = new Paint();
        smallTickPaint.setColor(Color.GREEN);
        smallTickPaint.setStrokeWidth(1);
        Paint textPaint =new Paint();
        textPaint.setColor(Color.MAGENTA);
        textPaint.setTextSize(30);

        Paint tubePaint = new Paint();
        tubePaint.setStrokeWidth(4);


        // The gradient runs horizontally across the tube's width and is clamped past its ends, so
        // the glass shades from left to right.
        LinearGradient mLinearGradient=new LinearGradient(x0-10,y0,x1-10,y0, color_blue, color_blue1, Shader.TileMode.CLAMP);//渐变
        tubePaint.setShader(mLinearGradient);
        canvas.drawRect(x0-10,y0,x1+10,y1,tubePaint);
        // Centred on the tube's middle x (x0 + t_wide, 702 in the example) to round off the top.
        canvas.drawCircle(x0+t_wide,y0,t_wide+10,tubePaint);

        canvas.drawCircle(x0+t_wide,y1,r+10,tubePaint);

        Paint mercuryPaint = new Paint();
        mercuryPaint.setColor(Color.RED);
        // This first mercury disc is plain red; the gradient is attached only afterwards, so it
        // applies to the second mercury draw further down.
        canvas.drawCircle(x0+t_wide,y1,r-10,mercuryPaint);
        LinearGradient mLinearGradient2 =new LinearGradient(x0+10,y1,x1-10,y0, Color.RED, color_orange, Shader.TileMode.CLAMP);//渐变
        mercuryPaint.setShader(mLinearGradient2);


        Paint highlightPaint = new Paint();
        highlightPaint.setColor(color_white);
        RectF rt = new RectF(x0-5  ,y0,x0+5,y1-t_high);
        canvas.drawCircle(x0+t_wide,y0-t_wide/2-t_wide/3,t_wide/3,highlightPaint);
        canvas.drawCircle(x0+t_wide,y0,t_wide-t_wide/8,tubePaint);
        // A translucent white disc shifted 8 px left, mostly covered by the mercury drawn next, so
        // only a thin left rim shows as a highlight.
        canvas.drawCircle(x0+t_wide-8,y1,r-10,highlightPaint);
        canvas.drawCircle(x0+t_wide,y1,r-10,mercuryPaint);
        highlightPaint.setColor(color_white1);
        RectF arcRect = new RectF(x0,y1,x0+t_wide,y1+t_wide);
        canvas.drawArc(arcRect, 0, 30, false, highlightPaint);//draw white R

        // Walks up 2 px at a time. Labelled ticks fall on the step within 1 px of a multiple of
        // t_high, half ticks on the step within 1 px of a multiple of t_high/2. With t_high 96,
        // labels 35 to 41 sit at 864 down to 288.
        int i=35;
        for(float y=t_high*9;y>y0+30;y=y-2){
            // Every 2 px step draws a short green tick; half and labelled ticks are drawn over it.
            canvas.drawLine(x1+10, y, x1+15, y, smallTickPaint);
            if((y+1)%(t_high)<2){
                canvas.drawLine(x1+10, y, x1+50, y, tickPaint);
                // The baseline sits 5 px below the tick so the 30 px text lines up with it.
                canvas.drawText(""+ i, x1+55, y+5, textPaint);
                i++;
            }else {
                if((y+1)%(t_high/2)<2){
                    canvas.drawLine(x1+10, y, x1+25, y, halfTickPaint);
                }
            }
        }


    }
}
