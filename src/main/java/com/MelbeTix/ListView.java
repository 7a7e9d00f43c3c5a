/*
 * Draws the main dictionary's word list as a fixed-width text column inside MainActivity's list
 * scroll view, and turns a tap on a row into a word selection. All list state lives in
 * MainActivity and is read through its getters on every draw and touch: page start, page size,
 * word count, current row and page-focus flag. A tap turns its y offset into a row index, stops
 * playing audio when the row changes, selects the word and records it in the history. draw then
 * repaints the page of rows, highlights the current one and decodes each word's bytes glyph by
 * glyph.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ListView extends TextView {
	public static int m_nScrollPos = 0;
	private int m_click_x = 0;
	private int m_click_y = 0;
	private final Paint m_Paint = new Paint();

	public ListView(Context context, AttributeSet set) {
		super(context, set);
		
		// Fading edges are switched off and the width is pinned to HSCROLL_WIDTH, the same width
		// that the touch hit rectangle and the row highlight use.
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		setWidth(Global.HSCROLL_WIDTH);
	}

	/**
	 * Returns true for every action, so the view keeps receiving the rest of each gesture. Every
	 * event hides the soft keyboard and the menu and moves focus from the page to the list, but
	 * only ACTION_UP selects a row.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_click_x = (int) event.getX();
		m_click_y = (int) event.getY();

		Rect rc = new Rect();
		MainActivity.m_mainActivity.hideSoftKey();
		MainActivity.mListScrollView.getDrawingRect(rc);
		// The hit area is the scroll view's visible rectangle cut to the column width, so a tap to
		// the right of the column selects nothing.
		rc.right = rc.left + Global.HSCROLL_WIDTH;
		MainActivity.m_mainActivity.hideMenu();
		MainActivity.m_mainActivity.m_bIsPageFocus = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The row is the tap's distance below the visible top divided by the row height. With
			// a row height of 30 and a tap 95 px below rc.top, nID is 3, which is the fourth row
			// of the current page.
			if (rc.contains(m_click_x, m_click_y)) {
				// 이동할 Position을 찾는다.
				int nID = (m_click_y - rc.top) / Global.LISTROWCELL_H;
				// A tap below the last word leaves through break, which also skips SetScrollPos.
				if (MainActivity.m_mainActivity.GetgListPagePos() + nID >= MainActivity.m_mainActivity
						.GetgListWords())
					break;

				// Audio is stopped only when the tapped row differs from the current one, so
				// tapping the selected word again lets playback continue.
				if (MainActivity.m_mainActivity.GetgListPagePos() + nID != MainActivity.m_mainActivity
						.GetgListCurPos()) {
					// 음성이 출력중이면 정지시킨다.
					PageView.audioPlayer.stop();
					PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
				}
				// 현재 선택된 Word정보를 보여준다.
				int index = nID + MainActivity.m_mainActivity.GetgListPagePos();
				// The history entry is added after ChangeListWord, so it records the edit index as
				// it stands after the change, and the history is saved at once.
				MainActivity.m_mainActivity.ChangeListWord(index);
				// 해당 편집어휘를 history에 등록한다.
				MainActivity.m_mainActivity
						.InsertHistoryItem(MainActivity.m_mainActivity.GetgEditIndex());
				MainActivity.m_mainActivity.SaveHistory();
			}
			// Runs for every ACTION_UP except the out-of-range tap, whether or not the tap hit the
			// column.
			MainActivity.m_mainActivity.SetScrollPos();
			break;
		}
		return true;
	}

	/**
	 * Rows are drawn only for the main dictionary. The trailing invalidate() asks for another
	 * draw, so the view keeps repainting while it is shown.
	 */
	@Override
	public void draw(Canvas canvas) {
		// 초기화
		canvas.drawColor(Color.WHITE);
		m_Paint.setAntiAlias(true);
		// 폰트크기조절
		m_Paint.setTextSize(18.0f);
		m_Paint.setTypeface(PageView.face1);

		Rect rcView = new Rect();
		MainActivity.mListScrollView.getDrawingRect(rcView);

		// 어휘장이면
		if (MainActivity.m_mainActivity.GetgDicKind() == Global.DIC_MAIN) {
			DrawLeftPad(canvas);
		}
		invalidate();
	}

	/**
	 * Rows start at rcView.top + 15 and step down by LISTROWCELL_H. The highlight box starts 13 px
	 * above yp, and the text baseline sits 12 px below yp plus the ruby offset. Drawing stops at
	 * the end of the page, at the word count, or at the first null or empty word, which leaves
	 * every later row blank.
	 */
	private void DrawLeftPad(Canvas canvas) {
		int xp, yp, yp_temp;
		char[] strBuf = new char[1];
		int i, n;
		byte[] szTemp = new byte[32];
		byte[] szWord;
		Rect rc = new Rect();
		int upRuby = 0;

		Rect rcView = new Rect();
		MainActivity.mListScrollView.getDrawingRect(rcView);
		
		if (MainActivity.m_mainActivity.GetgListWords() >= 0) {
			yp = rcView.top + 15;

			for (i = MainActivity.m_mainActivity.GetgListPagePos(); i < MainActivity.m_mainActivity
					.GetgListPagePos()
					+ MainActivity.m_mainActivity.GetgListPageSize()
					&& i < MainActivity.m_mainActivity.GetgListWords(); i++) {
				szWord = MainActivity.m_mainActivity.GetMainListWord(1, i, true);
				if (szWord == null)
					return;
				yp_temp = yp;

				if (i == MainActivity.m_mainActivity.GetgListCurPos()) {
					// rc is a copy of rcView, so the adjustments below leave later rows in place
					rc.set(rcView);
					rc.left += 1;
					rc.right -= 1;
					rc.top = yp - 13;
					rc.bottom = rc.top + Global.LISTROWCELL_H;

					// Blue fill and border while the list has focus, grey while the page view has
					// it.
					if (!MainActivity.m_mainActivity.m_bIsPageFocus) {
						m_Paint.setColor(0xffa8caff);
						m_Paint.setStyle(Style.FILL);

						canvas.drawRect(rc.left, rc.top, rc.left
								+ Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
						m_Paint.setColor(0xff99bfd3);
						m_Paint.setStyle(Style.STROKE);

						canvas.drawRect(rc.left, rc.top, rc.left
								+ Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
					} else {
						m_Paint.setColor(0xffcfcfcf);
						m_Paint.setStyle(Style.FILL);

						canvas.drawRect(rc.left, rc.top, rc.left
								+ Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
						m_Paint.setColor(0xffa0a0a0);
						m_Paint.setStyle(Style.STROKE);

						canvas.drawRect(rc.left, rc.top, rc.left
								+ Global.HSCROLL_WIDTH, rc.bottom, m_Paint);
					}
					// The paint is left black after the highlight, so text on this row and on
					// later rows is drawn in black.
					m_Paint.setColor(Color.BLACK);
				}
				xp = rcView.left + Global.LISTROWCELL_X;
				char wCode;
				int j = 0;
				if (szWord[j] == 0)
					return;
				while (szWord[j] != 0) {
					// "</S" followed by a digit switches the ruby offset
					if (szWord[j] == '<' && szWord[j + 1] == '/'
							&& szWord[j + 2] == 'S') {
						// Example: the bytes "</S1>" move j forward five bytes in total, parse the
						// digit 1 and set upRuby to 5, so the glyphs that follow drop 5 px until a
						// "</S0>" appears.
						j = j + 3;
						szTemp[0] = szWord[j];
						szTemp[1] = 0x0;
						n = Util.atoi(szTemp, 1);
						j = j + 2;

						if (n == 0)
							upRuby = 0;
						else
							upRuby = 5;
					} else {
						wCode = Util.MAKEWORD(szWord[j], (byte) 0x0);
						// A byte above 0x7f starts a two-byte code. It is combined with the byte
						// after it, j skips that extra byte, and the combined code goes through
						// CharConvKukyuToUnicode before it is drawn.
						if (wCode > 0x7f) {
							wCode = Util.MAKEWORD(szWord[j + 1], szWord[j]);
							j++;
						}
						if (wCode > 0x7f) {
							byte[] wData = new byte[2];
							Util.CharToByte(wCode, wData);
							wCode = MainActivity.m_mainActivity
									.CharConvKukyuToUnicode(wData);
						}
						strBuf[0] = wCode;
						String str = new String(strBuf);
						if (str != null)
							canvas.drawText(str, xp, yp + 12 + upRuby, m_Paint);
						// Each glyph moves xp by its measured width rounded up, so a width of 9.2
						// px advances 10 and neighbouring glyphs never overlap.
						n = (int) Math.ceil(m_Paint
								.measureText(str, 0, 1));
						
						xp += n;
						j++;
					}
				}
				// Based on yp_temp, the row's starting y, so the row pitch stays LISTROWCELL_H
				// whatever the glyph loop did.
				yp = yp_temp + Global.LISTROWCELL_H;
			}

		} else {
			yp = rcView.top + Global.LISTROWCELL_H;
			xp = rcView.left + Global.LISTROWCELL_X;
		}
	}
}
