/*
 * A LinearLayout that paints a translucent rounded fill and an opaque rounded outline behind its
 * children.
 */
package com.ralnezo.android.meteowidgetpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PopupPanel extends LinearLayout {
	private Paint innerPaint, borderPaint;
	
	public PopupPanel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public PopupPanel(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		innerPaint = new Paint();
		// Alpha 240 of 255 leaves the fill slightly translucent, while the border at 255 is
		// opaque.
		innerPaint.setARGB(240, 254, 232, 51);
		innerPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 174, 0);
		borderPaint.setAntiAlias(true);
		// STROKE style draws only the 2-pixel outline, so the fill beneath stays visible.
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		RectF rect = new RectF();
		rect.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
		
		// Both shapes use a 10-pixel corner radius over the measured size. They are drawn before
		// super.dispatchDraw so the children paint on top.
		canvas.drawRoundRect(rect, 10, 10, innerPaint);
		canvas.drawRoundRect(rect, 10, 10, borderPaint);
		super.dispatchDraw(canvas);
	}

}
