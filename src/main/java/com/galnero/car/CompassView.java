/*
 * Draws two stacked eight-frame images, a spot and a radar sweep, each chosen by an angle cut into
 * 45-degree sectors. setSpot and setLadar store frame indices. onDraw decodes both chosen frames
 * on every draw and paints them unscaled at the top-left, the spot first and the radar frame over
 * it.
 */
package com.galnero.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View {

	private int[] laderPic = { R.drawable.cfd_ladar_01, R.drawable.cfd_ladar_02,
			R.drawable.cfd_ladar_03, R.drawable.cfd_ladar_04, R.drawable.cfd_ladar_05,
			R.drawable.cfd_ladar_06,  R.drawable.cfd_ladar_07,  R.drawable.cfd_ladar_08 };

	private int[] redspotPic = { R.drawable.cfd_redspot_01, R.drawable.cfd_redspot_02,
			R.drawable.cfd_redspot_03, R.drawable.cfd_redspot_04, R.drawable.cfd_redspot_05,
			R.drawable.cfd_redspot_06,  R.drawable.cfd_redspot_07,  R.drawable.cfd_redspot_08 };

	private int spotIndex = 0;
	private int ladarIndex = 0;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An index that falls outside the array range skips drawing both images.
		if (spotIndex >= 0 && ladarIndex >= 0 && spotIndex < redspotPic.length
				&& ladarIndex < laderPic.length) {
			Bitmap spotbitmap = BitmapFactory.decodeResource(getResources(),
					redspotPic[spotIndex]);
			Rect spotRect = new Rect(0, 0, spotbitmap.getWidth(),
					spotbitmap.getHeight());
			// Using the same rect as source and destination draws the bitmap at its natural size
			// at the origin.
			canvas.drawBitmap(spotbitmap, spotRect, spotRect, null);
			Bitmap laderbitmap = BitmapFactory.decodeResource(getResources(),
					laderPic[ladarIndex]);
			Rect ladarRect = new Rect(0, 0, laderbitmap.getWidth(),
					laderbitmap.getHeight());
			canvas.drawBitmap(laderbitmap, ladarRect, ladarRect, null);
		}
	}

	public void setSpot(float angle) {
		// Adding 23 puts each sector's centre on a multiple of 45. For example, 90 becomes 113,
		// which is index 2. 21 becomes 44, index 0, and 22 becomes 45, index 1. Angles below -383
		// leave a negative remainder, and onDraw's range check then skips drawing.
		float mangle = (23 + angle + 360) % 360;
		spotIndex = (int) mangle / 45;
		if (spotIndex >= 0 || spotIndex < redspotPic.length) {
			invalidate();
		}
	}
	
	public void setLadar(float angle) {
		float mangle = (23 + angle + 360) % 360;
		// Same 45-degree sectoring as setSpot, applied to the radar frame.
		ladarIndex = (int) mangle / 45;
		if (ladarIndex >= 0 || ladarIndex < laderPic.length) {
			invalidate();
		}
	}
}
