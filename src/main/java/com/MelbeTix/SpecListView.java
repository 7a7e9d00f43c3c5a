/*
 * Draws one page of the special-dictionary word list and turns taps on it into word selections.
 * draw reads the page start, page size, word count and current position from the shared
 * MainActivity instance, decodes each stored byte word glyph by glyph and highlights the current
 * row. onTouchEvent maps a touch to a row of that same page and passes the chosen index back to
 * MainActivity. Both methods measure rows by Global.LISTROWCELL_H from the visible rect of
 * MainActivity.mSpecListScrollView, so hit-testing and drawing line up only while both use that
 * rect.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpecListView extends TextView {
	public static int m_nScrollPos = 0;
	
	private int	m_click_x = 0;
	private int	m_click_y = 0;
	
	GestureDetector m_gesture = null;
	
	private final Paint m_Paint = new Paint();
	
	/**
	 * Fading edges are turned off and the width is fixed at Global.HSCROLL_WIDTH, the same width
	 * the touch and highlight code use as the row's right edge.
	 */
	public SpecListView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		setWidth(Global.HSCROLL_WIDTH);
	}
	
	/**
	 * Runs for every action of a touch, so a drag across rows selects each row it crosses.
	 * Returning true keeps the rest of the gesture coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		m_click_x = (int)event.getX();
		m_click_y = (int)event.getY();
    	Rect rc = new Rect();

   	 	MainActivity.m_mainActivity.hideSoftKey();
		
		// The scroll view's visible area, in content coordinates, is the rect touches are tested
		// against. Trimming its right edge to HSCROLL_WIDTH ignores touches beyond the list
		// column.
		MainActivity.mSpecListScrollView.getDrawingRect(rc);
		rc.right = rc.left + Global.HSCROLL_WIDTH;
			
		if (rc.contains(m_click_x, m_click_y)){
			// Row within the visible page: with a row height of 20, a touch 45 px below the
			// visible top gives 45 / 20 = 1, the second row, and the word index is the page start
			// plus that.
			int nID = (m_click_y - rc.top) / Global.LISTROWCELL_H; 
			// Rows past the last found word are empty, so touches there are ignored.
			if (MainActivity.m_mainActivity.GetgSpecialFindPagePos() + nID < MainActivity.m_mainActivity.GetgSpecialFindWords()){
				// Clearing the tree flag marks the list as the source of the selection, which draw
				// uses to pick the highlight colours.
				MainActivity.m_mainActivity.SetgbSpecialTreeList(false);			
				MainActivity.m_mainActivity.ChangeListWord(MainActivity.m_mainActivity.GetgSpecialFindPagePos() + nID);
				int	index = MainActivity.m_mainActivity.GetgEditIndex();
				// Only the lifting finger records the word, once per touch: the history entry is
				// inserted before it is saved, so the save includes this word.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					MainActivity.m_mainActivity.InsertHistoryItem(index);
					MainActivity.m_mainActivity.SaveHistory();
				}
		    	MainActivity.mSpecListView.invalidate();
		    	MainActivity.m_mainActivity.SetScrollPos();
			}
		}
		 		 
		return true;
	}
	
	/**
	 * Paints a white background, then, only for Global.DIC_SPECIAL, one row per word from the page
	 * start until the page size or the word count runs out. Each row's baseline is yp + 12, with
	 * yp starting 15 below the visible top, and the current row's highlight runs from yp - 13 for
	 * one row height.
	 */
	public void draw(Canvas canvas)
	{
		// vertical text offset switched by the "</S" tags in the sorted list
		int fonttype = 0;
		int	n;
		int	xp = 0;
		int	yp = 0;
		int j;
		char	strBuf[] = new char[1];
		byte[]	szWord;
    	byte	szTemp[] = new byte[32];
    	Rect	rc = new Rect();
		
		canvas.drawColor(Color.WHITE);
		
		m_Paint.setAntiAlias(true);
		m_Paint.setTextSize(18);
		m_Paint.setTypeface(PageView.face1);

		Rect	rcView  = new Rect();
		MainActivity.mSpecListScrollView.getDrawingRect(rcView);
    	if(MainActivity.m_mainActivity.GetgDicKind() == Global.DIC_SPECIAL) {
    		// A negative found-word count only sets the start position, and no row is drawn.
    		if (MainActivity.m_mainActivity.GetgFindWords()<0){
    			xp = rcView.left + Global.LISTROWCELL_X;
    			yp = rcView.top + Global.LISTROWCELL_H;
    		}
    		else {
    	    	if (MainActivity.m_mainActivity.IsghDispListTree() && !MainActivity.m_mainActivity.IsghMainSearchIndex()){
        	    	// In tree display mode without the main search index, rows are drawn only when
        	    	// the found count equals the maximum, reading every word from the sorted list
        	    	// with kind 0.
        	    	if (MainActivity.m_mainActivity.GetgSpecialFindWords() == MainActivity.m_mainActivity.GetgSpecialMax()){
        	    		yp = rcView.top + 15;
        	        	for(int i = MainActivity.m_mainActivity.GetgSpecialFindPagePos(); 
        	        			i < MainActivity.m_mainActivity.GetgSpecialFindPagePos() + MainActivity.m_mainActivity.GetgSpecialFindPageSize() && i < MainActivity.m_mainActivity.GetgSpecialFindWords(); i++){
        	        			
        	        		szWord = MainActivity.m_mainActivity.GetSpecialSortListWord(0, i);
        	        		if (i==MainActivity.m_mainActivity.GetgSpecialFindCurPos()){
        	        			// rc is a copy of rcView, so later rows keep their left edge.
        	        			rc.set(rcView);
        	        			rc.left += 1;
        	        			rc.right -= 1;
        	        			rc.top = yp - 13;
        	        			rc.bottom = rc.top + Global.LISTROWCELL_H;
        	        			// The tree flag chooses the highlight colours. The list's touch
        	        			// handler clears it and the tree's touch handler sets it.
        	        			if (MainActivity.m_mainActivity.GetgbSpecialTreeList()){
	        	        			m_Paint.setColor(0xffff0000);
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
        	        		xp = rcView.left + Global.LISTROWCELL_X;
        	        		j = 0;
        	        		// An empty word ends the whole page, not just this row.
        	        		if (szWord[j] == 0) break;
        	        		while (szWord[j] != 0){
        	        			// A "</S" tag carries one digit followed by one more byte. For
        	        			// "</S1>ab", j moves to '1', n becomes 1, and j += 2 lands on 'a'.
        	        			// Here the digit only sets a 5 px downward text offset that lasts
        	        			// for later rows too, and 0 resets it.
        	        			if (szWord[j] == '<' && szWord[j+1] == '/' && szWord[j+2] == 'S'){
        	        				j += 3;
        	        				szTemp[0] = szWord[j];
        	        				szTemp[1] = 0;
        	        				n = Util.atoi(szTemp, 1); 
        	        				j += 2;
        	        				if (n==0) {
        	        					fonttype = 0;
        	        				}
        	        				else fonttype = 5;
        	        				continue;
        	        			}
        	        			// When the first byte alone gives a code above 127, it is taken as
        	        			// the lead of a two-byte code combined with the next byte, so j
        	        			// skips one extra byte. That code is then converted through
        	        			// CharConvKukyuToUnicode.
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
        	        				canvas.drawText(str, xp, yp + 12 + fonttype, m_Paint);
        	        			}
        	        			// Each glyph is drawn on its own and the pen moves right by its
        	        			// measured width, rounded up.
        	        			int nWidth = (int) Math.ceil(m_Paint.measureText(str, 0, 1));
        	        			xp += nWidth;
        	        			j++;
        	        		}
        	        		yp += Global.LISTROWCELL_H;
        	        	}
        	    	}
    	    	}
    	    	else {
        	    	// Here a full count reads the sorted list and a partial count reads the
        	    	// search-result list, both by the current dictionary kind.
        	    	yp = rcView.top + 15;
        	    	for(int i = MainActivity.m_mainActivity.GetgSpecialFindPagePos(); 
        	    			i < MainActivity.m_mainActivity.GetgSpecialFindPagePos() + MainActivity.m_mainActivity.GetgSpecialFindPageSize() && i < MainActivity.m_mainActivity.GetgSpecialFindWords(); i++){
        	    		if (MainActivity.m_mainActivity.GetgSpecialFindWords() == MainActivity.m_mainActivity.GetgSpecialMax())
            	    		szWord = MainActivity.m_mainActivity.GetSpecialSortListWord(MainActivity.m_mainActivity.GetgDicKind(), i);
            	    	else szWord = MainActivity.m_mainActivity.GetSpecialListWord(MainActivity.m_mainActivity.GetgDicKind(), i);
        	    		if (i==MainActivity.m_mainActivity.GetgSpecialFindCurPos()){
        	    			rc.set(rcView);
    	        			rc.left += 1;
    	        			rc.right -= 1;
        	    			rc.top = yp - 13;
        	    			rc.bottom = rc.top + Global.LISTROWCELL_H;
    	        			if (!MainActivity.m_mainActivity.GetgbSpecialTreeList()){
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
    	    			xp = rcView.left + Global.LISTROWCELL_X;	
    	    			j = 0;
    	    			while (szWord[j] != 0){
    	    				if (szWord[j] == '<' && szWord[j+1] == '/' && szWord[j+2] == 'S'){
    	    					j += 3;
    	    					szTemp[0] = szWord[j];
    	    					szTemp[1] = 0;
    	    					n = Util.atoi(szTemp, 1); 
    	    					j += 2;
    	    					// In this branch the tag digit goes to FontTypeProc, so fonttype
    	    					// stays 0.
    	    					MainActivity.m_mainActivity.FontTypeProc((byte) n);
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
    	    					canvas.drawText(str, xp, yp + 12 + fonttype, m_Paint);
    	    				}
    	    				int nWidth = (int) Math.ceil(m_Paint.measureText(str, 0, 1));
    	    				xp += nWidth;
    	    				j++;
    	    			}
    	    			yp += Global.LISTROWCELL_H;
        	    	}
    	    	}
    		}
    	}
		// Requesting a redraw inside draw makes the view repaint again after each frame, so
		// changes made in MainActivity show up without another caller invalidating it.
		invalidate();
	}

}
