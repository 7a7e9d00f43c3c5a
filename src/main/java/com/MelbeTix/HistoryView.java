/*
 * Draws the history of the selected dictionary as a column of words, newest first, and turns a tap
 * on a row into a word change in the activity. List position p maps to history slot count - p - 1,
 * so position 0 is the latest entry. The scroll view sets m_historyListPagePos, the first row
 * shown. m_historyListWords and m_historyListPageSize bound how many rows are drawn, and
 * m_historyListCurPos marks the highlighted one.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HistoryView extends TextView {
	
	/**
	 * Last vertical scroll offset in pixels, written by the history scroll view.
	 */
	public static int m_nScrollPos=0;

	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setFadingEdgeLength(0);
		this.setWidth(Global.HSCROLL_WIDTH);
		m_historyListWords = 0;
		m_historyListPagePos = 0;
		m_historyListCurPos = 0;
		m_historyListPageSize = 0;
	}
	private int m_click_x=0, m_click_y=0;
	public int m_historyListWords;
	public int m_historyListPagePos;
	public int m_historyListCurPos;
	public int m_historyListPageSize;
	private final Paint m_Paint = new Paint();
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		m_Paint.setAntiAlias(true);
		m_Paint.setTextSize((float)18.0);
		m_Paint.setTypeface(PageView.face1);
		Rect rcView =new Rect();
		MainActivity.mHistoryScrollView.getDrawingRect(rcView);
		// Calling invalidate() after painting requests the next frame, so the list keeps following
		// scroll and selection changes.
		DrawLeftPad(canvas);
		invalidate();
	}
	
	/**
	 * Draws up to m_historyListPageSize rows from the page position, stopping at the entry count;
	 * a null or empty word ends drawing for all later rows.
	 */
	private void DrawLeftPad(Canvas canvas) {
		int nRuby1, n, i;
		char[] strBuf=new char[1];
		byte[] szTemp =new byte[32];
		byte[] szWord;
		int xp, yp;
		char wCode;
		int charWidth ;
		String str ;
		Rect rc = new Rect();
		Rect rcView =new Rect();
		
		final int ROWHEIGHT=Global.LISTROWCELL_H;

		nRuby1 = 0;
		n = m_historyListWords;

		MainActivity.mHistoryScrollView.getDrawingRect(rcView);


		if (n >= 0) {
			yp = rcView.top + 15;
			for (int i1 = 0, index; i1 < m_historyListPageSize && m_historyListPagePos + i1 < n; ++i1) {
				// Reads from the end of the current dictionary's history: with count 10, page
				// position 3 and i1 0, slot 6 is used.
				index = MainActivity.m_mainActivity.m_itemHistory[MainActivity.m_mainActivity.m_nDictionary][MainActivity.m_mainActivity.m_nHistoryCount[MainActivity.m_mainActivity.m_nDictionary] - m_historyListPagePos - i1 - 1].getNIndex();
				if (MainActivity.m_mainActivity.m_nDictionary == Global.DIC_MAIN) szWord = MainActivity.m_mainActivity.GetUndoRedoWord(Global.DIC_MAIN, index);
				else szWord = MainActivity.m_mainActivity.GetUndoRedoWord(Global.DIC_SPECIAL, index);
				if ( szWord == null) return;
				// draw selection rectangle & change color
				if (m_historyListPagePos + i1 == m_historyListCurPos) {
					rc.set(rcView);
					rc.left++; rc.right--;
					rc.top = yp - 13;
					rc.bottom = rc.top + ROWHEIGHT;
					if (!MainActivity.m_mainActivity.m_bIsPageFocus) {
						m_Paint.setColor(0xffa8caff);
						m_Paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(rc.left,rc.top,rc.left+Global.HSCROLL_WIDTH,rc.bottom, m_Paint);
						m_Paint.setColor(0xff99bfd3);
						m_Paint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(rc.left,rc.top,rc.left+Global.HSCROLL_WIDTH,rc.bottom, m_Paint);
					} else {
						m_Paint.setColor(0xffcfcfcf);
						m_Paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(rc.left,rc.top,rc.left+Global.HSCROLL_WIDTH,rc.bottom, m_Paint);
						m_Paint.setColor(0xffa0a0a0);
						m_Paint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(rc.left,rc.top,rc.left+Global.HSCROLL_WIDTH,rc.bottom, m_Paint);
					}
					m_Paint.setColor(0xff000000);
				}
				xp = rcView.left + Global.LISTROWCELL_X;

				i = 0;
				if (szWord[i] == 0) return;

				// process WideCode
				while (szWord[i] != 0) {
					// Only the S sequence is handled in list words: digit 0 restores the baseline
					// and any other digit lowers it 5 pixels, then the digit and one following
					// byte are skipped.
					if (szWord[i] == '<' && szWord[i+1] == '/' && szWord[i+2] == 'S') {
						i += 3;
						szTemp[0] = szWord[i];
						szTemp[1] = 0;
						int nType = Util.atoi(szTemp, 1);
						i += 2;		// move to next escape sequence
						if (nType == 0) nRuby1 = 0;
						else nRuby1 = 5;
						continue;
					}

					szTemp[0] = 0;
					// A byte giving a code above 0x7F pairs with the next byte into one two-byte
					// code, which the activity maps to Unicode.
					wCode = Util.MAKEWORD(szWord[i], szTemp[0]);
					if (wCode > 0x7F) {
						wCode = Util.MAKEWORD(szWord[i+1], szWord[i]);
						i++;
					}
					if (wCode > 0x7F) {
						// TwoByteCode 한글/한자
						byte[] wData=new byte[2];
						Util.CharToByte(wCode, wData);
						wCode = MainActivity.m_mainActivity.CharConvKukyuToUnicode(wData);
					}
					// draw item
					strBuf[0] = wCode;
					str = new String(strBuf);
					if (str != null) canvas.drawText(str, xp, yp+12+nRuby1, m_Paint);
			        // Unlike the help view, the pen advances by the paint's measured width,
			        // rounded up.
			        charWidth = (int)Math.ceil( m_Paint.measureText(str, 0, 1));
					xp += charWidth; 
					i++;
				}
				yp +=ROWHEIGHT;
			}
		} else {
			xp = rcView.left + Global.LISTROWCELL_X;
			yp = rcView.top+Global.LISTROWCELL_H;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_click_x = (int) event.getX();
		m_click_y = (int) event.getY();
		Rect rc=new Rect();
		int nID;

		// Any touch here clears page focus, which switches the highlight colours.
		MainActivity.m_mainActivity.m_bIsPageFocus = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			MainActivity.mHistoryScrollView.getDrawingRect(rc);
			if (rc.contains(m_click_x, m_click_y)) {
				// left pad (history)
				nID = (m_click_y - rc.top) / Global.LISTROWCELL_H;
				// A tap below the last entry leaves the switch here, so SetScrollPos is not
				// called.
				if (m_historyListPagePos + nID >= m_historyListWords) break;
				// 단어바꾸기 시도 전 Stop 수행
				if (m_historyListPagePos + nID != m_historyListCurPos) {
					PageView.audioPlayer.stop();
					PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
				}
				int index = MainActivity.m_mainActivity.m_itemHistory[MainActivity.m_mainActivity.m_nDictionary][MainActivity.m_mainActivity.m_nHistoryCount[MainActivity.m_mainActivity.m_nDictionary] - nID - m_historyListPagePos - 1
						].getNIndex();
				MainActivity.m_mainActivity.ChangeWord(index);
				m_historyListCurPos = m_historyListPagePos + nID;
			}
			MainActivity.m_mainActivity.SetScrollPos();
			break;
		}
		return true;
	}
}
