/*
 * Draws one page of a dictionary's tree display, with indentation, expand markers and icons, and
 * turns a tap on a row into a tree selection. draw walks the rows from the page start kept in
 * MainActivity, decodes each node's byte word as the word list does, and records in MainActivity
 * whether the current position was lost. On release, onTouchEvent maps the touch to a row,
 * switches MainActivity to that node, resizes the page view and saves history. Rows and
 * hit-testing both use Global.LISTROWCELL_H and the visible rect of
 * MainActivity.mSpecTreeScrollView.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpecTreeView extends TextView{
	public static int m_nScrollPos = 0;
	
	private int	m_click_x = 0;
	private int	m_click_y = 0;
	
	private final Paint m_Paint = new Paint();
	
	public SpecTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		setWidth(Global.HSCROLL_WIDTH);
	}
	
	/**
	 * Only a release selects a row, so dragging over the tree does not change the selection. Down
	 * and move events are still consumed by returning true.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		m_click_x = (int)event.getX();
		m_click_y = (int)event.getY();

    	Rect rc = new Rect();
   	 	MainActivity.m_mainActivity.hideSoftKey();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
	        break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
	        MainActivity.mSpecTreeScrollView.getDrawingRect(rc);
    		rc.right = rc.left + Global.HSCROLL_WIDTH;
			
	        if (rc.contains(m_click_x, m_click_y)){
	        	int nID = (m_click_y - rc.top) / Global.LISTROWCELL_H; 
	        	if (MainActivity.m_mainActivity.GetgListPagePos() + nID < MainActivity.m_mainActivity.GetgListWords()){
	        		// The found position is set to the row within the page (nID), while
	        		// ChangeListTree gets the absolute index, page start plus nID. Setting the
	        		// tree flag switches the highlight colours in both views.
	        		MainActivity.m_mainActivity.SetgSpecialFindCurPos(nID);
		        	MainActivity.m_mainActivity.SetgbSpecialTreeList(true);
	        		MainActivity.m_mainActivity.ChangeListTree(MainActivity.m_mainActivity.GetgListPagePos() + nID);
			    	invalidate();
			    	
			    	// The page view gets the edit layout's height plus 15 when that is taller than
			    	// the area between PAGEVIEW_TOP and PAGEVIEW_BOTTOM, so it is never shorter
			    	// than that area.
			    	if (MainActivity.m_mainActivity.GetgEditLayoutHeight() > Global.PAGEVIEW_BOTTOM - Global.PAGEVIEW_TOP)
						MainActivity.mPageView.setHeight(MainActivity.m_mainActivity.GetgEditLayoutHeight() + 15);
					else MainActivity.mPageView.setHeight(Global.PAGEVIEW_BOTTOM - Global.PAGEVIEW_TOP);

			    	int	index = MainActivity.m_mainActivity.GetgEditIndex();
					MainActivity.m_mainActivity.InsertHistoryItem(index);
					MainActivity.m_mainActivity.SaveHistory();
			    	MainActivity.m_mainActivity.SetScrollPos();
	        	}
	        }
	        break;
		}
		return true;
	}
	
	/**
	 * Rows are drawn only for a non-main dictionary in tree display mode. Otherwise only the
	 * background and frame are painted and no redraw is requested.
	 */
	public void draw(Canvas canvas)
	{
    	byte[]	szTemp = new byte[32];
    	int n;
    	int	xp = 0;
    	int	yp = 0;
    	int	yi = 0;
    	int	j;
    	char	strBuf[] = new char[1];
    	Rect	rc = new Rect();
    	
    	int	ListTreeIndex = MainActivity.m_mainActivity.GetgListPagePos();
		canvas.drawColor(Color.WHITE);
		
		m_Paint.setAntiAlias(true);
		m_Paint.setTextSize(18);
		m_Paint.setTypeface(PageView.face1);
        
		Rect	rcView  = new Rect();
		Rect	rcHorRect = new Rect();
		int		xpsplit = rcView.left + 5;
		MainActivity.mSpecTreeScrollView.getDrawingRect(rcView);
		MainActivity.mSpecTreeHScrollView.getDrawingRect(rcHorRect);
		
		// The frame spans the horizontal scroll view's visible width and the vertical scroll
		// view's visible height.
		m_Paint.setColor(0x7d7d7d00);
		m_Paint.setStyle(Style.STROKE);
		canvas.drawRect(rcHorRect.left, rcView.top, rcHorRect.right, rcView.bottom, m_Paint);

		if (MainActivity.m_mainActivity.GetgDicKind() != Global.DIC_MAIN && MainActivity.m_mainActivity.IsghDispListTree()){
			MainActivity.m_mainActivity.SetgbLostPos(false);
			yp = rcView.top + 15;
			// yi is the icon top, 4 px above yp, and both advance one row height per row.
			yi = rcView.top + 11;
			for (int i = MainActivity.m_mainActivity.GetgListPagePos(); 
							i < MainActivity.m_mainActivity.GetgListPagePos() + MainActivity.m_mainActivity.GetgListPageSize() && i < MainActivity.m_mainActivity.GetgListWords(); i++){

				if (i == MainActivity.m_mainActivity.GetgListCurPos()){
        			rc.set(rcView);
        			rc.left += 1;
        			rc.right -= 1;
					rc.top = yp - 13;
					rc.bottom = rc.top + Global.LISTROWCELL_H;
					if (MainActivity.m_mainActivity.GetgbSpecialTreeList()){
						m_Paint.setColor(0xffa8caff);
						m_Paint.setStyle(Style.FILL);
						canvas.drawRect(rc.left, rc.top, rc.left + Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
						m_Paint.setColor(0xff99bfd3);
						m_Paint.setStyle(Style.STROKE);
						canvas.drawRect(rc.left, rc.top, rc.left + Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
					}
					else {
	        			m_Paint.setColor(0xffc0c0c0);
	        			m_Paint.setStyle(Style.FILL);
		        		canvas.drawRect(rc.left, rc.top, rc.left + Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
		        		m_Paint.setColor(0xffa0a0a0);
		        		m_Paint.setStyle(Style.STROKE);
		        		canvas.drawRect(rc.left, rc.top, rc.left + Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
					}
	        		m_Paint.setColor(Color.BLACK);
				}
				// ListTreeIndex steps with i, so it is the node for this row. The indent is 7 px
				// plus 17 px per unit of the node's tree value, so a value of 2 starts the row at
				// left + 41.
				xp = rcView.left + 10 - 3 + MainActivity.m_mainActivity.GetghDispListTreeOftreeID(ListTreeIndex) * 17;
				m_Paint.setColor(0x7d7d7d00);
				// A separator is drawn above each row, and one more after the loop closes the last
				// row.
				canvas.drawLine(xpsplit, yp - 13, Global.HSCROLL_WIDTH-1, yp - 13, m_Paint);
				m_Paint.setColor(0xff000000);
				// A node with children gets a closed or open marker by its open flag, then a
				// folder icon, each in a 17 px slot. A childless node gets an empty slot and an
				// item icon, except the first three nodes, which start at LISTROWCELL_X with no
				// icon.
				if (MainActivity.m_mainActivity.GetghDispListTreeOfsubSize(ListTreeIndex) > 0){
					if (MainActivity.m_mainActivity.GetghDispListTreeOfbOpen(ListTreeIndex) == 0){
						Bitmap image = Util.decodeRaw(getResources(), R.drawable.nodeclose);
						canvas.drawBitmap(image, xp, yi, m_Paint);
					}
					else{
						Bitmap image = Util.decodeRaw(getResources(), R.drawable.nodeopen);
						canvas.drawBitmap(image, xp, yi, m_Paint);
					}
					xp += 17;
					Bitmap image = Util.decodeRaw(getResources(), R.drawable.folder);
					canvas.drawBitmap(image, xp, yi, m_Paint);
					xp += 17;
				}
				else {
					if (ListTreeIndex < 3) xp = rcView.left + Global.LISTROWCELL_X;
					else{
						xp += 17;
						Bitmap image = Util.decodeRaw(getResources(), R.drawable.item);
						canvas.drawBitmap(image, xp, yi, m_Paint);
						xp += 17;
					}
				}

				j = 0;
				byte[] szWord = MainActivity.m_mainActivity.GetghDispListTreeOfszWord(ListTreeIndex);
				while (szWord[j] != 0) {
					if (szWord[j] == '<' && szWord[j+1] == '/' && szWord[j+2] == 'S'){
						j += 3;
						szTemp[0] = szWord[j];
						szTemp[1] = 0;
						n = Util.atoi(szTemp, 1); 
						j += 2;
						MainActivity.m_mainActivity.FontTypeProc((byte)n);
						continue;
					}
					char wCode = Util.MAKEWORD(szWord[j], (byte)0);
					if (wCode > 127){
						wCode = Util.MAKEWORD(szWord[j+1], szWord[j]);
						j++;
					}
					if (wCode > 127){
        				byte[]	s = new byte[2];
        				Util.CharToByte(wCode, s);
        				wCode = MainActivity.m_mainActivity.CharConvKukyuToUnicode(s);	
					}
					strBuf[0] = wCode;
					String str = new String(strBuf);
					if (str != null){
						canvas.drawText(str, xp, yp + 12, m_Paint);
					}
					int nWidth = (int) Math.ceil(m_Paint.measureText(str, 0, 1));
					xp += nWidth;
					j++;
				}
				ListTreeIndex++;
				yp += Global.LISTROWCELL_H;
				yi += Global.LISTROWCELL_H;
			}
			// A current position of -1 clears the edit index and raises the lost flag. Any other
			// value clears the flag.
			if (MainActivity.m_mainActivity.GetgListCurPos() == -1) {
				MainActivity.m_mainActivity.SetgEditIndex(-1);
	      			MainActivity.m_mainActivity.SetgbLostPos(true);
			}
			else MainActivity.m_mainActivity.SetgbLostPos(false);
			m_Paint.setColor(0x7d7d7d00);
			canvas.drawLine(xpsplit, yp - 13, Global.HSCROLL_WIDTH-1, yp - 13, m_Paint);
			m_Paint.setColor(0xff000000);
			invalidate();
		}
	}
}
