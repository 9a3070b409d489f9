/*
 * Shows a bitmap scaled to a given rectangle and lets the user draw freehand red strokes on it,
 * with undo. Touch events build the stroke in progress as a Path that onDraw paints on top; on
 * release the stroke is drawn into a mutable copy of the image and stored so undo can rebuild the
 * copy from the untouched scaled original. A delayed runnable detects a long press, which stops
 * the gesture from drawing. setImageBitmap must run first, since committing a stroke, undoing and
 * exporting all use the bitmaps and canvas it creates.
 */
package com.galnero.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 自定义View，用来显示图片，并提供标注和涂鸦功能。
 * 
 */
public class WriteablePicView extends View {
    /**
     * The edited copy that mCanvas draws committed strokes into; it is also what gets exported.
     */
    private Bitmap mPicBitmap;
    /**
     * The scaled image with no strokes, kept so undo can start again from it.
     */
    private Bitmap mOriginalPicBitmap;
    private Canvas mCanvas;
    /**
     * The stroke in progress, null between strokes; onDraw paints it over the bitmap.
     */
    private Path mPath;
    private Paint mPaint = new Paint();
    private DrawPath mDrawPathStep;
    /**
     * Committed strokes in drawing order, replayed by unDo.
     */
    private ArrayList<DrawPath> mPathList;
    /**
     * Last touch point; it is the start of the next curve segment.
     */
    private float mX, mY;

    private boolean mIsLongPress;
    private boolean mIsFirstMove;
    private CheckForLongPress mCheckForLongPress;

    public WriteablePicView(Context context) {
        this(context, null);
    }

