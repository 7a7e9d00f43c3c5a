/*
 * Wraps Android Canvas drawing calls for text, filled rectangles and bitmaps, and turns Drawables
 * into ARGB_8888 bitmaps. Each draw method either builds its own Paint or takes the caller's. The
 * class holds no fields, so calls share no state and can come in any order. Several bitmap methods
 * place the image relative to a point using an anchor value, whose high and low hex digits scale a
 * half-width and a half-height offset.
 */
package com.MelbeTix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MyImage {
    public void drawString(Canvas g, String str, int x, int y, int nSize, String strColor) {
    	Paint mPaint = new Paint();			
    	mPaint.setTextSize(nSize);
    	// Color.parseColor throws IllegalArgumentException on a string it doesn't recognise,
    	// before anything is drawn.
    	mPaint.setColor(Color.parseColor(strColor));
		g.drawText(str, x, y, mPaint);
	}
    
    public void drawShadowText(Canvas g, String str, int x, int y, int forcolor, int shcolor, Paint mPaint)
    {
    	Paint paint = new Paint();
    	
    	// The shadow is drawn first, 2 px right and down, so the foreground pass hides all of it
    	// but the offset edge; the text size is the Paint default.
    	paint.setColor(shcolor);
    	g.drawText(str, x+2, y+2, paint);

    	paint.setColor(forcolor);
    	g.drawText(str, x, y, paint);
    }

    public void drawCustomText(Canvas g, String str, int x, int y, int forcolor, int shcolor, int nSize) {
    	Paint paint = new Paint();
    	
    	paint.setTextSize(nSize);
    	paint.setColor(shcolor);
    	g.drawText(str, x+1, y+1, paint);

    	paint.setColor(forcolor);
    	g.drawText(str, x, y, paint);
    }
    
    public void drawRect(Canvas g, int left, int top, int right, int bottom, int color) {
    	Paint paint = new Paint();
    	paint.setColor(color);
    	g.drawRect(left, top, right, bottom, paint);
    }
    
    public void drawImage(Canvas g, Bitmap img, int x, int y, int anchor, Paint mPaint) {
		if ( img != null )
		{
			// The high nibble of anchor multiplies half the width and the low nibble half the
			// height. 0x00 puts the top-left at (x,y); 0x11 centres a 40x20 image by moving it 20
			// left and 10 up; 0x22 puts its bottom-right at (x,y).
			g.drawBitmap(img, x-(img.getWidth()>>1)*(anchor>>4), y-(img.getHeight()>>1)*(anchor & 0x0f), mPaint);
		}
    }
    public void drawImage(Canvas g, Bitmap img, int x, int y, Paint mPaint) {
		if ( img != null )
		{
			// Centres the image on (x,y); with an odd width of 11 the left edge lands at x+5-11 =
			// x-6.
			g.drawBitmap(img, x + img.getWidth()/2 - img.getWidth(), y - img.getHeight()/2, mPaint);
		}
    }
    
    void drawImage(Canvas g, Bitmap img, int x, int y, int srcx, int srcy, int srcw, int srch, int anchor, Paint mPaint) {
    	if ( img !=null )
    	{
	    	int dstLeft = x - (srcw>>1)*(anchor>>4);
			int dstTop = y - (srch>>1)*(anchor & 0x0f);
			
    		Rect srcRt = new Rect(srcx, srcy, srcx+srcw, srcy+srch);
			Rect dstRt = new Rect(dstLeft, dstTop, dstLeft+srcw, dstTop+srch);

			g.drawBitmap(img, srcRt, dstRt, mPaint);
    	}
    }
    
    void drawImage(Canvas g, Bitmap img, int x, int y, int srcx, int srcy, int srcw, int srch, Paint mPaint) {
    	if ( img !=null )
    	{
	    	int dstLeft = x - (srcw>>1);
			int dstTop = y - (srch>>1);
			
    		Rect srcRt = new Rect(srcx, srcy, srcx+srcw, srcy+srch);
			Rect dstRt = new Rect(dstLeft, dstTop, dstLeft+srcw, dstTop+srch);

			g.drawBitmap(img, srcRt, dstRt, mPaint);
    	}
    }
    
    public Bitmap loadBitmap(Drawable bmp, int nWidth, int nHeight) {
    	Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bmp.setBounds(0, 0, nWidth, nHeight);
		bmp.draw(canvas);
    	
		return bitmap;
    }
    
    
    public Bitmap loadBitmap(Drawable bmp) {
    	// Uses the Drawable's minimum size; if either is 0, createBitmap throws
    	// IllegalArgumentException.
    	Bitmap bitmap = Bitmap.createBitmap(bmp.getMinimumWidth(), bmp.getMinimumHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bmp.setBounds(0, 0, bmp.getMinimumWidth(), bmp.getMinimumHeight());
		bmp.draw(canvas);
    	
		return bitmap;
    }
    
    public Bitmap loadScaledBitmap(Drawable bmp, int nsrcWidth, int nsrcHeight, int ndstWidth, int ndstHeight) {
    	Bitmap bitmap = Bitmap.createBitmap(nsrcWidth, nsrcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bmp.setBounds(0, 0, nsrcWidth, nsrcHeight);
		bmp.draw(canvas);
		return Bitmap.createScaledBitmap(bitmap, ndstWidth, ndstHeight, true);
    }
    
    public void drawRegion(Canvas g, Bitmap bmp, int x_src, int y_src, int width, int height, int x_dest, int y_dest, Paint mPaint) {
    	Rect srcRt = new Rect(x_src, y_src, x_src+width, y_src+height);
		Rect dstRt = new Rect(x_dest, y_dest, x_dest+width, y_dest+height);
		g.drawBitmap(bmp, srcRt, dstRt, mPaint);
    }
    
    public Bitmap getRegionImage(Bitmap bmp, int x_src, int y_src, int width, int height) {
    	return Bitmap.createBitmap(bmp, x_src, y_src, width, height);
    }
    
	void setColor(Canvas g, int rr, int gg, int bb) {
		// Fills the whole clip area with an opaque colour rather than setting a paint colour.
		g.drawRGB(rr, gg, bb);
	}
}
