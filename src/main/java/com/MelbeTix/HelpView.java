/*
 * Paints the help text that MainActivity holds as a byte buffer, laid out by a row table of six
 * ints per row, inside the visible part of the help scroll view. Inline escape sequences, written
 * as "</" plus a letter, change font, style, centring, right alignment, indentation and tab
 * position. That state carries from row to row, so rows above the view are first parsed without
 * drawing to bring it up to date. Visible rows are then drawn one character at a time with
 * justification spacing, followed by any media thumbnails. Font state lives in the activity, and
 * the paint reads it before each character.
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
import android.view.MotionEvent;
import android.widget.TextView;

public class HelpView extends TextView {
	/**
	 * Text buffer fetched again on every paint; a zero first byte means there is nothing to show.
	 */
	private byte[] lpEditText;
	/**
	 * Receives every touch event; its double-tap handler reports the tap as handled and does
	 * nothing else.
	 */
	private GestureDetector m_GestureDetector;
	/**
	 * Help text area in scroll-view coordinates, recomputed on each paint and also read by
	 * DrawImageThumb to place media.
	 */
	private Rect m_rcEditView =new Rect();
	private Paint m_Paint = new Paint();
	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setFadingEdgeLength(0);
		m_GestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener(){
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			} 
		});
	}
	/**
	 * Returns true for every event so this view keeps receiving the whole gesture, which is passed
	 * only to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_GestureDetector != null)m_GestureDetector.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Resets the paint, draws text and media, then calls invalidate() so the view is drawn again
	 * on the next frame and keeps following the scroll position.
	 */
	@Override
	public void draw(Canvas canvas) {
		m_Paint.setAntiAlias(true);
		m_Paint.setTextSize(Global.DEFAULT_FONT_SIZE);
		m_Paint.setTypeface(PageView.face1);
		PaintHelpView(canvas);
		invalidate();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Custom Methods
	private void PaintHelpView(Canvas canvas) {
		int xp, yp;
		int i, j, n;
		int jPos=0, jCommon=0, jRemain=0;		// for Justify
		boolean bRight=false, bTitle=false;
		int nIndent=0;		// for Indention
		int nRows = 0;
		Rect rc=new Rect();
		Rect rcView=new Rect();

		// Insets the scroll view's visible rectangle by 20 pixels left and right and 15 at the
		// top; the clip discards anything drawn outside it.
		MainActivity.mHelpScrollView.getDrawingRect(rc);
		m_rcEditView.left = rc.left+20;
		m_rcEditView.top = rc.top+15;
		m_rcEditView.right = rc.right -20;
		m_rcEditView.bottom = rc.bottom +0;
		// rcView is the same object as m_rcEditView, not a copy.
		rcView = m_rcEditView;
		final int width = rcView.right - rcView.left;
		final int height = rcView.bottom - rcView.top;
		canvas.clipRect(m_rcEditView);

		// initialize font to normal
		MainActivity.m_mainActivity.FontProc((byte)0);

		// begin showing rows
		lpEditText = MainActivity.m_mainActivity.GethelphEditText();
		// Returning here also skips the media, so an empty buffer draws nothing at all.
		if (lpEditText[0] == 0) return ;

		bTitle = true;

		yp = 0;
		nRows = 0;
		int iRow = 0;
		// Each row takes six ints: [0] byte offset of the row in the text, [1] its byte length,
		// [2] its drawn width, used for centring and right alignment, and [3] its height; the
		// other two are not read here.
		int pRowPos[] = MainActivity.m_mainActivity.GethelphEditRows();
		if (pRowPos == null) return;
		// skip the rows above the visible area, keeping the formatting state up to date
		while (yp + pRowPos[iRow * 6 + 3] < MainActivity.m_mainActivity.GethelpEditPagePos()-100 && iRow < MainActivity.m_mainActivity.GethelpEditRowSize()) {
			yp += pRowPos[iRow * 6 + 3];
			nRows ++;

			// i counts bytes consumed within the row and j is the absolute offset into the buffer;
			// both advance together.
			i = 0;
			j = pRowPos[iRow * 6 + 0];
			while (i < pRowPos[iRow * 6 + 1]) {
				byte szTemp[] = new byte[16];
				if (lpEditText[j] == '<' && lpEditText[j+1] == '/') { // escape sequence
					// parse escape sequence	
					j += 2; i += 2;
					byte sw = lpEditText[j++]; i++;
					switch (sw) {
					case 'F':
						szTemp[0] = lpEditText[j];
						szTemp[1] = lpEditText[j+1];
						szTemp[2] = 0;
						n = Util.atoi(szTemp, 2);
						j += 3; i += 3;
						MainActivity.m_mainActivity.FontProc((byte)n);
						break;
					case 'S':
						szTemp[0] = lpEditText[j];
						szTemp[1] = 0;
						n = Util.atoi(szTemp, 1);
						j += 2; i += 2;
						MainActivity.m_mainActivity.FontTypeProc((byte) n);
						break;
					case 'C':	bTitle = true; j += 1; i += 1; break;
					case 'P':	j += 1; i += 1; break;
					case 'I':
						szTemp[0] = lpEditText[j];
						szTemp[1] = lpEditText[j+1];
						szTemp[2] = lpEditText[j+2];
						szTemp[3] = 0;
						nIndent = Util.atoi(szTemp, 3);
						j += 4; i += 4;
						break;
					case 'R':
						bRight = true;
						j += 1; i += 1;
						break;
					case 'T':
						i += 4;
						j += 4;
						break;
					// 내부적으로 사용할 예약코드
					case 'a' : 
					case 'b' : 
					case 'c' : 
					case 'd' : 
					case 'e' : 
					case 'f' : 
					case 'g' : 
					case 'h' : 
					case 'i' : 
					case 'j' : 
					case 'k' : 
						i += 5;
						j += 5;
						break;
					}
				} else {
					szTemp[0] = 0;
					char code = Util.MAKEWORD(lpEditText[j], szTemp[0]);
					// A first byte giving a code above 0x7F starts a two-byte character, combined
					// from this byte and the next.
					if (code > 0x7F) {
						// 2-byte code
						code = Util.MAKEWORD(lpEditText[j+1], lpEditText[j]);
						j++; i++;
					}
					j++; i++;
					// A line break ends title, right alignment and indentation, and an immediately
					// following CR or LF is absorbed with it as a pair.
					if (code == 0x0d || code == 0x0a) {
						if (lpEditText[j] == 0x0d || lpEditText[j] == 0x0a) { ++j; ++i; }
						bTitle = false;
						bRight = false;
						nIndent = 0;
					}
				}
			}
			iRow++;
			} // while
			
			// Turns the summed height of skipped rows into a screen position. With yp 360, page
			// position 500, rcView.top 15 and zoom 1, the result is 360 - 500 + 15 + 10 = -115, so
			// the first rows drawn lie above the clip.
			yp -= MainActivity.m_mainActivity.GethelpEditPagePos();
			yp += rcView.top;
			yp += (MainActivity.m_mainActivity.GetgcurZoom() == 1) ? 10 : 5;
			
			// Rows are drawn while they end no more than 30 pixels below the bottom of the area.
			while (iRow < MainActivity.m_mainActivity.GethelpEditRowSize() && yp + pRowPos[iRow * 6 + 3] <= rcView.bottom + 30) {

			/*****************************************
			typography
			******************************************/
			xp = rcView.left + MainActivity.m_mainActivity.GetRowStartPosOfHelp(yp-rcView.top);
			if (nIndent > 0) xp += nIndent;					// for indent
			// Title centres the row on its drawn width and right alignment pushes it to the right
			// edge; both drop justification spacing, and title wins when both are set. Indentation
			// only affects justified rows, since the other two overwrite xp.
			if (bTitle == true) {
				xp = rcView.left + (width - pRowPos[iRow * 6 + 2]) / 2;			// for Title
				jCommon = 0;
				jRemain = 0;
			} else if (bRight == true) {
				xp = rcView.left + (width - pRowPos[iRow * 6 + 2]) + MainActivity.m_mainActivity.GetRowStartPos(yp-rcView.top);		// for right-aligned
				jCommon = 0;
				jRemain = 0;
			} else {																//----- for Justify
				// jPos and jCommon are computed from the previous row's jCommon and jRemain, and
				// jRemain from the new jCommon and the previous jRemain, so the order of these
				// three calls matters.
				jPos = MainActivity.m_mainActivity.CalcRowJustifyOfHelp(lpEditText, pRowPos[iRow * 6 + 0], pRowPos[iRow * 6 + 1], width, pRowPos[iRow * 6 + 2], jCommon, jRemain);
				jCommon = MainActivity.m_mainActivity.CalcRowJustifyOfHelpOfjCommon(lpEditText, pRowPos[iRow * 6 + 0], pRowPos[iRow * 6 + 1], width, pRowPos[iRow * 6 + 2], jCommon, jRemain);
				jRemain = MainActivity.m_mainActivity.CalcRowJustifyOfHelpOfjRemain(lpEditText, pRowPos[iRow * 6 + 0], pRowPos[iRow * 6 + 1], width, pRowPos[iRow * 6 + 2], jCommon, jRemain);
			}
			/*****************************************/
			i=0;
			j=pRowPos[iRow * 6 + 0];
			while (i < pRowPos[iRow * 6 + 1]) {
				byte szTemp[] = new byte[16];
				if (lpEditText[j] == '<' && lpEditText[j+1] == '/') { // escape sequence
					// parse escape sequence
					j += 2; i += 2;
					byte sw = lpEditText[j++]; i++;
					switch (sw) {
					case 'F':
						szTemp[0] = lpEditText[j];
						szTemp[1] = lpEditText[j+1];
						szTemp[2] = 0;
						n = Util.atoi(szTemp, 2);
						j += 3; i += 3;
						MainActivity.m_mainActivity.FontProc((byte)n);
						break;
					case 'S':
						szTemp[0] = lpEditText[j];
						szTemp[1] = 0;
						n = Util.atoi(szTemp, 1);
						j += 2; i += 2;
						MainActivity.m_mainActivity.FontTypeProc((byte) n);
						break;
					// A C or R in mid-row moves the pen for the rest of the row at once and
					// cancels justification.
					case 'C':	bTitle = true; j += 1; i += 1; xp = rcView.left + (width - pRowPos[iRow * 6 + 2]) / 2; 
					jCommon = 0; jRemain = 0; break;
					case 'P':	j += 1; i += 1; break;
					case 'I':
						szTemp[0] = lpEditText[j];
						szTemp[1] = lpEditText[j+1];
						szTemp[2] = lpEditText[j+2];
						szTemp[3] = 0;
						nIndent = Util.atoi(szTemp, 3);
						j += 4; i += 4;
						break;
					case 'R':
						j += 1; i += 1;
						bRight = true;
						xp = rcView.left + (width - pRowPos[iRow * 6 + 2])
								+ MainActivity.m_mainActivity.GetRowStartPos(yp-rcView.top);
						jCommon = 0;
						jRemain = 0;
						break;
					case 'T':
						// tab position
						szTemp[0] = lpEditText[j];
						szTemp[1] = lpEditText[j+1];
						szTemp[2] = lpEditText[j+2];
						szTemp[3] = 0;
						// A tab places the pen at the row start plus its three-digit pixel offset.
						xp = rcView.left +
								MainActivity.m_mainActivity.GetRowStartPosOfHelp(yp-rcView.top) + Util.atoi(szTemp, 3);
						j += 4; i += 4;
						break;
					// 내부적으로 사용할 예약코드
					case 'a' : 
					case 'b' : 
					case 'c' : 
					case 'd' : 
					case 'e' : 
					case 'f' : 
					case 'g' : 
					case 'h' : 
					case 'i' : 
					case 'j' : 
					case 'k' : 
						i += 5;
						j += 5;
						break;
					} // end switch
				} else {
					szTemp[0] = 0;
					char code = Util.MAKEWORD(lpEditText[j], szTemp[0]);
					if (code > 0x7F) {
						// 2-byte code
						code = Util.MAKEWORD(lpEditText[j+1], lpEditText[j]);
						j++; i++;
					}
					j++; i++;
					if (code == 0x0d || code == 0x0a) {
						if (lpEditText[j] == 0x0d || lpEditText[j] == 0x0a) { ++j; ++i; }
						bRight = false;
						bTitle = false;
						nIndent = 0;
						// Line-break bytes are consumed but not drawn.
						continue;
					}
					char[] strBuf = new char[1];
					// Two-byte codes are mapped to a Unicode char by the activity before drawing.
					if (code > 0x7F) {
						// TwoByteCode 한글/한자
						byte[] wData = new byte[3];
						Util.CharToByte(code, wData);
						code = MainActivity.m_mainActivity.CharConvKukyuToUnicode(wData);
					}
					strBuf[0] = code;
					// Size, colour and typeface come from the activity's current font state for
					// every character, so earlier F and S sequences take effect here; ids outside
					// 0 to 8 keep the last typeface.
					m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize());
					m_Paint.setColor(MainActivity.m_mainActivity.GetgForeColor());
					switch (MainActivity.m_mainActivity.GetgfontInfoid()) {
					case 0: m_Paint.setTypeface(PageView.face0); break;
					case 1:
						if (MainActivity.m_mainActivity.GetgfontInfobold() == 1) {
							m_Paint.setTypeface(PageView.face1);
						} else {
							m_Paint.setTypeface(PageView.face1);
						}
						break;
					case 2: m_Paint.setTypeface(PageView.face2);break;
					case 3: m_Paint.setTypeface(PageView.face3);break;
					case 4: m_Paint.setTypeface(PageView.face4);break;
					case 5: m_Paint.setTypeface(PageView.face5);break;
					case 6: m_Paint.setTypeface(PageView.face6);break;
					case 7: m_Paint.setTypeface(PageView.face7);break;
					case 8: m_Paint.setTypeface(PageView.face8);break;
					}
					// The pen advances by the activity's character extent for this code, not by
					// the paint's measured width.
					int charWidth = MainActivity.m_mainActivity.GetCharExtent((short)code);
					String str = new String(strBuf);
					// Upper and lower ruby use four fifths of the font size and their own baseline
					// offsets; the normal baseline sits 10 below the row top at zoom 1 and 20
					// otherwise.
					if (MainActivity.m_mainActivity.GetgfontInfoupRuby() == 1) {
						m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize()*4/5);
						if(MainActivity.m_mainActivity.GetgcurZoom() == 1)
							canvas.drawText(str, xp, yp+5, m_Paint);
						else
							canvas.drawText(str, xp, yp+15, m_Paint);
					} else if (MainActivity.m_mainActivity.GetgfontInfodownRuby() == 1) {
						m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize()*4/5);
						if (MainActivity.m_mainActivity.GetgcurZoom() == 1)
							canvas.drawText(str, xp, yp+15, m_Paint);
						else
							canvas.drawText(str, xp, yp+25, m_Paint);
					} else {
						if (MainActivity.m_mainActivity.GetgcurZoom() == 1)
							canvas.drawText(str, xp, yp+10, m_Paint);
						else
							canvas.drawText(str, xp, yp+20, m_Paint);
					}
					xp += charWidth;
					// A character with code 0xa1a1 (0x3000 once converted) gets no justification spacing.
					if (code == 0x3000) continue;
					// Justify
					if (j > jPos) {
						if (jCommon != 0 || jRemain != 0) {
							xp += jCommon;
							if (jRemain != 0) {
								if (jRemain > 0) {
									xp++;
									jRemain--;
								} else {
									xp--;
									jRemain++;
								}
							}	/* if (jRemain != 0) */
						}	// if (jCommon != 0 || jRemain != 0)
					}
				}
			}
			yp += pRowPos[iRow * 6 + 3];
			nRows ++;
			iRow++;
		}
		// Media are drawn after the text, so pictures cover any text beneath them.
		DrawMedia(canvas);
	}

	private void DrawMedia(Canvas canvas) {
		for (int i=0; i<MainActivity.m_mainActivity.GethelpmediaSize(); ++i) DrawImageThumb(canvas, i);
	}

	/**
	 * Places media item index by its stored offsets relative to the help area and the page
	 * position. hSep is used as its height for the visibility check, and an item lying wholly
	 * above or below the area is skipped. Otherwise its bytes are decoded on every draw and scaled
	 * from its declared size into rc; data that fails to decode draws nothing.
	 */
	private void DrawImageThumb(Canvas canvas, int index) {
		Rect rc=new Rect();
		int yp = m_rcEditView.top;
		int xp = m_rcEditView.left + MainActivity.m_mainActivity.GethelpmediaInfoOfxp(index);
		yp += MainActivity.m_mainActivity.GethelpmediaInfoOfyp(index);
		yp -= MainActivity.m_mainActivity.GethelpEditPagePos();

		// skip media outside the visible area
		if (yp + MainActivity.m_mainActivity.GethelpmediaInfoOfhSep(index) < m_rcEditView.top || yp > m_rcEditView.bottom) return;

		int x = xp;
		int y = yp;
		rc.set(x,y, x+MainActivity.m_mainActivity.GethelpmediaInfoOffWidth(index), y+MainActivity.m_mainActivity.GethelpmediaInfoOffHeight(index));
		byte[] data;
		int len;
		data = MainActivity.m_mainActivity.GethelpmediaInfoOfpBitmap(index);
		len = MainActivity.m_mainActivity.GethelpmediaInfoOfbitmapDataSize(index);
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, len);
		if (image != null)
			canvas.drawBitmap(image, new Rect(0,0,MainActivity.m_mainActivity.GethelpmediaInfoOffWidth(index),MainActivity.m_mainActivity.GethelpmediaInfoOffHeight(index)), rc, m_Paint);
	}
}
