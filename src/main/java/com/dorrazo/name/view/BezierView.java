/*
 * Draws a fixed header graphic: a blue band 400 px tall across the screen width, with a pale area
 * below a quadratic curve. init fixes the curve's three points once, from the screen width. onDraw
 * then fills the band, fills the curve in the pale colour, and fills a four-sided shape under the
 * curve's chord.
 */
package com.dorrazo.name.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorrazo.imageselector.utils.ScreenUtils;

public class BezierView extends View {


    private Context context;

    public BezierView(Context context) {
        this(context,null);
        this.context = context;
    }

    public BezierView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context = context;
    }

    /**
     * The context is stored before init runs, because init reads it to get the width.
     */
    public BezierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    //屏幕宽度
    private int width;
    //画笔
    private Paint mPaint;

    //贝塞尔曲线Path
    private Path mBezierPath;
    private Path mPointPath;
    //开始点、控制点、结束点
    private Point mStartPoint, mControlPoint, mEndPoint;

    private void init(){
        width = ScreenUtils.getScreenWidth(context);
        // 创建画笔
        mPaint = new Paint();
        // 设置画笔颜色
        mPaint.setColor(Color.BLACK);
        // 设置画笔风格
        mPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔宽度
        mPaint.setStrokeWidth(5);

        mBezierPath = new Path();
        mPointPath = new Path();

        mStartPoint = new Point();
        mStartPoint.set(0, 400);
        mControlPoint = new Point();
        // The curve does not reach y = 80. Its y is 400 - 640t + 480t², which is lowest at t =
        // 2/3, at about y = 187.
        mControlPoint.set(width/2, 80);
        mEndPoint = new Point();
        mEndPoint.set(width, 240);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // 起点
        mBezierPath.moveTo(mStartPoint.x, mStartPoint.y);
        // 画贝塞尔曲线
        mBezierPath.quadTo(mControlPoint.x, mControlPoint.y, mEndPoint.x, mEndPoint.y);

        // 重置画笔
        mPaint.setAntiAlias(true);

        RectF rect = new RectF(0, 0, width, 400);
        mPaint.setColor(Color.parseColor("#1C7AFE"));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, mPaint);

        // 重置画笔
        mPaint.setStrokeWidth(10);
        // The style is still FILL from the rectangle above. So drawPath fills the area between the
        // curve and the straight chord from the end point back to the start point.
        mPaint.setColor(Color.parseColor("#F7FAFE"));
        // 画贝塞尔曲线
        canvas.drawPath(mBezierPath, mPaint);

        // This shape fills from the chord down to y = 400, so that the pale colour covers
        // everything under the curve. Its top corners (399 and 239) sit one pixel above the
        // chord's ends, so the two fills overlap along it.
        Path path = new Path();
        path.moveTo(0, 399);
        path.lineTo(width, 239);
        path.lineTo(width, 400);
        path.lineTo(0, 400);
        path.close();
        canvas.drawPath(path, mPaint);
    }

}
