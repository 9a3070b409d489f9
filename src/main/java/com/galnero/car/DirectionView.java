/*
 * Shows one of 24 arrow images chosen by the angle between a direction and a reference, rounded to
 * the nearest 15 degrees. setDerection computes the frame index and redraws only when the index
 * changes. onDraw decodes the chosen frame and draws it unscaled at the origin.
 */
package com.galnero.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DirectionView extends View {

	
	/**
	 * Index i holds the frame for i*15 degrees, which is why the 360 image sits at index 0.
	 */
	private int[] directionPic = {R.drawable.cfd_direction_360,
			R.drawable.cfd_direction_15, R.drawable.cfd_direction_30,
			R.drawable.cfd_direction_45, R.drawable.cfd_direction_60,
			R.drawable.cfd_direction_75, R.drawable.cfd_direction_90,
			R.drawable.cfd_direction_105, R.drawable.cfd_direction_120,
			R.drawable.cfd_direction_135, R.drawable.cfd_direction_150,
			R.drawable.cfd_direction_165, R.drawable.cfd_direction_180,
			R.drawable.cfd_direction_195, R.drawable.cfd_direction_210,
			R.drawable.cfd_direction_225, R.drawable.cfd_direction_240,
			R.drawable.cfd_direction_255, R.drawable.cfd_direction_270,
			R.drawable.cfd_direction_285, R.drawable.cfd_direction_300,
			R.drawable.cfd_direction_315, R.drawable.cfd_direction_330,
			R.drawable.cfd_direction_345 };
	private int directionIndex = 0;

	public DirectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (directionIndex >= 0 && directionIndex < directionPic.length) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					directionPic[directionIndex]);
			Rect rectRes = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, rectRes, rectRes, null);
		}
	}

	// cfd_direction_360-->0 cfd_direction_180-->180 cfd_direction_270--> 270
	public void setDerection(float Resangle, float Dirangle) {
		// The old index is kept so invalidate runs only when the frame actually changes.
		int directionIndexold = directionIndex;
		Dirangle = (Dirangle + 360) % 360;
		// Adding 8 rounds to the nearest step. Dir 100 and Res 10 give 458%360=98, 98/15=6, the 90
		// frame. Dir 7 and Res 0 give 15, index 1, while Dir 6 gives 14, index 0. Resangle is not
		// normalised, so a difference below -368 gives a negative index, and onDraw then skips
		// drawing.
		directionIndex = (int) ((((Dirangle - Resangle) + 360 + 8) % 360)
				/ (15));
		if ((directionIndex >= 0 && directionIndex < directionPic.length)
				&& (directionIndexold != directionIndex)) {
			invalidate();
		}
	}
}
