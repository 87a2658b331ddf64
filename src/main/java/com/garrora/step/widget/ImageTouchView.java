/*
 * Lets an image be dragged with one finger and pinch-zoomed with two by rewriting its image matrix
 * on each touch event. ACTION_DOWN snapshots the current matrix and touch point and enters DRAG. A
 * second finger more than 10px away enters ZOOM with a fresh snapshot, midpoint and starting
 * spacing. Each move rebuilds matrix from the snapshot plus one translation or scale, so the
 * change is measured from the gesture start, not added up step by step. Lifting any finger returns
 * to NONE.
 */
package com.garrora.step.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 触摸视图。
 */
@SuppressLint("AppCompatCustomView")
public class ImageTouchView extends ImageView {
    // 初始化判断依据
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Decides what ACTION_MOVE does: translate in DRAG, scale in ZOOM, nothing in NONE.
     */
    public int mode = NONE; // 移动、缩放等事件

    public final PointF startPoint = new PointF();    // 坐标
    public final Matrix matrix = new Matrix();        // 图像的变换矩阵
    /**
     * Snapshot taken at gesture start; each move starts again from it.
     */
    public final Matrix startMatrix = new Matrix();   // 开始的变换矩阵

    /**
     * Null until the first zoom starts; it is read only in ZOOM mode, which is entered only after
     * it is set.
     */
    public PointF midPoint;           // 中间点坐标
    public float oldSpacing = 0f;     // 原来的距离间隔

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 计算距离间隔。
     *
     * @param event 触摸事件
     */
    public static float spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, so at least two pointers must be down; e.g. (0,0) and
        // (30,40) give 50.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 取低8位的动作类型
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                //开始前的变换矩阵
                startMatrix.set(getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // After any finger lifts, moves leave matrix unchanged until a new gesture starts.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    //计算变换矩阵
                    float x = event.getX() - startPoint.x;
                    float y = event.getY() - startPoint.y;
                    // E.g. down at (100,200) and now at (130,190): the snapshot is translated by
                    // (30,-10).
                    matrix.set(startMatrix);
                    matrix.postTranslate(x, y);
                } else if (mode == ZOOM) {
                    float endDistance = spacing(event);
                    // Moves with the fingers 10px or less apart are ignored; otherwise spacing
                    // going from 100 to 150 gives scale 1.5 about the midpoint, and oldSpacing is
                    // above 10 in ZOOM, so the division is not by zero.
                    if (endDistance > 10f) {
                        float scale = endDistance / oldSpacing;
                        //设置缩放变换矩阵
                        matrix.set(startMatrix);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            //有非主要的手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
                oldSpacing = spacing(event);
                // Zoom starts, with the midpoint and start matrix refreshed, only when the fingers
                // are more than 10px apart.
                if (oldSpacing > 10f) {
                    mode = ZOOM;
                    // The midpoint is the average of the two pointers, e.g. (100,100) and
                    // (200,300) give (150,200).
                    float x = event.getX(1) + event.getX(0);
                    float y = event.getY(1) + event.getY(0);
                    midPoint = new PointF(x / 2, y / 2);
                    //开始前的变换矩阵
                    startMatrix.set(getImageMatrix());
                }
                break;
        }
        // Applied on every event; when an event changed nothing, the last computed matrix is set
        // again, which before any move is the identity matrix.
        setImageMatrix(matrix);
        // Returning true consumes the touch event, so the gesture's later MOVE and UP events are
        // delivered here.
        return true;
    }
}
