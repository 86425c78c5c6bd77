/*
 * Image view that paints a black, anti-aliased rectangular outline inset from its edges on top of
 * the drawn image. The paint is built once per instance and reused on every draw.
 */
package com.brivalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewBorder extends ImageView {

	/**
	 * The Paint used to draw the border.
	 */
	private Paint mBorderPaint;

	private static final float STROKE_WIDTH = 4.0f;
	private static final int PADDING = 5;

	public ImageViewBorder(Context context) {
		this(context, null);
	}

	public ImageViewBorder(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Padding is set only on this path, which the one-argument constructor also reaches; the
		// three-argument constructor alone leaves it unchanged.
		setPadding(PADDING, PADDING, PADDING, PADDING);
	}

	public ImageViewBorder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBorderPaint();
	}

	private void initBorderPaint() {
		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.BLACK); // Default color of the border
		mBorderPaint.setStrokeWidth(STROKE_WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// For a 100 by 80 view the rectangle runs from (5,5) to (95,75); the 4-pixel stroke
		// straddles those lines and lies over the image.
		canvas.drawRect(PADDING, PADDING, getWidth() - PADDING, getHeight()
				- PADDING, mBorderPaint);
	}
}
