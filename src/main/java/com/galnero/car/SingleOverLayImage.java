/*
 * Map overlay that draws one bitmap centred on a fixed geographic point, optionally with an
 * accuracy circle around it. The circle's radius in metres is turned into screen pixels at each
 * draw. The point, accuracy and bitmap are fixed at construction; only the map projection changes
 * between draws.
 */
package com.galnero.car;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

public class SingleOverLayImage extends Overlay
{

    private final GeoPoint mGeoPoint;

    /**
     * Radius in metres; below 5 no circle is drawn.
     */
    private final float mAccuracy;

    private Bitmap mLocalImage = null;

    private final Paint mPaint = new Paint();

    private final Paint mCirclePaint = new Paint();

    public SingleOverLayImage(Drawable draw, GeoPoint geoPoint, float accuracy)
    {
        super();
        mGeoPoint = geoPoint;
        mAccuracy = accuracy;

        // Precondition: the drawable must be a BitmapDrawable, otherwise this cast throws
        // ClassCastException.
        mLocalImage = ((BitmapDrawable) draw).getBitmap();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        Projection projection = mapView.getProjection();
        // Recomputed on every draw so the image follows panning and zooming.
        Point screenPos = projection.toPixels(mGeoPoint, null);

        /***************************************************************
         * 绘制精确度圆圈
         **************************************************************/
        if (mAccuracy >= 5.0F)
        {
            // Pixel radius for the metre value at the current zoom level.
            float pixelRadius = projection.metersToEquatorPixels(mAccuracy);
            mCirclePaint.setAntiAlias(true);
            mCirclePaint.setARGB(30, 7, 70, 210);

            mCirclePaint.setAlpha(30);
            mCirclePaint.setStyle(Paint.Style.FILL);
            // A translucent fill (alpha 30) is drawn first, then an opaque outline of the same
            // colour and radius over it.
            canvas.drawCircle(screenPos.x, screenPos.y, pixelRadius, mCirclePaint);

            mCirclePaint.setARGB(255, 7, 70, 210);

            mCirclePaint.setAlpha(255);
            mCirclePaint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(screenPos.x, screenPos.y, pixelRadius, mCirclePaint);
        }

        /***************************************************************
         * 绘制当前位置
         **************************************************************/
        float left = (screenPos.x - (float) (mLocalImage.getWidth() / 2.0));
        // Centres the bitmap on the point: a 40x40 image at screen position (200, 300) is drawn
        // from (180, 280).
        float top = (screenPos.y - (float) (mLocalImage.getHeight() / 2.0));

        canvas.drawBitmap(mLocalImage, left, top, mPaint);
    }
}