    public WriteablePicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WriteablePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xAAFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(11);
        mPathList = new ArrayList<DrawPath>();
    }

    /**
     * 设置要显示的图片，并计算适合所设置的图片的大小。
     * 
     * @param bitmap
     *            要显示的图片
     * @param rect
     *            显示图片所占的矩形
     */
    public void setImageBitmap(Bitmap bitmap, Rect rect) {
        if (null != bitmap) {
            resourceRecycle();

            Matrix matrix = new Matrix();
            // Width and height are scaled separately, so aspect ratio is not kept. For example,
            // 800x600 into a 400x400 rectangle scales by 0.5 and about 0.667.
            matrix.postScale(rect.width() * 1.0f / bitmap.getWidth(), rect.height() * 1.0f / bitmap.getHeight());
            mOriginalPicBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable
            // bitmap.
            mPicBitmap = mOriginalPicBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mCanvas = new Canvas(mPicBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 用背景色填充View
        canvas.drawColor(0xFFAAAAAA);

        if (null != mPicBitmap) {
            canvas.drawBitmap(mPicBitmap, 0, 0, new Paint(Paint.DITHER_FLAG));
        }
        // 若手指在移动，则显示出手指所经过的路径
        if (null != mPath) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-clickable view consumes nothing and never draws.
        if (!isClickable())
            return false;

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
        // 手指刚在屏幕上触摸
            case MotionEvent.ACTION_DOWN:
                mIsFirstMove = true;
                mX = x;
                mY = y;

                // Each press starts a long-press timer; moving past the touch slop cancels it.
                postCheckForLongClick();
                break;
            // 手指在屏幕上移动
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);

                // Drawing starts only after a move of more than the touch slop from the last
                // point, and never after a long press has fired.
                if ((dx > ViewConfiguration.getTouchSlop() || dy > ViewConfiguration.getTouchSlop()) && !mIsLongPress) {
                    if (null != mCheckForLongPress)
                        removeCallbacks(mCheckForLongPress);

                    if (mIsFirstMove) {
                        mIsFirstMove = false;
                        mPath = new Path();
                        mDrawPathStep = new DrawPath();
                        mDrawPathStep.mPath = mPath;
                        // Each stroke keeps its own copy of the paint, so undo can replay it with
                        // the settings it had.
                        mDrawPathStep.mPaint = new Paint(mPaint);
                        // 将路径移动到新的坐标点上，路径前一节不会连接
                        mPath.moveTo(mX, mY);
                    }
                    // 二阶贝塞尔曲线，现实中任意曲线的函数未知时，可以用若干较短的二阶贝塞尔曲线分段连接来模拟；
                    // 将手指经过的坐标点依次用二阶贝塞尔曲线连接
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mIsLongPress = false;
                if (null != mCheckForLongPress)
                    removeCallbacks(mCheckForLongPress);
                break;
            case MotionEvent.ACTION_UP:
                // A stroke is committed only if one was started and no long press happened. A
                // plain tap leaves mIsFirstMove true and draws nothing.
                if (!mIsFirstMove && !mIsLongPress) {
                    mPath.lineTo(mX, mY);
                    // Drawing into mCanvas makes the stroke part of mPicBitmap; mPath is then
                    // cleared so onDraw stops painting it separately.
                    mCanvas.drawPath(mPath, mPaint);
                    mPathList.add(mDrawPathStep);
                    mPath = null;
                    invalidate();
                }

                mIsLongPress = false;
                if (null != mCheckForLongPress)
                    removeCallbacks(mCheckForLongPress);
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private void postCheckForLongClick() {
        mIsLongPress = false;
        if (null == mCheckForLongPress)
            mCheckForLongPress = new CheckForLongPress();

        // Recording the attach count means a timer posted before a detach and reattach will not
        // fire a long click.
        mCheckForLongPress.rememberWindowAttachCount();
        postDelayed(mCheckForLongPress, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        mIsLongPress = false;
        if (null != mCheckForLongPress)
            removeCallbacks(mCheckForLongPress);
    }

    class CheckForLongPress implements Runnable {

        private int mOriginalWindowAttachCount;

        @Override
        public void run() {
            // 在平时，如果手指保持按下的状态下，同时没有发生移动，则超过
            // ViewConfiguration.getLongPressTimeout()的时候，为判定为长按事件。
            if (getParent() != null && hasWindowFocus() && mOriginalWindowAttachCount == getWindowAttachCount()
                    && !mIsLongPress) {
                // mIsLongPress is set only when a long-click listener consumed the event; only
                // then does it block drawing and stroke commit.
                if (performLongClick()) {
                    mIsLongPress = true;
                }
            }
        }

        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }

    private class DrawPath {
        public Path mPath;// 路径
        public Paint mPaint;// 画笔
    }

    /**
     * 判断是否可撤销。
     * 
     * @return true：可撤销；false：不可撤销
     */
    public boolean canUnDo() {
        // True when at least one committed stroke exists.
        return null != mPathList && mPathList.size() > 0 ? true : false;
    }

    /**
     * 撤销大最后一步的操作。
     * 
     * @return true：撤销成功；false：撤销失败
     */
    public boolean unDo() {
        if (canUnDo()) {
            mPathList.remove(mPathList.size() - 1);
            if (null != mPicBitmap) {
                mPicBitmap.recycle();
                mPicBitmap = null;
            }
            // The image is rebuilt from a fresh copy of the original and the remaining strokes are
            // replayed; this relies on setImageBitmap having run, which committed strokes already
            // require.
            mPicBitmap = mOriginalPicBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mCanvas.setBitmap(mPicBitmap);
            for (DrawPath tmpPath : mPathList) {
                mCanvas.drawPath(tmpPath.mPath, tmpPath.mPaint);
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * 撤销所有的操作。
     */
    public void clearDo() {
        // With no strokes this does nothing; otherwise the image goes back to the unedited
        // original.
        if (canUnDo()) {
            mPathList.clear();
            if (null != mPicBitmap) {
                mPicBitmap.recycle();
                mPicBitmap = null;
            }
            mPicBitmap = mOriginalPicBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mCanvas.setBitmap(mPicBitmap);
            invalidate();
        }
    }

    /**
     * 获取最新编辑的图片的二进制流数据。
     * 
     * @return byte[] 图片二进制流数据
     */
    public byte[] getDrawedBitmapData() {
        byte[] tmpData = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 90. With no image set, the exception is caught and null is returned.
            mPicBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            tmpData = baos.toByteArray();
        } catch (Exception e) {
            tmpData = null;
        }
        return tmpData;
    }

    /**
     * 资源回收。
     */
    public void resourceRecycle() {
        // Clears the undo history as well, so unDo and clearDo do nothing until strokes are drawn
        // again.
        if (null != mPathList)
            mPathList.clear();

        if (null != mOriginalPicBitmap) {
            mOriginalPicBitmap.recycle();
            mOriginalPicBitmap = null;
        }

        if (null != mPicBitmap) {
            mPicBitmap.recycle();
            mPicBitmap = null;
        }
    }
}
