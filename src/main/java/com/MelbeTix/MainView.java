/*
 * Paints the frame around the dictionary views and turns touches on its buttons and tabs into view
 * and dictionary switches. The frame holds a background, an editbox backdrop, three banner
 * buttons, two dictionary tabs and a focus cursor. On each draw the content is chosen from
 * MainActivity's view state, dictionary kind, focus index and menu flag, and touches write those
 * same fields before calling MainActivity's show, hide and tab methods. Drawing and hit testing
 * share one geometry: the banner buttons are packed leftward from the right margin as help,
 * history, search, and the two tabs sit at TAB_X just above and below the vertical middle. All
 * bitmaps are scaled once, when the view is built.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MainView extends View{
	private OnClickListener mNextListener = new OnClickListener(){
		public void onClick(View v) {
		}
	};
	private Paint m_paint = new Paint();
	/**
	 * Bitmaps are scaled from their design size by fWRate and fHRate. Tab widths round to the
	 * nearest pixel through the +0.5f, while the other sizes truncate. These initialisers run at
	 * construction and read MainActivity.m_mainActivity, so that instance must exist before this
	 * view is inflated.
	 */
	private Bitmap m_spec_default_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.tab_special_default),
			Global.TAB_W, Global.TAB_H,
			(int)(Global.TAB_W * Global.fWRate + 0.5f),
			(int)(Global.TAB_H * Global.fHRate));
	
	private Bitmap m_spec_dispress_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.tab_special_dispress),
			Global.TAB_W, Global.TAB_H,
			(int)(Global.TAB_W * Global.fWRate + 0.5f),
			(int)(Global.TAB_H * Global.fHRate));
	
	private Bitmap m_general_default_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.tab_general_default),
			Global.TAB_W, Global.TAB_H,
			(int)(Global.TAB_W * Global.fWRate + 0.5f),
			(int)(Global.TAB_H * Global.fHRate));
	
	private Bitmap m_general_dispress_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.tab_general_dispress),
			Global.TAB_W, Global.TAB_H,
			(int)(Global.TAB_W * Global.fWRate + 0.5f),
			(int)(Global.TAB_H * Global.fHRate));
	
	private Bitmap m_search_default_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.search_default), Global.MENUBTN_W, Global.MENUBTN_H,
			(int)(Global.MENUBTN_W * Global.fWRate), (int)(Global.MENUBTN_H * Global.fHRate));

	
	private Bitmap m_search_act_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.search_act), Global.MENUBTN_W, Global.MENUBTN_H,
			(int)(Global.MENUBTN_W * Global.fWRate), (int)(Global.MENUBTN_H * Global.fHRate));
	
	private Bitmap m_history_default_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.history_default), Global.MENUBTN_W, Global.MENUBTN_H,
			(int)(Global.MENUBTN_W * Global.fWRate), (int)(Global.MENUBTN_H * Global.fHRate));

	private Bitmap m_history_act_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.history_act), Global.MENUBTN_W, Global.MENUBTN_H,
			(int)(Global.MENUBTN_W * Global.fWRate), (int)(Global.MENUBTN_H * Global.fHRate));
	
	private Bitmap m_help_default_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.help_default), Global.MENUBTN_W, Global.MENUBTN_H,
			(int)(Global.MENUBTN_W * Global.fWRate), (int)(Global.MENUBTN_H * Global.fHRate));

	private Bitmap m_help_act_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.help_down), Global.MENUBTN_W, Global.MENUBTN_H,
			(int)(Global.MENUBTN_W * Global.fWRate), (int)(Global.MENUBTN_H * Global.fHRate));
	
	private Bitmap m_background_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.main_back),
			Global.MAINBACK_W, Global.MAINBACK_H,
			(int)(Global.MAINBACK_W * Global.fWRate), 
			(int)(Global.MAINBACK_H * Global.fHRate));
	
	/**
	 * Only the width of the editbox backdrop is scaled; its height stays at EDITBOXLYT_H.
	 */
	private Bitmap m_editbox_background_bmp = MainActivity.m_mainActivity.m_myImg.loadScaledBitmap(getResources()
			.getDrawable(R.drawable.editbox),
			Global.EDITBOXLYT_W, 
			Global.EDITBOXLYT_H,
			(int)(Global.EDITBOXLYT_W * Global.fWRate), 
			Global.EDITBOXLYT_H);
	
	/**
	 * These sizes come from the scaled bitmaps, so they must be declared after them, because Java
	 * runs field initialisers in textual order.
	 */
	private int m_tab_width = m_spec_default_bmp.getWidth();
	private int m_tab_height = m_spec_default_bmp.getHeight();
	
	private int m_bnr_btn_width = m_help_default_bmp.getWidth();
	private int m_bnr_btn_height = m_help_default_bmp.getHeight();
	
	/**
	 * The cursor is decoded at its raw size, with no scaling.
	 */
	private Bitmap m_cursor_bmp = Util.decodeRaw(getResources(), R.drawable.cursor);
	private int	m_cursor_w = m_cursor_bmp.getWidth();
	private int m_cursor_h = m_cursor_bmp.getHeight();
	
	public MainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		m_paint.setAntiAlias(true);
		
		// background 그리기 
		canvas.drawBitmap(m_background_bmp, 0, 
				(int)((Global.TOPVIEW_H) * Global.fHRate) + Global.MIDDLEVIEW_H, m_paint);
		
		// With button width w and right edge R = ScreenWidth - BANNER_RIGHT_MARGIN, search is
		// drawn at R-3w, history at R-2w and help at R-w. For example, ScreenWidth 480, margin 10
		// and w 50 give 320, 370 and 420. Only the button of the current state uses its active
		// bitmap, and the editbox backdrop is drawn only in the search state.
		switch(MainActivity.m_mainActivity.m_ViewState)
		{
		case Global.SEARCH_STATE :
			canvas.drawBitmap(m_search_act_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 3), 0, m_paint);	
			canvas.drawBitmap(m_help_default_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - m_bnr_btn_width, 0, m_paint);
			canvas.drawBitmap(m_history_default_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 2), 0, m_paint);
			
			canvas.drawBitmap(m_editbox_background_bmp,
					(int)(Global.EDITBOXLYT_X * Global.fWRate), 
					(int)((Global.TOPVIEW_H) * Global.fHRate) + Global.TOPVIEW_EDITVIEW_SPACE,
					m_paint);
			break;
		case Global.HISTORY_STATE :
			canvas.drawBitmap(m_search_default_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 3), 0, m_paint);
			canvas.drawBitmap(m_help_default_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - m_bnr_btn_width, 0, m_paint);
			canvas.drawBitmap(m_history_act_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 2), 0, m_paint);
			break;
		case Global.HELP_STATE :
			canvas.drawBitmap(m_search_default_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 3), 0, m_paint);
			canvas.drawBitmap(m_help_act_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - m_bnr_btn_width, 0, m_paint);
			canvas.drawBitmap(m_history_default_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 2), 0, m_paint);
			break;
		}
		
		// Tabs appear only in the search state. The spec tab's bottom edge is at (ScreenHeight -
		// TAB_SPACE)/2 and the general tab's top is at ScreenHeight/2 + TAB_SPACE, and the
		// dictionary kind picks which bitmap of each pair is used. The invalidate() in these
		// branches asks for another frame, so the search screen keeps repainting.
		if(MainActivity.m_mainActivity.GetgDicKind() == Global.DIC_MAIN && MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE)
		{
			canvas.drawBitmap(m_spec_dispress_bmp, Global.TAB_X, 
					((Global.ScreenHeight - Global.TAB_SPACE) / 2 - m_tab_height), m_paint);

			canvas.drawBitmap(m_general_default_bmp, Global.TAB_X, 
					((Global.ScreenHeight  / 2) + Global.TAB_SPACE), m_paint);

			invalidate();
		}
		else if(MainActivity.m_mainActivity.GetgDicKind() == Global.DIC_SPECIAL && MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE)
		{
			canvas.drawBitmap(m_spec_default_bmp, Global.TAB_X, 
					((Global.ScreenHeight - Global.TAB_SPACE) / 2 - m_tab_height), m_paint);
		
			canvas.drawBitmap(m_general_dispress_bmp, Global.TAB_X, 
					((Global.ScreenHeight  / 2) + Global.TAB_SPACE), m_paint);
		
			invalidate();
		} 
	
		// The cursor's left edge is placed at the centre of a button. Focus 0, 1 and 2 sit at
		// R-2.5w, R-1.5w and R-0.5w, the middles of search, history and help, which are the focus
		// values onTouchEvent sets for those buttons.
		if(MainActivity.m_mainActivity.m_bMenuPressed == true)
		{
			switch (MainActivity.m_mainActivity.m_nFocus) 
			{
			case 0:
				canvas.drawBitmap(m_cursor_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 2)  - (m_bnr_btn_width / 2), 0, m_paint);
				break;
			case 1:
				canvas.drawBitmap(m_cursor_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 1)  - (m_bnr_btn_width / 2), 0, m_paint);
				break;
			case 2:
				canvas.drawBitmap(m_cursor_bmp, Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 0)  - (m_bnr_btn_width / 2), 0, m_paint);
				break;
			case 3:
				// Focus 3 and 4 use fixed pixel positions and are shown only in the search state.
				if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE){
					canvas.drawBitmap(m_cursor_bmp, 513, 
						55 - m_cursor_h, m_paint);
				}
				break;	
			case 4:
				if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE){
					canvas.drawBitmap(m_cursor_bmp, Global.ScreenWidth - 20 - 25 - 3, 
						55 - m_cursor_h, m_paint);
				}
				break;	
			case 5:
				// Focus 5 and 6 put the cursor above the spec tab and the general tab, matching
				// the focus values that tab touches set.
				if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE){
					canvas.drawBitmap(m_cursor_bmp, 
							Global.TAB_X + m_tab_width / 2, (Global.ScreenHeight - Global.TAB_SPACE) / 2 - m_tab_height - m_cursor_h, m_paint);
				}
				break;
			case 6:
				if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE){
					canvas.drawBitmap(m_cursor_bmp, 
							Global.TAB_X + m_tab_width / 2, Global.ScreenHeight / 2 + Global.TAB_SPACE - m_cursor_h, m_paint);
				}
			}
		}
	}
	
	
	/**
	 * Acts only while m_bFindData is true and bRecord is false; otherwise every touch returns
	 * false after the menu is hidden. The action type is not checked, so a switch happens on the
	 * first event of a gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX() ; 
		float y = event.getY();
		int nPos;
		
		MainActivity.m_mainActivity.hideMenu();
		
		if(MainActivity.m_mainActivity.m_bFindData && MainActivity.m_mainActivity.bRecord == false)
		{
			nPos = CheckTouchPos(x, y);
			
			// CheckTouchPos gives 0 for the spec tab, 1 for the general tab, 2 for help, 3 for
			// history, 4 for search and -1 for nothing.
			switch(nPos)
			{
			case 0:
				// A tab touch switches only when the other dictionary is active. It swaps the
				// visible scroll views, showing either the spec list and tree or the main list,
				// before calling OnTab; touching the tab that is already active only repaints.
				if(MainActivity.m_mainActivity.GetgDicKind() == Global.DIC_MAIN)
				{
					MainActivity.m_mainActivity.m_nFocus = 5;
					MainActivity.mSpecListScrollView.setVisibility(View.VISIBLE);
					MainActivity.mSpecTreeScrollView.setVisibility(View.VISIBLE);
					MainActivity.mListScrollView.setVisibility(View.INVISIBLE);
					MainActivity.m_mainActivity.OnTab();
				}
				invalidate();
				break;
			case 1:
				if(MainActivity.m_mainActivity.GetgDicKind() == Global.DIC_SPECIAL)
				{
					MainActivity.m_mainActivity.m_nFocus = 6;
					MainActivity.mListScrollView.setVisibility(View.VISIBLE);
					MainActivity.mSpecListScrollView.setVisibility(View.INVISIBLE);
					MainActivity.mSpecTreeScrollView.setVisibility(View.INVISIBLE);
					MainActivity.m_mainActivity.OnTab();
				}
				invalidate();
				break;
				
			case 2:
				// Each banner switch hides the view of the current state, then sets the state and
				// focus before showing the new view. Touching the button of the state already
				// shown returns false, which stops the rest of that gesture from being delivered.
				if(MainActivity.m_mainActivity.m_ViewState != Global.HELP_STATE){
					if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE)
						MainActivity.m_mainActivity.HideSearchView();
					else 
						MainActivity.m_mainActivity.HideHistoryView();
					MainActivity.m_mainActivity.m_ViewState = Global.HELP_STATE;
					MainActivity.m_mainActivity.m_nFocus = 2;
					MainActivity.m_mainActivity.ShowHelpView();
					// 사용방법 창을 보여준다 
					invalidate();
				}
				else
					return false;
				break;
			case 3:
				if(MainActivity.m_mainActivity.m_ViewState != Global.HISTORY_STATE){
					if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE)
						MainActivity.m_mainActivity.HideSearchView();
					else 
						MainActivity.m_mainActivity.HideHelpView();
					MainActivity.m_mainActivity.m_ViewState = Global.HISTORY_STATE;
					MainActivity.m_mainActivity.m_nFocus = 1;
					// 이력창을 보여준다
					MainActivity.m_mainActivity.ShowHistoryView();
					invalidate();
				}
				else
					return false;
				break;
			case 4:
				if(MainActivity.m_mainActivity.m_ViewState != Global.SEARCH_STATE)
				{
					if(MainActivity.m_mainActivity.m_ViewState == Global.HISTORY_STATE)
						MainActivity.m_mainActivity.HideHistoryView();
					else 
						MainActivity.m_mainActivity.HideHelpView();

					MainActivity.m_mainActivity.m_ViewState = Global.SEARCH_STATE;
					MainActivity.m_mainActivity.m_nFocus = 0;
					MainActivity.m_mainActivity.ShowSearchView();	
					invalidate();
					// The soft keyboard is hidden after the search view is shown, and also for any
					// touch that hits nothing.
					MainActivity.m_mainActivity.hideSoftKey();	
				}
				else
					return false;
				break;
			default :
				MainActivity.m_mainActivity.hideSoftKey();		
			}
			// After a touch the code acts on, the return value comes from View.onTouchEvent.
			return super.onTouchEvent(event);	
		}
	
		
		return false;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);	
	}
	
	/**
	 * Ranges are half-open and tested in order, and the first match wins. Tabs register only
	 * outside the help and history states, so a tab touch in those states yields -1. Example with
	 * R = 470 and w = 50: for y below the button height, x from 420 to 469 is help (2), 370 to 419
	 * is history (3) and 320 to 369 is search (4).
	 */
	private int CheckTouchPos(float x, float y)
	{
		int nPos=-1;
		
		// The tabs are hit where onDraw puts them.
		if(x >= Global.TAB_X && x < Global.TAB_X + m_tab_width &&
			y >= (Global.ScreenHeight - Global.TAB_SPACE) / 2 - m_tab_height && y < (Global.ScreenHeight - Global.TAB_SPACE) / 2)
		{
			if(MainActivity.m_mainActivity.m_ViewState != Global.HELP_STATE
					&& MainActivity.m_mainActivity.m_ViewState != Global.HISTORY_STATE)
				nPos = 0;
										
		}
		else if(x >= Global.TAB_X && x < Global.TAB_X + m_tab_width &&
				y >= Global.ScreenHeight / 2 + Global.TAB_SPACE && y < Global.ScreenHeight / 2 + Global.TAB_SPACE + m_tab_height)
		{
			if(MainActivity.m_mainActivity.m_ViewState != Global.HELP_STATE
					&& MainActivity.m_mainActivity.m_ViewState != Global.HISTORY_STATE)
				nPos = 1;
		}
		else if(x >= (Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - m_bnr_btn_width) && x < (Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN) &&
				y >= 0 && y < m_bnr_btn_height)
		{
			nPos = 2;
		}
		else if(x >= (Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 2)) && x < (Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - m_bnr_btn_width) &&
				y >= 0 && y < m_bnr_btn_height)
		{
			nPos = 3;
		}
		else if(x >= (Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 3)) && x < (Global.ScreenWidth - Global.BANNER_RIGHT_MARGIN - (m_bnr_btn_width * 2)) &&
				y >= 0 && y < m_bnr_btn_height)
		{
			nPos = 4;
		}
					
		return nPos;
	}
	
}
