package com.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.ByteBuffer;

/**
 * Draws text for the engine into an ARGB_8888 bitmap and hands its RGBA bytes to
 * nativeInitBitmapDC. The text is white, so the engine can tint it.
 */
public final class Cocos2dxBitmap {
	// Alignment as in cocos2d-x: the low nibble is horizontal (1 left, 2 right, 3 centre), the
	// next one vertical (1 top, 2 bottom, 3 centre); 0x33 centres both ways.
	private static final int ALIGN_RIGHT = 2;
	private static final int ALIGN_BOTTOM = 2;
	private static final int ALIGN_CENTER = 3;
	private static final int STROKE_WIDTH = 2;

	private static WDKernel sKernel;

	public static void setContext(WDKernel kernel) {
		sKernel = kernel;
	}

	/**
	 * maxWidth above 0 wraps the text at that width and is the bitmap's width; maxHeight above 0 is
	 * the bitmap's height, with the text placed by the vertical alignment and cut off beyond it.
	 * Otherwise the bitmap fits the text. A strokeColor of 0 draws no stroke.
	 */
	public static void createTextBitmapShadowStroke(byte[] pData, String text,
			int fontSize, boolean isBold, int alignment,
			int maxWidth, boolean isShadow,
			int shadowX, int shadowY, int shadowColor, float shadowSize,
			int strokeColor, int maxHeight) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(fontSize);
		paint.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

		int horizontal = alignment & 0x0F;
		int vertical = (alignment >> 4) & 0x0F;
		Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
		if (horizontal == ALIGN_RIGHT)
			layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
		else if (horizontal == ALIGN_CENTER)
			layoutAlignment = Layout.Alignment.ALIGN_CENTER;

		int textWidth = maxWidth > 0 ? maxWidth : (int) Math.ceil(Layout.getDesiredWidth(text, paint));
		textWidth = Math.max(textWidth, 1);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth)
				.setAlignment(layoutAlignment)
				.build();
		int textHeight = layout.getHeight();
		int height = maxHeight > 0 ? maxHeight : textHeight;

		// The bitmap grows by the stroke on every side and by the shadow's offset, so neither is
		// cut off.
		int stroke = strokeColor != 0 ? STROKE_WIDTH : 0;
		int shadowPadX = isShadow ? Math.abs(shadowX) : 0;
		int shadowPadY = isShadow ? Math.abs(shadowY) : 0;
		int bitmapWidth = textWidth + 2 * stroke + shadowPadX;
		int bitmapHeight = height + 2 * stroke + shadowPadY;

		float offsetY = 0;
		if (vertical == ALIGN_BOTTOM)
			offsetY = height - textHeight;
		else if (vertical == ALIGN_CENTER)
			offsetY = (height - textHeight) / 2f;

		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(stroke + (isShadow && shadowX < 0 ? -shadowX : 0),
				stroke + (isShadow && shadowY < 0 ? -shadowY : 0) + offsetY);

		if (stroke > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(strokeColor);
			layout.draw(canvas);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
		}
		if (isShadow) {
			// A radius of 0 would remove the shadow layer, so 1 is the least.
			paint.setShadowLayer(Math.max(shadowSize, 1f), shadowX, shadowY, shadowColor);
		}
		layout.draw(canvas);

		ByteBuffer pixels = ByteBuffer.allocate(bitmapWidth * bitmapHeight * 4);
		bitmap.copyPixelsToBuffer(pixels);
		sKernel.nativeInitBitmapDC(bitmapWidth, bitmapHeight, pixels.array());
	}
}
