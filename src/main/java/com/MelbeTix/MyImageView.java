/*
 * Shows one decoded image full screen on a black background inside a TextView subclass.
 * SetImageData picks the byte array for an index from MainActivity, decodes it and calls SetScale,
 * which places the image rectangle and resizes the view. onDraw then copies the bitmap into that
 * rectangle. A gesture detector fed by onTouchEvent closes the view through MainActivity on a
 * double tap.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyImageView extends TextView {

	static final int NONE = 0;
	static final int ZOOM = 1;
	
	static int PADDING = 3;
	
	float x1;
	float x2;
	float y1;
	float y2;
	
	private double scale = 0;
	private boolean m_bZoom = false;
	double m_nDistance = 0;
	
	int mode = NONE;
	int m_nPointNum;
	double fOldDist = 10f;

	private Bitmap m_image = null;
	/**
	 * Where the bitmap goes in view coordinates; SetScale always gives it the image's own size, so
	 * onDraw never scales.
	 */
	private Rect m_rcImage = new Rect(0,0,0,0);

	private GestureDetector m_GestureDetector;
		
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setGravity(Gravity.CENTER);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		
	    m_GestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
	        @Override
	        public boolean onDoubleTap(MotionEvent event) {
	        	MainActivity.m_mainActivity.CloseImageView();
	            return true;
	        }
		});
	}
		
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		return super.onKeyDown(keyCode, event);
	}
	
	public void SetImageData(int index) {
		byte[] data;
		int len;
		
		// media id 7 carries a full-size bitmap
		if ( MainActivity.m_mainActivity.GetgmediaInfoOfid(index) == Global.MEDIA_MAP )
		{
			data = MainActivity.m_mainActivity.GetgmediaInfoOfpFullBitmap(index);
			len = MainActivity.m_mainActivity.GetgmediaInfoOffullBitmapDataSize(index);
		}
		else
		{
			data = MainActivity.m_mainActivity.GetgmediaInfoOfpBitmap(index);
			len = MainActivity.m_mainActivity.GetgmediaInfoOfbitmapDataSize(index);
		}
		
		// decodeByteArray yields null for bytes it can't decode; the view then stays blank.
		m_image = BitmapFactory.decodeByteArray(data, 0, len);
		if (m_image != null) SetScale(false);
	}
	
	/**
	 * Requires m_image to be non-null. On a 720x1280 screen, a 1000x600 image is too wide but fits
	 * in height, so the rectangle becomes 0..1000 by 340..940 and the view width is set to 1000.
	 * When a side equals the screen's, no branch matches: the centred rectangle from the first
	 * step stays and the view size is unchanged.
	 */
	public void SetScale(boolean bZoom) {
		m_bZoom = bZoom;
		
		int nW = m_image.getWidth();
		int nH = m_image.getHeight();
		
		m_rcImage.left = (Global.ScreenWidth-nW)/2;
		m_rcImage.top = (Global.ScreenHeight-nH)/2;
		m_rcImage.right = m_rcImage.left + nW;
		m_rcImage.bottom = m_rcImage.top + nH;
		
		if ( nW<Global.ScreenWidth && nH<Global.ScreenHeight )
		{
			m_rcImage.left = (Global.ScreenWidth-nW)/2;
			m_rcImage.top = (Global.ScreenHeight-nH)/2;
			m_rcImage.right = m_rcImage.left + nW;
			m_rcImage.bottom = m_rcImage.top + nH;
			setHeight(Global.ScreenHeight);
			setWidth(Global.ScreenWidth);
		}
		else if ( nW>Global.ScreenWidth && nH<Global.ScreenHeight )
		{
			m_rcImage.left = 0;
			m_rcImage.top = (Global.ScreenHeight-nH)/2;
			m_rcImage.right = m_rcImage.left + nW;
			m_rcImage.bottom = m_rcImage.top + nH;
			setHeight(Global.ScreenHeight);
			setWidth(nW);
		}
		else
		{
			if ( nW<Global.ScreenWidth && nH>Global.ScreenHeight )
			{
				m_rcImage.left = (Global.ScreenWidth-nW)/2;
				m_rcImage.top = 0;
				m_rcImage.right = m_rcImage.left + nW;
				m_rcImage.bottom = m_rcImage.top + nH;
				setHeight(nH);
				setWidth(Global.ScreenWidth);
			}
			
			if ( nW>Global.ScreenWidth && nH>Global.ScreenHeight )
			{
				m_rcImage.left = 0;
				m_rcImage.top = 0;
				m_rcImage.right = m_rcImage.left + nW;
				m_rcImage.bottom = m_rcImage.top + nH;
				setHeight(nH);
				setWidth(nW);
			}
		}
	}
	
	public boolean onDoubleTapEvent(MotionEvent event){
		return true;
	}

	/**
	 * Euclidean distance between the first two pointers, e.g. 5 for points (0,0) and (3,4); the
	 * event must hold at least two pointers.
	 */
	double spacing(MotionEvent event) {
		double x = event.getX(0) - event.getX(1);
	    double y = event.getY(0) - event.getY(1);
	    return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if ( m_GestureDetector != null)
			m_GestureDetector.onTouchEvent(event);
		// Returning true consumes the down event, so the rest of the gesture, including a second
		// tap, keeps reaching the detector.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// This fill comes after super.onDraw, so the opaque black covers any text the TextView
		// drew.
		canvas.drawColor(0xff000000);
		
		if ( m_image != null )
		{
			Rect imageRect = new Rect(0,0,m_image.getWidth(),m_image.getHeight());
			Paint paint = new Paint();
			
			canvas.drawBitmap(m_image, imageRect, m_rcImage, paint);
		}
	}
}
