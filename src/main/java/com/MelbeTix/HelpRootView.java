/*
 * Draws the help screen's selector, two stacked image buttons that switch between the dictionary
 * manual and the dictionary information, and handles taps on them. The constructor loads
 * screen-scaled bitmaps through MainActivity's image helper, onDraw paints the selected button's
 * active image and the other's normal image, and onTouchEvent asks CheckTouchPos whether a touch
 * picked the other button. On a change it records the state in MainActivity, has MainActivity
 * switch and reinitialise its help content, then redraws. mViewState is the one piece of state
 * read by both drawing and hit testing.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HelpRootView extends View
{
    private Paint m_Paint = new Paint();

    /// Background and button bitmaps
    private Bitmap m_background_bmp;
    private Bitmap m_backMiddle_bmp;
    private Bitmap m_dicManualNmlBmp;
    private Bitmap m_dicManualActBmp;

    private Bitmap m_dicInfoNmlBmp;
    private Bitmap m_dicInfoActBmp;

    private int m_btn_width;
    private int m_btn_height;

    public int mViewState = Global.DIC_MANUAL;

    public HelpRootView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Needs MainActivity.m_mainActivity, Global.fWRate and Global.fHRate to be set before this
        // view is built; the background is scaled to the screen with 50 extra pixels of height.
        m_background_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources().getDrawable(R.drawable.help_back), Global.HELPBACK_W,  Global.HELPBACK_H,
                                                                                                            (int)(Global.HELPBACK_W * Global.fWRate), (int)(Global.HELPBACK_H * Global.fHRate) + 50);

        // Only the width is scaled here; the height stays at MIDDLEVIEW_H.
        m_backMiddle_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources().getDrawable(R.drawable.middle), Global.MIDDLEVIEW_W,  Global.MIDDLEVIEW_H,
                                                                                                            (int)(Global.MIDDLEVIEW_W * Global.fWRate), Global.MIDDLEVIEW_H);
        m_dicManualNmlBmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources().getDrawable(R.drawable.manual_nml), Global.HELPBTN_W,  Global.HELPBTN_H,
                                                                                                            (int)(Global.HELPBTN_W * Global.fWRate), (int)(Global.HELPBTN_H * Global.fHRate));
        m_dicManualActBmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources().getDrawable(R.drawable.manual_act), Global.HELPBTN_W,  Global.HELPBTN_H,
                                                                                                            (int)(Global.HELPBTN_W * Global.fWRate), (int)(Global.HELPBTN_H * Global.fHRate));

        m_dicInfoNmlBmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources().getDrawable(R.drawable.dicinfo_nml), Global.HELPBTN_W,  Global.HELPBTN_H,
                                                                                                            (int)(Global.HELPBTN_W * Global.fWRate), (int)(Global.HELPBTN_H * Global.fHRate));
        m_dicInfoActBmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources().getDrawable(R.drawable.dicinfo_act), Global.HELPBTN_W,  Global.HELPBTN_H,
                                                                                                            (int)(Global.HELPBTN_W * Global.fWRate), (int)(Global.HELPBTN_H * Global.fHRate));

        // All four button images are scaled to the same size, so the manual image's width and
        // height serve as the hit box for both buttons.
        m_btn_width = m_dicManualNmlBmp.getWidth();
        m_btn_height = m_dicManualNmlBmp.getHeight();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        //Draw Background Color
        canvas.drawColor(Color.WHITE);

        m_Paint.setAntiAlias(true);
        m_Paint.setTextSize(Global.DEFAULT_FONT_SIZE);
        m_Paint.setTypeface(PageView.face1);

        canvas.drawBitmap(m_background_bmp, 0, 0, m_Paint);

        // Any state other than these two leaves only the background drawn.
        switch(mViewState)
        {
        case Global.DIC_MANUAL:
            // With ScreenHeight 600 and a button height of 68, the manual button spans y 212 to
            // 280 and the info button 320 to 388, leaving HELPBTN_SPACE, 40 pixels, between them
            // around the vertical centre.
            canvas.drawBitmap(m_dicManualActBmp, Global.HELPBTN_X, (Global.ScreenHeight - Global.HELPBTN_SPACE)/2 - m_btn_height, m_Paint);
            canvas.drawBitmap(m_dicInfoNmlBmp, Global.HELPBTN_X, (Global.ScreenHeight + Global.HELPBTN_SPACE)/2, m_Paint);
            break;
        case Global.DIC_INFO:
            canvas.drawBitmap(m_dicManualNmlBmp, Global.HELPBTN_X, (Global.ScreenHeight - Global.HELPBTN_SPACE)/2 - m_btn_height, m_Paint);
            canvas.drawBitmap(m_dicInfoActBmp, Global.HELPBTN_X, (Global.ScreenHeight + Global.HELPBTN_SPACE)/2, m_Paint);
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch action, including moves and releases, runs the hit test, not only the
        // initial press.
        float x = event.getX();
        float y = event.getY();
        // CheckTouchPos returns -1 when nothing changes, so moves and repeated taps on the active
        // button do no work.
        int rtnVal = CheckTouchPos(x, y);

        switch(rtnVal)
        {
        case Global.DIC_MANUAL:
            // mViewState was already set by CheckTouchPos; invalidate redraws with it.
            MainActivity.m_helpState = Global.DIC_MANUAL;
            MainActivity.m_mainActivity.ChangeHelpType(Global.DIC_MANUAL);
            MainActivity.m_mainActivity.HelpInit();
            MainActivity.m_mainActivity.SetScrollPos();
            invalidate();
            break;
        case Global.DIC_INFO:
            MainActivity.m_helpState = Global.DIC_INFO;
            MainActivity.m_mainActivity.ChangeHelpType(Global.DIC_INFO);
            MainActivity.m_mainActivity.HelpInit();
            MainActivity.m_mainActivity.SetScrollPos();
            invalidate();
            break;
        }
        // Returns the base View result rather than true, so whether later events of the same
        // gesture arrive depends on whether the view is clickable.
        return super.onTouchEvent(event);
    }

    private int CheckTouchPos(float x, float y)
    {
        int rtnVal = -1; //-1: no state change

        // The ranges are half-open and repeat the rectangles onDraw uses, so a point on the manual
        // button's bottom edge, y 280 in the example above, misses both; both buttons share the
        // same x range.
        if(x >= Global.HELPBTN_X && x < Global.HELPBTN_X + m_btn_width && y >= (Global.ScreenHeight - Global.HELPBTN_SPACE)/2 - m_btn_height && y < (Global.ScreenHeight - Global.HELPBTN_SPACE)/2)
        {
            if(mViewState != Global.DIC_MANUAL) //Not already selected
            {
                mViewState = Global.DIC_MANUAL;
                rtnVal = Global.DIC_MANUAL;
            }
        }
        else if(x >= Global.HELPBTN_X && x < Global.HELPBTN_X + m_btn_width && y >= (Global.ScreenHeight + Global.HELPBTN_SPACE)/2 && y < (Global.ScreenHeight + Global.HELPBTN_SPACE)/2 + m_btn_height)
        {
            if(mViewState != Global.DIC_INFO) //Not already selected
            {
                mViewState = Global.DIC_INFO;
                rtnVal = Global.DIC_INFO;
            }
        }
        return  rtnVal;
    }
}
