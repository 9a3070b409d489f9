/*
 * Draws one marker bitmap placed horizontally by the difference between two angles and sized by
 * distance. setBitmap must be called before setCarspotPosition, because positioning does nothing
 * while bitmap is null. Within 30 degrees either side, the marker slides from the centre toward an
 * edge. Outside that range rectDir is cleared, and onDraw draws only transparent.
 */
package com.galnero.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CarspotView extends View {

	private int carspotlarge = R.drawable.cfd_carspot_large;
	private int carspotmedium = R.drawable.cfd_carspot_medium;
	private int carspotsmall = R.drawable.cfd_carspot_small;
	private Bitmap bitmap;
	private Rect rectDir;

	public CarspotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rectDir == null || bitmap == null) {
			canvas.drawColor(Color.TRANSPARENT);
		} else {
			Rect rectRes = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, rectRes, rectDir, null);
		}
	}

	public void setCarspotPosition(float Resangle, float Dirangle) {
		Dirangle = (Dirangle + 360) % 360;
		float a = Dirangle - Resangle;
		float carSpotX = 0;
		if (bitmap != null) {
			// Right-hand case, also reached by a in (-360,-330], which wraps to 0..30. Example:
			// width 400, bitmap 40, a=15 gives 200+200*0.5-20=280.
			if (((a <= 30 && a >= 0)) || ((a <= -330 && (a) > -360))) {
				a = (a + 360) % 360;
				carSpotX = getWidth() / 2 + (getWidth() / 2)
						* (a / 30) - bitmap.getWidth() / 2;
				rectDir = new Rect((int)carSpotX, 0, (int)carSpotX + bitmap.getWidth(),
						bitmap.getHeight());
				invalidate();
			} else if (((a <= 0 && a >= -30)) || (((a) < 360 && a >= 330))) {
				carSpotX = (1 - ((360 - a) % 360) / 30)*(getWidth() / 2) - bitmap.getWidth()/2;
				rectDir = new Rect((int)carSpotX, 0, (int)carSpotX + bitmap.getWidth(),
						bitmap.getHeight());
				invalidate();
			} else {
				rectDir = null;
				invalidate();
			}
		}
	}
	
	/**
	 * Distance bands: above 400 gives small, above 100 up to 400 gives medium, and 100 or less
	 * gives large. Each call decodes a fresh bitmap.
	 */
	public void setBitmap(float distance) {
		if (distance > 400) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					carspotsmall);
		} else if (distance <= 400 && distance > 100) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					carspotmedium);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					carspotlarge);
		}
	}
}
