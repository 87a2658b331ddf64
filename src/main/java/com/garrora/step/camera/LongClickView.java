/*
 * Draws a square, circular button whose outer ring fills clockwise in step with progress, and
 * tells short taps from long presses. onMeasure fixes diameter from the width, and onDraw uses
 * diameter, progress, duration and interval to size the ring. The long-click listener set in the
 * constructor and the ACTION_UP branch of onTouchEvent share the public pressed flag. Since
 * ACTION_DOWN always sets that flag, ClickTask starts only if other code clears pressed before the
 * matching ACTION_UP.
 */
package com.garrora.step.camera;

import tasks.ClickTask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.camera.listeners.CameraController;
import app.camera.listeners.LongClickHandler;
import app.media.AttrIds;

import com.garrora.step.R;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class LongClickView extends View {

    public CameraController clickListener;
    /**
     * Tick counter read by onDraw. Each tick stands for interval milliseconds, so a full ring
     * takes duration * 1000 / interval ticks.
     */
    public final AtomicInteger progress = new AtomicInteger(0);
    /**
     * Stays zero until onMeasure runs, so nothing visible is drawn before the first layout pass.
     */
    public int diameter;
    public Timer timer;
    public final Paint outerPaint;
    public final Paint backgroundPaint;
    public final Paint progressPaint;
    public final int interval;
    public final int duration;
    public final float strokeWidth;
    public final int progressColor;
    public final Paint innerPaint;
    public boolean solidCenter =true;
    public boolean pressed;
    public long pressStartTime;
    public long lastClickTime;

    public LongClickView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Values are read by index from AttrIds.ATTRS_SECONDARY: 0 is the colour, 1 the stroke
        // width, 2 the interval and 3 the duration. The array must be recycled once it has been
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ATTRS_SECONDARY);
        duration = a.getInt(3, 15);// 默认15秒
        strokeWidth = a.getInt(1, 5);// 默认5
        int def = context.getResources().getColor(R.color.progress_color);
        progressColor = a.getColor(0, def);// 默认主题色
        interval = a.getInt(2, 50);// 默认50
        a.recycle();

        outerPaint = new Paint();
        innerPaint = new Paint();
        backgroundPaint = new Paint();
        progressPaint = new Paint();

        outerPaint.setStyle(Paint.Style.FILL);// 设置填充样式
        outerPaint.setColor(Color.LTGRAY);// 设置画笔颜色
        outerPaint.setAntiAlias(true);// 抗锯齿

        innerPaint.setAntiAlias(true);// 抗锯齿
        innerPaint.setColor(Color.WHITE);// 设置画笔颜色
        innerPaint.setStyle(Paint.Style.FILL);// 设置填充样式

        backgroundPaint.setAntiAlias(true);// 抗锯齿
        backgroundPaint.setColor(Color.LTGRAY);// 设置画笔颜色
        backgroundPaint.setStyle(Paint.Style.FILL);// 设置填充样式

        progressPaint.setAntiAlias(true);// 抗锯齿
        progressPaint.setColor(progressColor);// 设置画笔颜色
        progressPaint.setStyle(Paint.Style.FILL);// 设置填充样式
        // 设置监听器
        this.setOnLongClickListener(new LongClickHandler(this, 0));
    }

    public void setMyClickListener(CameraController l) {
        this.clickListener = l;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // diameter / 2 is integer division, so for a 101 px view the centre and radius both become
        // 50.0.
        float c = diameter / 2;
        canvas.drawCircle(c, c, c, outerPaint);
        RectF rectF = new RectF(0, 0, diameter, diameter);
        if (progress.get() > 0) {
            // With the defaults, 360 / 15 gives 24 degrees per second and 1000 / 50 gives 20 ticks
            // per second. Each tick therefore adds 1.2 degrees, and 300 ticks close the circle.
            float angle = (360f / duration) / (1000f / interval) * progress.get();// 角度换算
            canvas.drawArc(rectF, -90, angle, true, progressPaint);
        }
        // Drawn after the wedge so that it covers everything except an outer band strokeWidth
        // wide, which turns the filled sector into a ring.
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2 - strokeWidth, backgroundPaint);// 深色背景层
        if (solidCenter) {// 是否绘制实心小圆
            canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2 - strokeWidth, innerPaint);// 白色小圆
        } else {
            // In hollow mode only a dot of radius diameter / 8 is left in the middle.
            canvas.drawCircle(diameter / 2, diameter / 2, diameter / 8, innerPaint);// 白色小圆
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        diameter = MeasureSpec.getSize(widthMeasureSpec);
        // 强制设置控件输出正方形
        setMeasuredDimension(diameter, diameter);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Touch event detected
                pressed=true;
                break;
            case MotionEvent.ACTION_UP:
                if(!pressed){
                    lastClickTime=System.currentTimeMillis();
                    ClickTask clickTask=new ClickTask(this);
                    clickTask.execute();
                }
                pressed=false;
                break;
        }
        // Passing the event on keeps View's own long-press detection, and that detection is what
        // fires the listener registered in the constructor.
        return super.onTouchEvent(event);
    }
}
