/*
 * Renders one page of text in a scrolling view and turns touches on it into app actions. Each draw
 * clips to the visible part of the scroll view and walks MainActivity's encoded text buffer row by
 * row. Inline markup sets font, alignment, indent, topic links and media placeholders, and the
 * visible glyphs are drawn. Image, video and sound thumbnails are then drawn at the positions
 * recorded during the text pass. Two-finger pinches step the shared font-size number, a double tap
 * opens a media viewer or the full-page view, and a single tap starts or stops sound or follows a
 * topic link. Page text, layout, media tables and view state live in MainActivity, reached through
 * its static instance, while typefaces, icons, the timer and the audio player are static fields
 * shared by every instance.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PageView extends TextView
{
	/**
	 * Timer of the latest playback. Its polling task cancels itself through this field, and a tap
	 * on a sound icon while playing also cancels it.
	 */
	public static Timer m_timer;
	/**
	 * The static typefaces load when the class is first used, so MainActivity.m_mainActivity must
	 * already be set at that point or class initialization fails. Face k fills slot k of
	 * m_fontMetricsInfo and is chosen in DrawRightPad when the font id is k.
	 */
	public static Typeface face0 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(), "BogamEncyJeMok.ttf");    //딕션어핵새말사전 글줄활자
	public static Typeface face1 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(), "BogamEncyCB_M.ttf");     //우리나라통새말사전 화면 본문 글씨꼴
	public static Typeface face2 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(),  "BGSpec1.TTF");		    //주해보감1
	public static Typeface face3 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(),  "BGSpec2.TTF");		    //주해보감2
	public static Typeface face4 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(),  "BGSpec3.TTF");		    //주해보감3
	public static Typeface face5 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(),  "BGSpec4.TTF");		    //주해보감4
	public static Typeface face6 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(), "EncyRuAr.ttf");	          //아랫첨자 활자
	public static Typeface face7 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(), "EncyRuTi.ttf");           //웃첨자 글씨꼴
	public static Typeface face8 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(), "BogamEncyGM.ttf");       //통새말문법
	public static Typeface face9 = Typeface.createFromAsset(MainActivity.m_mainActivity.getAssets(), "BGTimesItalic.ttf");     //이태리 글씨꼴
	/**
	 * One metrics slot per typeface, face0 through face9.
	 */
	private final int	FONTNUMS = 10;
	public FontMetricsInfo m_fontMetricsInfo[] = new FontMetricsInfo[FONTNUMS];
	/**
	 * Shared pinch zoom step, changed here by pinches and passed to MainActivity.SetgcurZoom. It
	 * starts at 2.
	 */
	static int m_FontSizeNumber = 2;
	float x1, x2;
	double m_nDistance = 0.0;
	boolean m_bZoom = false;
	float y1, y2;
	int m_nPointNum;
	/**
	 * Finger distance the next pinch ratio is measured against. It is reset when a second finger
	 * goes down and after each zoom step.
	 */
	double fOldDist = 10.0;
	public static Bitmap m_snd_play, m_snd_stop, m_play_preview;
	GestureDetector m_GestureDetector;

	private double          m_fDistance = 0.0;
	private final Paint 	m_Paint     = new Paint();
	private Rect 			m_rcEditView;

	public static AudioPlayer    audioPlayer = null;

	/**
	 * Where the play and stop icons were last drawn, set by DrawImageThumb and tested by
	 * CheckSoundTouchPos. Both start empty, so no tap matches them before the first score
	 * thumbnail is drawn.
	 */
	private Rect 			m_rcSoundPlay;
	private Rect 			m_rcSoundStop;

	/**
	 * Each construction replaces the shared audioPlayer and the static icon bitmaps.
	 */
	public PageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Double taps are seen only because onTouchEvent feeds single-pointer events to this
		// detector.
		m_GestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap (MotionEvent e) 
			{
				Point pt = new Point();
				pt.x = (int)e.getX();
				pt.y = (int)e.getY();

				// While MainActivity reports recording, double taps do nothing.
				if(MainActivity.m_mainActivity.bRecord) return false;
				int nId = PtInThumb(pt);
				if (nId != -1)
				{
					switch (MainActivity.m_mainActivity.GetgmediaInfoOfid(nId))
					{
					case Global.MEDIA_PHOTO_P:
					case Global.MEDIA_PHOTO_K:
					case Global.MEDIA_PHOTO_S:
					case Global.MEDIA_MAP:
					case Global.MEDIA_PHOTO_T:
						// A photo or map with a nonzero external-image flag opens in the image
						// viewer. Without the flag, the page opens full-screen.
						if(MainActivity.m_mainActivity.GetgmediaInfoOfbExtImage(nId) != 0)
						{
						    MainActivity.m_mainActivity.ShowImageView(nId);
						}
						else
						{
							FullPage();
						}
						break;
					case Global.MEDIA_VIDEO:
						// The movie is picked by the media table's index value, not by the entry
						// position nId.
						int index = MainActivity.m_mainActivity.GetgmediaInfoOfindex(nId);
						MainActivity.m_mainActivity.ShowMovieView(index);
						break;
					// Any other media kind, such as math, score or special, opens the full page.
					default :
						FullPage();
						break;
					}
				}
				else
				{
					// A double tap outside any thumbnail opens the full page. The exception is
					// history state with a zero history count for m_nDictionary, where the tap is
					// ignored.
					if(MainActivity.m_mainActivity.m_ViewState == Global.HISTORY_STATE)
					{
						if(MainActivity.m_mainActivity.m_nHistoryCount[MainActivity.m_mainActivity.m_nDictionary] == 0)
							return false;
						else
							FullPage();
					}
					else
					{
						FullPage();
					}
				}

				return true;    
			}
		}); 	

		m_rcEditView = new Rect();
		audioPlayer = new AudioPlayer();
		audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);

		m_rcSoundPlay = new Rect();
		m_rcSoundStop = new Rect();

		m_snd_play = Util.decodeRaw(getResources(), R.drawable.snd_play);
		m_snd_stop = Util.decodeRaw(getResources(), R.drawable.snd_stop);
		m_play_preview = Util.decodeRaw(getResources(), R.drawable.play_preview);
	}

	/**
	 * Fills m_fontMetricsInfo with advance widths for codes 32 to 127 in each of the ten
	 * typefaces, measured at a 256-pixel text size. Codes map to slots 0 to 95, so 'A' (65) lands
	 * in slot 33. Each call replaces all ten FontMetricsInfo objects. It leaves m_Paint at size
	 * 256, black, with face9 set.
	 */
	public void GetFontMetricsInfo()
	{
		char strBuf[] = new char[1];
		m_Paint.setTextSize(256);
		m_Paint.setColor(Color.BLACK);
		if (m_fontMetricsInfo == null) return;
		int i;

		for (i=0; i<FONTNUMS; i++)
			m_fontMetricsInfo[i] = new FontMetricsInfo();

		//for Common Words
		m_Paint.setTypeface(face0);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			// Widths round up: a glyph measuring 140.3 px is stored as 141, then narrowed to
			// short.
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[0].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				// On the space pass the font height is fixed at 256 and the space width is forced
				// to 128, half the text size, whatever the measurement gave.
				m_fontMetricsInfo[0].SetFontHeight((short)256);
				m_fontMetricsInfo[0].SetFontWidth(0, (short)128);
			}
			// At 127 the width is already stored, so this break ends the loop where the loop
			// condition would.
			if (i == 127) break;
		}

		//for Bold Words
		m_Paint.setTypeface(face1);
		// This loop and the eight after it repeat the first one. Each uses the typeface set just
		// above it and writes into the slot of the same number.
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[1].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[1].SetFontHeight((short)256);
				m_fontMetricsInfo[1].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for Bogam Special Words1
		m_Paint.setTypeface(face2);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[2].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[2].SetFontHeight((short)256);
				m_fontMetricsInfo[2].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for Bogam Special Words2
		m_Paint.setTypeface(face3);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[3].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[3].SetFontHeight((short)256);
				m_fontMetricsInfo[3].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for Bogam Special Words3
		m_Paint.setTypeface(face4);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[4].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[4].SetFontHeight((short)256);
				m_fontMetricsInfo[4].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for Bogam Special Words4
		m_Paint.setTypeface(face5);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[5].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[5].SetFontHeight((short)256);
				m_fontMetricsInfo[5].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for Rubi Ar Words
		m_Paint.setTypeface(face6);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[6].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[6].SetFontHeight((short)256);
				m_fontMetricsInfo[6].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for Rubi Ti Words
		m_Paint.setTypeface(face7);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[7].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[7].SetFontHeight((short)256);
				m_fontMetricsInfo[7].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for English Grammar Words
		m_Paint.setTypeface(face8);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[8].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[8].SetFontHeight((short)256);
				m_fontMetricsInfo[8].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}

		//for Italic Words
		m_Paint.setTypeface(face9);
		for (i=32; i<128; i++)
		{
			char wCode = Util.MAKEWORD((byte)i, (byte)0);
			strBuf[0] = wCode;
			String str = new String(strBuf);
			int nWidth = (int)Math.ceil(m_Paint.measureText(strBuf, 0, 1));
			m_fontMetricsInfo[9].SetFontWidth(i-32, (short)nWidth);

			if (i == 32) 
			{
				m_fontMetricsInfo[9].SetFontHeight((short)256);
				m_fontMetricsInfo[9].SetFontWidth(0, (short)128);
			}
			if (i == 127) break;
		}
	}

	/** Determine the space between the first two fingers */
	double spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. Fingers 30 px apart horizontally and 40 px
		// vertically give 50.
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Rect rc = new Rect();
		// Every touch, whatever its pointer count, first hides the soft keyboard and the menu.
		MainActivity.m_mainActivity.hideSoftKey();
		// rc becomes the page view's visible drawing rectangle, used below to accept taps only
		// inside it.
		MainActivity.mPageView.getDrawingRect(rc);

		MainActivity.m_mainActivity.hideMenu();

		m_nPointNum = event.getPointerCount();

		// Two or more pointers are handled only as a pinch, so taps, sound icons and the gesture
		// detector are skipped.
		if(m_nPointNum >= 2)
		{
			// getAction is not masked, so the pointer-index bits remain. A second finger landing
			// at index 1 arrives as ACTION_POINTER_2_DOWN, while ACTION_POINTER_DOWN alone matches
			// index 0.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_POINTER_DOWN :
			case MotionEvent.ACTION_POINTER_2_DOWN :
				fOldDist = spacing(event);
				Log.d("OLDDIS" , "fOldDist = " + fOldDist);
				m_bZoom = true;
				break;

			case MotionEvent.ACTION_MOVE:
				m_fDistance = spacing(event);
				Log.d("MOVE" , "m_fDistance = " + m_fDistance);

				// fOldDist is set on pointer down and again after each step, so the fingers
				// must spread or close by a fifth more for each further step, between 2 and 4.
				// With fingers 100 px apart at down and 150 px on a move, scale is 1.5 and step 2
				// becomes 3.
				double scale = m_fDistance / fOldDist;
				m_bZoom = false;
				if (scale > 1.2 || scale < 0.8) fOldDist = m_fDistance;
				if (scale > 1.2) // zoom in
				{
					m_FontSizeNumber++;
					if (m_FontSizeNumber > 4)
					{
						m_FontSizeNumber = 4;
					}
				}
				else if (scale < 0.8)
				{
					m_FontSizeNumber--;
					if (m_FontSizeNumber < 2) 
					{
						m_FontSizeNumber = 2;
					}
				}
				// Every move event pushes the step to MainActivity, even when it is unchanged,
				// then recomputes the scroll position and redraws.
				MainActivity.m_mainActivity.SetgcurZoom(m_FontSizeNumber);
				MainActivity.m_mainActivity.SetScrollPos();
				invalidate();
				m_bZoom = true;
				break;		
			}
		}
		else
		{
			Point pt = new Point();
			pt.x = (int)event.getX();
			pt.y = (int)event.getY();

			// The detector sees every single-pointer event, so the first tap of a double tap still
			// runs the ACTION_DOWN handling below.
			if (m_GestureDetector != null)
				m_GestureDetector.onTouchEvent(event);

			switch(event.getAction())
			{
			// Only ACTION_DOWN is handled here. Moves and releases only reach the gesture
			// detector.
			case MotionEvent.ACTION_DOWN:
				int nTouchPos = CheckSoundTouchPos(pt);
				// The play and stop icon hits from CheckSoundTouchPos.
				if( nTouchPos == Global.SOUND_BUTTON_PLAY || nTouchPos == Global.SOUND_BUTTON_STOP  )
				{
					// While sound plays, a tap on either icon stops it and cancels the polling
					// timer instead of starting anything.
					if ( audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY )
					{
						audioPlayer.stop();
						audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
						if ( m_timer != null ) m_timer.cancel();
					}
					else
					{	
						// The tapped point must also fall in a thumbnail. For score media
						// PtInThumb accepts only the icon area, so nId is the score whose icon was
						// hit.
						int nId = PtInThumb( pt );
						if ( nId != -1 )
						{
							String szImage;

							int nIndex = MainActivity.m_mainActivity.GetgmediaInfoOfindex(nId);
							// The file name is the media index value padded to four digits: index
							// 7 gives Sound/0007.AUD under strRunPath.
							String szTemp = String.format("%04d.AUD", nIndex);
							szImage = MainActivity.m_mainActivity.strRunPath+"/Sound/"+szTemp;

							boolean bResult = audioPlayer.open( szImage );
							// If the file fails to open, the break leaves the switch, so the topic
							// hit test and the redraw below are skipped for this tap.
							if( bResult == false ) break;

							audioPlayer.play();

							audioPlayer.setPlayState(Global.MOVIE_STATE_PLAY);
							m_timer = new Timer();
							// Polls for the end of playback and resets the sound state
							TimerTask audioPlayTask = new TimerTask()
							{
								public void run()
								{
									// Checks whether playback has ended. While sound still plays,
									// the task does nothing and runs again.
									if(audioPlayer.isPlay() == false)
									{
										audioPlayer.stop();
										audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
										// This runs on the timer's thread, so both views are
										// redrawn with postInvalidate rather than invalidate.
										postInvalidate();
										MainActivity.mFullPageView.postInvalidate();
										System.gc();
										m_timer.cancel();
									}

								}
							};
							// The first check comes 3000 ms after playback starts, then every 100
							// ms until it ends.
							m_timer.schedule(audioPlayTask, 3000, 100);
						}
					}
				}

				// Topic links are tested on single-finger downs inside the view, after any sound
				// handling.
				if( rc.contains(pt.x, pt.y) )
				{
					// Topic lookups use text coordinates, so the page scroll position is
					// subtracted from y first.
					pt.y -= MainActivity.m_mainActivity.GetgEditPagePos();
					int nID = MainActivity.m_mainActivity.PtInTopicOfInt(pt.x, pt.y);
					boolean nTopicTip = MainActivity.m_mainActivity.PtInTopicOfBool(pt.x, pt.y);
					// A link is followed only when a topic id was hit and PtInTopicOfBool is false
					// for the same point.
					if(nID != -1 && nTopicTip == false)
					{
						// Each followed link is added to history and saved. From the history
						// state, the view also switches back to search.
						if(MainActivity.m_mainActivity.m_ViewState == Global.HISTORY_STATE)
						{
							MainActivity.m_mainActivity.InsertHistoryItem(nID);
							MainActivity.m_mainActivity.SaveHistory();

							MainActivity.m_mainActivity.HideHistoryView();
							MainActivity.m_mainActivity.ShowSearchView();
							MainActivity.m_mainActivity.m_ViewState = Global.SEARCH_STATE;
							MainActivity.m_mainActivity.mainView.invalidate();

						}
						else
						{
							MainActivity.m_mainActivity.InsertHistoryItem(nID);
							MainActivity.m_mainActivity.SaveHistory();
						}

						// Search controls are reset: the front button shows active and the others
						// normal, the find type is set to FIND_WORD with direction FIND_FRONT, and
						// the node count is cleared.
						MainActivity.setImageDicAction(0);
						MainActivity.m_frontButton.setBackgroundResource(R.drawable.s_f_act);
						MainActivity.m_backButton.setBackgroundResource(R.drawable.s_b_nml);
						MainActivity.m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
						MainActivity.m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
						MainActivity.m_textButton.setBackgroundResource(R.drawable.s_t_nml);

						MainActivity.m_mainActivity.ChangeFindType(Global.FIND_WORD);
						MainActivity.m_mainActivity.ChangeFindDir(Global.FIND_FRONT);
						MainActivity.SetgNodeInfoNums(0);
						MainActivity.setSearchWord(true);
						// With the controls reset, the list moves to the tapped topic. The current
						// zoom is then re-applied to MainActivity before the scroll position is
						// recomputed.
						MainActivity.m_mainActivity.TargetToTopic(nID);

						MainActivity.m_mainActivity.SetgcurZoom(MainActivity.m_mainActivity.GetgcurZoom());
						MainActivity.m_mainActivity.SetScrollPos();
					}
				}
				// Any single-finger down ends in a redraw, unless the sound file failed to open.
				invalidate();
				break;
			}
		}

		// Every event is reported as consumed, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Overrides draw rather than onDraw and never calls super, so TextView's own background and
	 * text are not drawn; DrawRightPad paints the page. The closing invalidate schedules another
	 * draw, so the view redraws continuously.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		m_Paint.setAntiAlias(true);

		Rect rcView = new Rect();
		MainActivity.mPageScrollView.getDrawingRect(rcView);

		DrawRightPad(canvas);

		invalidate();
	}

	/**
	 * Paints the visible rows of page text, then the media thumbnails. The text is a byte buffer
	 * from MainActivity: bytes above 127 start two-byte codes, and '<' followed by '/' and a
	 * letter opens a markup tag. Rows above the scroll position are parsed without drawing, so the
	 * font, indent, title and topic state carried into the first visible row is correct.
	 */
	private void DrawRightPad(Canvas canvas)
	{
		int iRow = 0;
		int jPos = 0, jCommon = 0, jRemain = 0;
		byte szTemp[] = new byte[16];

		// 1. View Draw
		Rect rc = new Rect();
		Rect m_rcTipView = new Rect();
		MainActivity.mPageScrollView.getDrawingRect(rc);

		// The edit area is the scroll view's visible rectangle inset 20 px on the left and right
		// and 15 px at the top. DrawMedia's helpers and PtInThumb use the same insets.
		m_rcEditView.left = rc.left + 20;
		m_rcEditView.top = rc.top + 15;
		m_rcEditView.right = rc.right - 20;
		m_rcEditView.bottom = rc.bottom + 0;

		Rect rcView = m_rcEditView;
		// Clipping keeps rows that start above the top, and thumbnails, from painting outside the
		// edit area.
		canvas.clipRect(m_rcEditView);
		// 2. Draw EditWnd
		if (MainActivity.m_mainActivity.GetgEditIndex() == -1)
		{
			// Without an edit index nothing is drawn, not even media, and the layout height is
			// reported as zero.
			MainActivity.m_mainActivity.SetgEditLayoutHeight(0);
			return;
		}
		int iWidth = rcView.right - rcView.left;
		int iHeight = rcView.bottom - rcView.top;

		// Font state is reset to id 0 before parsing, because tags change it as the buffer is
		// walked.
		MainActivity.m_mainActivity.FontProc((byte) 0);

		byte[] lpEditText = MainActivity.m_mainActivity.GetghEditText();
		// An empty text buffer, with a zero first byte, draws nothing.
		if (lpEditText[0]==0) return;

		int yp = 0;
		byte bSwitch;
		boolean bTitle = true;
		boolean bTopic = false;
		boolean bRight = false;
		int nLeftIndent = 0;
		char wCode;
		char strBuf[] = new char[1];

		// Draw Rows
		int[] pRowPos = MainActivity.m_mainActivity.GetghEditRows();

		// Each row record is six ints: byte start, byte length, row width and row height. This
		// method reads only the first four.
		if (pRowPos == null)
			return;

		// Skip the rows above the visible area, keeping the format state they set
		while (pRowPos[iRow*6+3]+yp < MainActivity.m_mainActivity.GetgEditPagePos() && iRow < MainActivity.m_mainActivity.GetgEditRowSize())
		{
			// Rows whose bottom lies above GetgEditPagePos are only parsed. yp sums their heights,
			// and every tag effect and line-break reset is kept, but nothing is drawn.
			int start = pRowPos[iRow*6];
			int size  = pRowPos[iRow*6+1];
			while (size>0)
			{
				// A tag is '<', '/' and a letter, followed by a fixed number of bytes that depends
				// on the letter. Both start and size move past the whole tag.
				if ((lpEditText[start]==(byte)'<') && (lpEditText[start+1]==(byte)'/'))
				{
					start += 2; size -= 2;
					bSwitch = lpEditText[start++]; size--;
					// Bytes consumed after the three tag bytes: B 15; C 1; F 3 (two-digit font
					// id); H 1 to open, 6 to close; I 4 (three-digit indent); P 1; R 1; S 2
					// (one-digit type); T 4; V 2; W 1 to open, 5 to close; X 2 for N or R, else 5;
					// Y 1; a to k 5. An unknown letter consumes only its three tag bytes.
					switch (bSwitch)
					{
					case (byte)'B':                  // Rubi Mark
						start += 15; size -= 15;
						break;
					case (byte)'C':
						bTitle = true;
						start++; size--;
						break;
					case (byte)'F':
						szTemp[0] = lpEditText[start];
						szTemp[1] = lpEditText[start+1];
						szTemp[2] = 0;
						int iAddr1 = Util.atoi(szTemp, 2);
						start += 3; size -= 3;
						MainActivity.m_mainActivity.FontProc((byte) iAddr1);
						break;
					case (byte)'H':
						if (bTopic == false)
						{
							MainActivity.m_mainActivity.SetgfontInfotopic(1);					//Topic
							bTopic = true; start++; size--;

							MainActivity.m_mainActivity.SetgForeColor(0xFF1140FF);	//Topic color
						}
						else
						{
							MainActivity.m_mainActivity.SetgfontInfotopic(0);					//Topic
							bTopic = false; start += 6; size -= 6;
						}
						break;
					case (byte)'I':
						szTemp[0] = lpEditText[start];
						szTemp[1] = lpEditText[start+1];
						szTemp[2] = lpEditText[start+2];
						szTemp[3] = 0;
						nLeftIndent = Util.atoi(szTemp, 3);
						start += 4; size -= 4;
						break;
					case (byte)'P':
						start++; size--;
						break;
					case (byte)'R':
						bRight = true;
						start++;
						size--;
						break;
					case (byte)'S':
						szTemp[0] = lpEditText[start];
						szTemp[1] = 0;
						int iAddr2 = Util.atoi(szTemp, 1);
						start += 2; size -= 2;
						MainActivity.m_mainActivity.FontTypeProc((byte) iAddr2);
						break;
					case (byte)'T':
						start += 4; size -= 4;
						break;
					case (byte)'V':
						start += 2; size -= 2;
						break;
					case (byte)'W':
						if (bTopic==false)
						{
							MainActivity.m_mainActivity.SetgfontInfowordTip(1);
							bTopic = true; start++; size--;
						}
						else
						{
							MainActivity.m_mainActivity.SetgfontInfowordTip(0);
							bTopic = false; start += 5; size -= 5;
						}
						break;
					case (byte)'X':
						bSwitch = lpEditText[start]; 
						if (bSwitch==(byte)'N')
						{
							start+=2;size-=2;
						}
						else if (bSwitch==(byte)'R')
						{
							start+=2;size-=2;
							bTitle = false;
							nLeftIndent = 0;
						}
						else
						{
							start+=5;size-=5;
						}
						break;
					case (byte)'Y':
						start++; size--;
						break;
					case (byte)'a':
					case (byte)'b':
					case (byte)'c':
					case (byte)'d':
					case (byte)'e':
					case (byte)'f':
					case (byte)'g':
					case (byte)'h':
					case (byte)'i':
					case (byte)'j':
					case (byte)'k':
						start += 5; size -= 5;
						break;
					}
					// After a tag the loop restarts, so tag bytes never reach the character
					// decoding below.
					continue;
				}

				szTemp[0] = 0;
				// A byte above 127 is a lead byte. It becomes the high byte of a code with the
				// following byte, and both bytes are consumed.
				wCode = Util.MAKEWORD(lpEditText[start], (byte) 0);

				if (wCode > 127)
				{
					wCode = Util.MAKEWORD(lpEditText[start+1], lpEditText[start]); start++; size--;
				}
				start++; size--;
				// CR or LF ends a paragraph, and a directly following CR or LF is consumed with
				// it. Title centering, right alignment and indent are cleared.
				if (wCode==13 || wCode==10)
				{
					if (lpEditText[start]==13 || lpEditText[start]==10) {start++; size--;}
					bTitle = false;	bRight = false;	nLeftIndent = 0;
				}
			}

			yp += pRowPos[iRow*6+3];
			iRow++;	
		}

		// yp now holds the total height of the skipped rows, and converting it to view coordinates
		// gives the first drawn row's top, which may lie above the edit area. With 30 px rows and
		// page position 70, two rows are skipped and yp is 60. The drawn row then starts at 60 -
		// 70 + top + 4 = top - 6, or with 8 instead of 4 at zoom 1.
		yp -= MainActivity.m_mainActivity.GetgEditPagePos();
		yp += rcView.top;
		if(MainActivity.m_mainActivity.GetgcurZoom() == 1)
			yp += 8;
		else
			yp +=4;

		// Drawing stops after the last row, or once a row's bottom would reach more than 20 px
		// below the edit area.
		while (iRow < MainActivity.m_mainActivity.GetgEditRowSize() && pRowPos[iRow*6+3]+yp <= rcView.bottom+20)
		{
			int start = pRowPos[iRow*6];
			int size  = pRowPos[iRow*6+1];
			int xp;
			if(MainActivity.m_mainActivity.GetgcurZoom() == 1)
			{
				// The zoom offset added to yp is subtracted again, so GetRowStartPos gets the row
				// top relative to the edit area.
				xp = rcView.left+MainActivity.m_mainActivity.GetRowStartPos((yp-rcView.top)-8);
			}
			else
			{
				xp = rcView.left+MainActivity.m_mainActivity.GetRowStartPos((yp-rcView.top)-4);
			}

			// An indent carried over from earlier tags shifts the row. Title and right alignment
			// below replace xp entirely.
			if (nLeftIndent>0) xp += nLeftIndent;
			if (bTitle)
			{
				// Title rows are centered: in a 600 px area a 400 px row starts 100 px in.
				// Centered and right-aligned rows get no justification.
				xp   = rcView.left+(iWidth-pRowPos[iRow*6+2])/2;
				jCommon = jRemain = 0;
			}
			else if (bRight)
			{
				// Right-aligned rows end at the area's right edge, shifted by the row start
				// position.
				xp 		= rcView.left+(iWidth-pRowPos[iRow*6+2])+MainActivity.m_mainActivity.GetRowStartPos(yp-rcView.top);
				jCommon = jRemain = 0;
			}
			else
			{
				// Justified rows get three values from MainActivity with the same arguments: jPos,
				// then jCommon, then jRemain. The jRemain call already sees the new jCommon.
				// Characters past byte jPos are widened by jCommon px, plus one pixel from jRemain
				// while it lasts.
				jPos 	= MainActivity.m_mainActivity.CalcRowJustify				(lpEditText, start, size, iWidth, pRowPos[iRow*6+2], jCommon, jRemain);
				jCommon 	= MainActivity.m_mainActivity.CalcRowJustifyOfjCommon	(lpEditText, start, size, iWidth, pRowPos[iRow*6+2], jCommon, jRemain);
				jRemain 	= MainActivity.m_mainActivity.CalcRowJustifyOfjRemain	(lpEditText, start, size, iWidth, pRowPos[iRow*6+2], jCommon, jRemain);
			}

			while (size > 0)
			{
				if ((lpEditText[start]==(byte)'<') && (lpEditText[start+1]==(byte)'/'))
				{
					start += 2; size -= 2;
					bSwitch = lpEditText[start++]; size--;
					switch (bSwitch)
					{
					// A C or R tag in mid-row realigns the rest of the row from the row width and
					// drops justification.
					case (byte)'C':
						bTitle = true;
						xp   =rcView.left+(iWidth-pRowPos[iRow*6+2])/2;
						jCommon = jRemain = 0;

						start++; size--;

						break;
					case (byte)'F':
						szTemp[0] = lpEditText[start];
						szTemp[1] = lpEditText[start+1];
						szTemp[2] = 0;
						int iAddr1 = Util.atoi(szTemp, 2);
						start += 3; size -= 3;
						MainActivity.m_mainActivity.FontProc((byte) iAddr1);
						break;
					case (byte)'H':
						if (bTopic==false)
						{
							MainActivity.m_mainActivity.SetgfontInfotopic(1);             //Topic
							bTopic = true; start++; size--;
							MainActivity.m_mainActivity.SetgForeColor(0xFF3875D7);
						}
						else
						{
							MainActivity.m_mainActivity.SetgfontInfotopic(0);             //Topic
							bTopic = false; start += 6; size -= 6;
						}
						break;
					case (byte)'I':
						szTemp[0] = lpEditText[start];
						szTemp[1] = lpEditText[start+1];
						szTemp[2] = lpEditText[start+2];
						szTemp[3] = 0;
						int nTemp = Util.atoi(szTemp, 3);
						nLeftIndent = nTemp;
						start += 4; size -= 4;
						break;
					case (byte)'P':
						start++; size--;
						break;
					case (byte)'R':
						bRight = true;
						xp = rcView.left+(iWidth-pRowPos[iRow*6+2])+MainActivity.m_mainActivity.GetRowStartPos(yp-rcView.top);
						jCommon = jRemain = 0;

						start++;
						size--;
						break;
					case (byte)'S':
						szTemp[0] = lpEditText[start];
						szTemp[1] = 0;
						int iAddr2 = Util.atoi(szTemp, 1);
						start += 2; size -= 2;
						MainActivity.m_mainActivity.FontTypeProc((byte) iAddr2);
						break;
					case (byte)'T':
						szTemp[0] = lpEditText[start];
						szTemp[1] = lpEditText[start+1];
						szTemp[2] = lpEditText[start+2];
						szTemp[3] = 0;
						// T places the next character at a three-digit offset from the row start
						// position.
						xp = rcView.left+MainActivity.m_mainActivity.GetRowStartPos(yp-rcView.top)+Util.atoi(szTemp, 3);
						start += 4; size -= 4;
						break;
					case (byte)'V':
						start += 2; size -= 2;
						break;
					case (byte)'W':
						if (bTopic==false)
						{
							MainActivity.m_mainActivity.SetgfontInfowordTip(1);
							bTopic = true; start++; size--;
						}
						else
						{
							MainActivity.m_mainActivity.SetgfontInfowordTip(0);
							bTopic = false; start += 5; size -= 5;
						}
						break;
					case (byte)'B':                  // Rubi Mark
						start += 15; size -= 15;
						break;
					case (byte)'X':
						bSwitch = lpEditText[start]; 
						if (bSwitch==(byte)'N')
						{
							start+=2;size-=2;
						}
						else if (bSwitch==(byte)'R')
						{
							start+=2;size-=2;
							bTitle = false;
							nLeftIndent = 0;
						}
						else
						{
							start+=5;size-=5;
						}
						break;
					case (byte)'Y':
						start++; size--;
						break;
					// Tag 'a' embeds media. Its four-digit id records the current x, relative to
					// the edit area, for DrawMedia. xp then advances by the media width plus 2
					// and, past jPos, by the justification share, without using up jRemain.
					case (byte)'a':
						{
							// Get Bid Value
							szTemp[0] = lpEditText[start+0];
							szTemp[1] = lpEditText[start+1];
							szTemp[2] = lpEditText[start+2];
							szTemp[3] = lpEditText[start+3];
							szTemp[4] = 0;
							int bid = Util.atoi(szTemp, 4);
							MainActivity.m_mainActivity.SetgMediaInfoXP(bid, xp - rcView.left);
							xp += MainActivity.m_mainActivity.GetgmediaInfoOffWidth(bid) + 2;

							if (start > jPos && (jCommon != 0 || jRemain != 0) )
							{
								xp += jCommon;
								if (jRemain != 0)
								{
									if (jRemain > 0) {xp++;}
									else {xp--;}
								}
							}
						}
						start+=5;size-=5;
						break;
					case (byte)'b':
					case (byte)'c':
					case (byte)'d':
					case (byte)'e':
					case (byte)'f':
					case (byte)'g':
					case (byte)'h':
					case (byte)'i':
					case (byte)'j':
					case (byte)'k':
						start += 5; size -= 5;
						break;
					}
					continue;
				}

				// startTemp keeps the character's first byte, so the selection test sees its full
				// byte range.
				int startTemp = start;

				szTemp[0] = 0;
				wCode = Util.MAKEWORD(lpEditText[start],szTemp[0]);
				if (wCode > 127)
				{
					wCode = Util.MAKEWORD(lpEditText[start+1],lpEditText[start]); start++; size--;
				}
				start++; size--;

				if (wCode==13 || wCode==10)
				{
					if (lpEditText[start]==13 || lpEditText[start]==10) {start++; size--;}
					bTitle = false;	bRight = false;	nLeftIndent = 0;
					// Line-break bytes draw nothing, and the row continues with the next byte.
					continue;
				}
				else
				{
					strBuf = new char[1];
					if (wCode > 127) 	//WORD
					{
						byte wData[] = new byte[3];
						Util.CharToByte(wCode, wData);
						// Two-byte codes are converted with CharConvKukyuToUnicode before drawing.
						// Single-byte codes are drawn as they are.
						wCode = MainActivity.m_mainActivity.CharConvKukyuToUnicode(wData);
					}
					strBuf[0] = wCode;
					// Text size and color are set for each character, because tags and selection
					// painting change them between characters.
					m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize());
					
					if (bTopic)
						m_Paint.setColor(0xFF1140FF); //Topic color
					else
						m_Paint.setColor(MainActivity.m_mainActivity.GetgForeColor());

					// The current font id picks the typeface. An id outside 0 to 9 leaves the last
					// typeface set.
					switch(MainActivity.m_mainActivity.GetgfontInfoid()) 
					{
					case 0:
						m_Paint.setTypeface ( face0 );
						break;
					case 1:
						if(MainActivity.m_mainActivity.GetgfontInfobold() == 1)
							m_Paint.setTypeface(face1);
						else
							m_Paint.setTypeface(face1);
						break;
					case 2:
						m_Paint.setTypeface ( face2 );
						break;

					case 3:
						m_Paint.setTypeface ( face3 );
						break;

					case 4:
						m_Paint.setTypeface ( face4 );
						break;
					case 5:
						m_Paint.setTypeface ( face5 );
						break;

					case 6:
						m_Paint.setTypeface ( face6 );
						break;
					case 7:
						m_Paint.setTypeface ( face7 );
						break;
					case 8:
						m_Paint.setTypeface ( face8 );
						break;
					case 9:
						m_Paint.setTypeface ( face9 );
						break;
					}

					String str = new String(strBuf);
					// The advance comes from MainActivity's GetCharExtent, not from measuring with
					// the paint.
					int charWidth = MainActivity.m_mainActivity.GetCharExtent((short)wCode);

					// Selected characters get a filled box behind the glyph, widened by the same
					// justification share the glyph receives.
					if (MainActivity.m_mainActivity.IsWordSelDispPos(startTemp, start))
					{
						charWidth = MainActivity.m_mainActivity.GetCharExtent((short)wCode);

						if(MainActivity.m_mainActivity.GetgcurZoom() == 1)
						{
							rc.left = xp; 
							// At zoom 1, a 30 px row gives a box from yp - 3 to yp + 27. Other
							// zooms place it 8 px lower.
							rc.top = yp-pRowPos[iRow*6+3]/2+12; 
							rc.right = rc.left + charWidth;
							rc.bottom = rc.top + pRowPos[iRow*6+3];
						}
						else
						{
							rc.left = xp; 
							rc.top = yp-pRowPos[iRow*6+3]/2+20; 
							rc.right = rc.left + charWidth;
							rc.bottom = rc.top + pRowPos[iRow*6+3];
						}

						if (wCode != 0x3000 && start > jPos && (jCommon != 0 || jRemain != 0) )
						{
							rc.right += jCommon;
							if (jRemain != 0)
							{
								if (jRemain > 0) {rc.right++;}
								else {rc.right--;}
							}
						}
						m_Paint.setColor(0xFFA8CAFF); // selection color
						m_Paint.setStyle(Paint.Style.FILL_AND_STROKE);
						canvas.drawRect(rc.left, rc.top, rc.right , rc.bottom , m_Paint );
						// The color is restored to the foreground color, so a selected topic
						// character is drawn in that color rather than the topic color.
						m_Paint.setColor(MainActivity.m_mainActivity.GetgForeColor());
					}

					// Upper and lower ruby text are drawn at four fifths of the font size. Their
					// baselines sit 15 and 25 px below yp at zoom 1, and 25 and 35 px otherwise;
					// ordinary text uses 20 or 30 px.
					if(MainActivity.m_mainActivity.GetgfontInfoupRuby()== 1)
					{
						m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize()*4/5);
						if(MainActivity.m_mainActivity.GetgcurZoom() == 1)
						{
							canvas.drawText(str, xp, yp+15, m_Paint);
						}
						else	
						{
							canvas.drawText(str, xp, yp+25, m_Paint);
						}
					}
					else if(MainActivity.m_mainActivity.GetgfontInfodownRuby() == 1)
					{
						m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize()*4/5);
						if(MainActivity.m_mainActivity.GetgcurZoom() == 1)
						{
							canvas.drawText(str, xp, yp+25, m_Paint);
						}
						else	
						{
							canvas.drawText(str, xp, yp+35, m_Paint);
						}
					}
					else
					{
						if(MainActivity.m_mainActivity.GetgcurZoom() == 1)
						{
							canvas.drawText(str, xp, yp+20, m_Paint);
						}
						else	
							canvas.drawText(str, xp, yp+30, m_Paint);
					}
					xp += charWidth;
					// jRemain moves one step toward zero per character, so the leftover pixels go
					// to the first characters after jPos. Code 0xA1A1, the full-width space that
					// is 0x3000 once converted, never gets the extra spacing.
					if (wCode != 0x3000 && start > jPos && (jCommon != 0 || jRemain != 0) )
					{
						xp += jCommon; 
						if (jRemain != 0) 
						{
							if(jRemain > 0) {xp++; jRemain--;}
							else if(jRemain < 0) {xp--; jRemain++;}
						}
					}
				}
			}
			yp += pRowPos[iRow*6+3];
			iRow++;
		}

		// Media are drawn after the text, so thumbnails sit on top. They use the x positions
		// recorded by the 'a' tags in this pass.
		DrawMedia(canvas);
		return;

	}

	/**
	 * Sends each media entry to a drawer: image-like kinds to DrawImageThumb and video to
	 * DrawMovieThumb. Any other kind is not drawn.
	 */
	private void DrawMedia(Canvas canvas)
	{
		for (int i=0; i<MainActivity.m_mainActivity.GetgmediaSize(); i++)
		{
			switch (MainActivity.m_mainActivity.GetgmediaInfoOfid(i))
			{
			case Global.MEDIA_MATH_A:
			case Global.MEDIA_MATH_K:
			case Global.MEDIA_MATH_S:
			case Global.MEDIA_PHOTO_P:
			case Global.MEDIA_PHOTO_K:
			case Global.MEDIA_PHOTO_S:
			case Global.MEDIA_MAP:
			case Global.MEDIA_SCORE:
			case Global.MEDIA_SPECIAL:
			case Global.MEDIA_PHOTO_T:
				DrawImageThumb(canvas, i);
				break;

			case Global.MEDIA_VIDEO:
				DrawMovieThumb(canvas, i);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws one image thumbnail with its outline and comment lines, plus the sound icon for score
	 * media. Positions come from the media table, offset by the edit area of the current
	 * DrawRightPad pass and by the scroll position. The bitmap is decoded from the stored bytes on
	 * every draw.
	 */
	private void DrawImageThumb(Canvas canvas, int nIndex)
	{
		Rect rc = new Rect();
		int xp = m_rcEditView.left + MainActivity.m_mainActivity.GetgmediaInfoOfxp(nIndex);
		int yp = m_rcEditView.top  + MainActivity.m_mainActivity.GetgmediaInfoOfyp(nIndex);
		int x, y;

		yp -= MainActivity.m_mainActivity.GetgEditPagePos();

		// Thumbnails lying wholly above or below the edit area are skipped. hSep serves as the
		// height for this test.
		if ( yp + MainActivity.m_mainActivity.GetgmediaInfoOfhSep(nIndex) < m_rcEditView.top || yp > m_rcEditView.bottom )
			return;

		x = xp;
		// At zoom 0 the thumbnail is drawn 10 px lower.
		if(MainActivity.m_mainActivity.GetgcurZoom() == 0)
			y = yp + 10;
		else
			y = yp;

		// Special media draw the image inset 14 px inside a box of the full width and height.
		// PaintSpecialFrame paints the frame afterwards.
		if (MainActivity.m_mainActivity.GetgmediaInfoOfid(nIndex) == Global.MEDIA_SPECIAL)
		{
			x += 14;
			y += 14;

			rc.left= x; rc.set(x, y, MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(nIndex)+x, MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(nIndex)+y );

			int nDateSize = MainActivity.m_mainActivity.GetgmediaInfoOfbitmapDataSize(nIndex);
			byte byteData[] = new byte[nDateSize];
			Bitmap bitmapThumb = BitmapFactory.decodeByteArray(MainActivity.m_mainActivity.GetgmediaInfoOfpBitmap(nIndex), 0, nDateSize);
			if (bitmapThumb != null)
				canvas.drawBitmap(bitmapThumb, new Rect(0, 0, MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(nIndex), MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(nIndex)), rc, m_Paint);

			// x and y are reset to xp and yp, dropping the inset and the zoom shift, so the frame
			// uses the outer box.
			x = xp;
			y = yp;
			rc.set(x, y, MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x, MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y);
			PaintSpecialFrame(canvas, rc);
		}
		else
		{
			int cx = m_rcEditView.width();
			rc.set(x, y, MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x, MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y);

			int nDateSize = MainActivity.m_mainActivity.GetgmediaInfoOfbitmapDataSize(nIndex);
			byte byteData[] = new byte[nDateSize];
			byteData = MainActivity.m_mainActivity.GetgmediaInfoOfpBitmap(nIndex);
			Bitmap bitmapThumb = null;
			// A decoding failure is caught here and leaves the thumbnail undrawn.
			try
			{
				bitmapThumb = BitmapFactory.decodeByteArray(byteData, 0, nDateSize);
			}
			catch(Exception e)
	        {
	            e.printStackTrace();
	        }
			if (bitmapThumb != null)
				canvas.drawBitmap(bitmapThumb, new Rect(0, 0, MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(nIndex), MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(nIndex)), rc, m_Paint);
		}
		System.gc();

		// Photos and maps get a light gray outline of the full box.
		if (MainActivity.m_mainActivity.GetgmediaInfoOfid(nIndex) == Global.MEDIA_PHOTO_P || 
				MainActivity.m_mainActivity.GetgmediaInfoOfid(nIndex) == Global.MEDIA_PHOTO_K || 
				MainActivity.m_mainActivity.GetgmediaInfoOfid(nIndex) == Global.MEDIA_PHOTO_S || 
				MainActivity.m_mainActivity.GetgmediaInfoOfid(nIndex) == Global.MEDIA_MAP)
		{
			m_Paint.setColor(0xFFE6E6E6);
			canvas.drawLine(x,y,MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,y,m_Paint);						//Horizontal
			canvas.drawLine(MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,y,MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,
					MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,m_Paint);	//Vertical
			canvas.drawLine(MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,x,MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,m_Paint);			//Horizontal
			canvas.drawLine(x,MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,x,y,m_Paint);						//Vertical
			m_Paint.setColor(Color.BLACK);
		}

		// A selected entry other than special media is outlined in dark red, over any gray
		// outline.
		if (MainActivity.m_mainActivity.GetgmediaInfoOfbSelected(nIndex) && MainActivity.m_mainActivity.GetgmediaInfoOfid(nIndex) != Global.MEDIA_SPECIAL)
		{
			m_Paint.setColor(0xFF800000);
			canvas.drawLine(x,y,MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,y,m_Paint);						//Horizontal
			canvas.drawLine(MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,y,MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,
					MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,m_Paint);	//Vertical
			canvas.drawLine(MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)+x,MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,x,MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,m_Paint);					//Horizontal
			canvas.drawLine(x,MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+y,x,y,m_Paint);						//Vertical

			m_Paint.setColor(Color.BLACK);
		}

		// 싸운드아이콘
		if (MainActivity.m_mainActivity.GetgmediaInfoOfid(nIndex) == Global.MEDIA_SCORE)
		{
			// Score media show the play icon while stopped and the stop icon while playing, 65 px
			// below the entry's top. The icon's 40 by 29 px rectangle is stored for
			// CheckSoundTouchPos.
			x = m_rcEditView.left + MainActivity.m_mainActivity.GetgmediaInfoOfxp(nIndex)+0;
			y = m_rcEditView.top  + MainActivity.m_mainActivity.GetgmediaInfoOfyp(nIndex)-MainActivity.m_mainActivity.GetgEditPagePos();
			yp = y + 55 + 10;

			if( audioPlayer.getPlayState() == Global.MOVIE_STATE_STOP )
			{
				canvas.drawBitmap(m_snd_play, x , yp , m_Paint);
				m_rcSoundPlay.set(x,yp,x+40,yp+29);
			}
			else if( audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY )
			{
				canvas.drawBitmap(m_snd_stop, x , yp , m_Paint);
				m_rcSoundStop.set(x,yp,x+40,yp+29);
			}
		}

		// Comment text uses 12 px black face0, and these settings stay on m_Paint for later
		// drawing.
		float fSize = 12.0f;
		m_Paint.setTextSize(fSize);
		m_Paint.setColor(Color.BLACK);
		m_Paint.setTypeface(face0);

		if (MainActivity.m_mainActivity.IsgmediaInfoOfpComment(nIndex) ) 
		{
			// yp is the entry's top, or for score media the icon top set above, so score comments
			// start 65 px lower. Each comment row is centered within the thumbnail width and drawn
			// at its stored ascent.
			y = yp + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(nIndex)+6; 
			for (int i=0; i<MainActivity.m_mainActivity.GetgmediaInfoOfcommentRows(nIndex); i++)
			{
				x = xp;
				x += (MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nIndex)-MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfrowWidth(nIndex, i))/2;

				byte bData[] = MainActivity.m_mainActivity.GetgmediaInfoOfszComment(nIndex);
				int iStart = MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfcodePos(nIndex, i);

				char strBuf[] = new char[255];
				int nNum = 0;
				// codeSize counts bytes: a lead byte above 127 advances j and iStart one extra
				// step for its second byte. strBuf holds up to 255 characters per row.
				for (int j=0; j<MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfcodeSize(nIndex, i); j++)
				{
					char wCode = Util.MAKEWORD(bData[iStart], (byte)0);
					if (wCode > 127)
					{
						wCode = Util.MAKEWORD(bData[iStart+1],bData[iStart]); iStart++; j++;
					}
					if (wCode > 127) 	//WORD
					{
						byte wData[] = new byte[3];
						Util.CharToByte(wCode, wData);
						wCode = MainActivity.m_mainActivity.CharConvKukyuToUnicode(wData);
					}
					strBuf[nNum++] = wCode;
					iStart++;
				}
				String str = new String(strBuf, 0, nNum);

				canvas.drawText(str, x, y+MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOffontAscent(nIndex, i), m_Paint);
				y+=MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfrowHeight(nIndex, i);
			}
		}
	}

	/**
	 * Draws a video thumbnail in three layers. First a back frame chosen by the preview width,
	 * then the preview at the table's movie offsets, then a semi-transparent play icon centered on
	 * the preview.
	 */
	private void DrawMovieThumb(Canvas canvas, int nIndex)
	{
		Rect m_rcMovieBack;
		int x, y;

		x = m_rcEditView.left + MainActivity.m_mainActivity.GetgmediaInfoOfxp(nIndex);
		y = m_rcEditView.top  + MainActivity.m_mainActivity.GetgmediaInfoOfyp(nIndex) + 8;

		y-=MainActivity.m_mainActivity.GetgEditPagePos();

		// Off-screen entries are skipped as in DrawImageThumb, with y already including the extra
		// 8 px.
		if( y + MainActivity.m_mainActivity.GetgmediaInfoOfhSep(nIndex) < m_rcEditView.top || y > m_rcEditView.bottom )
			return;

		// A 240 px preview gets the 264 by 252 frame, and any other width gets the 199 by 145 one.
		// The frame bitmap is decoded on every draw.
		if( MainActivity.m_mainActivity.GetgmediaInfoOfiWidth( nIndex) == 240 )
		{			
			m_rcMovieBack = new Rect(x, y, x+264, y+252);
			Bitmap backimage1 = Util.decodeRaw(getResources(), R.drawable.movie_back1);
			canvas.drawBitmap(backimage1, new Rect(0, 0, backimage1.getWidth(), backimage1.getHeight()), m_rcMovieBack, m_Paint);
		}
		else							 
		{
			m_rcMovieBack = new Rect(x, y, x+199, y+145);
			Bitmap backimage2 = Util.decodeRaw(getResources(), R.drawable.movie_back2);			
			canvas.drawBitmap(backimage2, new Rect(0, 0, backimage2.getWidth(), backimage2.getHeight()), m_rcMovieBack, m_Paint);
		}

		x +=  MainActivity.m_mainActivity.GetgmediaInfoOfmovieX(nIndex) + 1;
		y +=  MainActivity.m_mainActivity.GetgmediaInfoOfmovieY(nIndex) - 1;

		byte byteData[] = MainActivity.m_mainActivity.GetgmediaInfoOfpBitmap(nIndex);	        

		int nDateSize = MainActivity.m_mainActivity.GetgmediaInfoOfbitmapDataSize(nIndex);

		Bitmap previewimage = BitmapFactory.decodeByteArray(byteData, 0, nDateSize);

		if (previewimage != null)
			canvas.drawBitmap(previewimage, new Rect(0, 0, previewimage.getWidth(), previewimage.getHeight()), new Rect(x, y, MainActivity.m_mainActivity.GetgmediaInfoOfiWidth( nIndex )+x, MainActivity.m_mainActivity.GetgmediaInfoOfiHeight( nIndex )+y), m_Paint);

		// The 50 px play icon is centered on the preview: a 240 by 180 preview puts it 95 px right
		// and 65 px down.
		x +=  (MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(nIndex) - 50) / 2;
		y +=  (MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(nIndex) - 50) / 2;

		// Alpha 150 of 255 makes the icon partly transparent. Alpha is reset afterwards, so later
		// drawing is opaque.
		m_Paint.setAlpha(150);  
		canvas.drawBitmap(m_play_preview, new Rect(0, 0, m_play_preview.getWidth(), m_play_preview.getHeight()), new Rect(x, y, x+50, y+50), m_Paint);
		m_Paint.setAlpha(255);
	}

	/**
	 * Returns the media entry whose thumbnail contains pt, or -1. Entries are tested in table
	 * order and the first match decides. The boxes use the same 20 and 15 px insets as the edit
	 * area plus 10 px, with no scroll offset.
	 */
	private int PtInThumb(Point pt)
	{
		int i;
		Rect rc = new Rect();

		int nMediaSize = MainActivity.m_mainActivity.GetgmediaSize();
		// An empty table, or one with 270 or more entries, counts as no hit.
		if (nMediaSize >= 270 || nMediaSize<=0) return -1;
		for (i=0; i<nMediaSize; i++)
		{
			rc.left = MainActivity.m_mainActivity.GetgmediaInfoOfxp(i) + 20;
			rc.top = MainActivity.m_mainActivity.GetgmediaInfoOfyp(i) + 15 + 10;
			rc.right = rc.left + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(i);
			rc.bottom = rc.top + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(i);
			if (rc.contains(pt.x, pt.y))
			{
				// Inside a score thumbnail only the 54 by 36 px area over the sound icon counts. A
				// tap elsewhere in it ends the search with -1 without trying later entries.
				if( MainActivity.m_mainActivity.GetgmediaInfoOfid(i) == Global.MEDIA_SCORE )
				{
					rc.left = MainActivity.m_mainActivity.GetgmediaInfoOfxp(i) + 20 + 0;
					rc.top = MainActivity.m_mainActivity.GetgmediaInfoOfyp(i) + 15 + 55 + 10;
					rc.right = rc.left + 54;
					rc.bottom = rc.top + 36;
					if( rc.contains(pt.x, pt.y) )
						return i;

					return -1;
				}
				else
					return i;							   //Found!!
			}
		}
		return -1;
	}

	/**
	 * Returns SOUND_BUTTON_PLAY for the play icon, SOUND_BUTTON_STOP for the stop icon and 0
	 * otherwise.
	 */
	int CheckSoundTouchPos(Point pt)
	{
		if(m_rcSoundPlay.contains(pt.x, pt.y))
			return Global.SOUND_BUTTON_PLAY;
		else if(m_rcSoundStop.contains(pt.x, pt.y))
			return Global.SOUND_BUTTON_STOP;

		return 0;
	}

	/**
	 * Draws a frame around rc from eight bitmaps. The corners are 14 px squares, and the edges
	 * stretch over the box's size less 28 px, so a 100 px wide box gets 72 px top and bottom
	 * strips. The inside is left untouched, and each bitmap is decoded on every call.
	 */
	private void PaintSpecialFrame( Canvas dc, Rect rc )
	{
		Bitmap IDB_SFRM_LT, IDB_SFRM_LB, IDB_SFRM_RB, IDB_SFRM_RT, IDB_SFRM_L, IDB_SFRM_B, IDB_SFRM_R, IDB_SFRM_T;
		IDB_SFRM_LT = Util.decodeRaw(getResources(), R.drawable.sfrm_lt);
		dc.drawBitmap( IDB_SFRM_LT, new Rect(0, 0, IDB_SFRM_LT.getWidth(), IDB_SFRM_LT.getHeight()) , new Rect(rc.left,rc.top, rc.left+14, rc.top+14), m_Paint);
		IDB_SFRM_LB = Util.decodeRaw(getResources(), R.drawable.sfrm_lb);
		dc.drawBitmap( IDB_SFRM_LB, new Rect(0, 0, IDB_SFRM_LB.getWidth(), IDB_SFRM_LB.getHeight()), new Rect(rc.left,rc.bottom-14, rc.left+14, rc.bottom), m_Paint );
		IDB_SFRM_RB = Util.decodeRaw(getResources(), R.drawable.sfrm_rb);
		dc.drawBitmap( IDB_SFRM_RB, new Rect(0, 0, IDB_SFRM_RB.getWidth(), IDB_SFRM_RB.getHeight()) , new Rect(rc.right-14,rc.bottom-14, rc.right, rc.bottom), m_Paint);
		IDB_SFRM_RT = Util.decodeRaw(getResources(), R.drawable.sfrm_rt);
		dc.drawBitmap( IDB_SFRM_RT, new Rect(0, 0, IDB_SFRM_RT.getWidth(), IDB_SFRM_RT.getHeight()) , new Rect(rc.right-14,rc.top, rc.right, rc.top+14), m_Paint);
		IDB_SFRM_L  = Util.decodeRaw(getResources(), R.drawable.sfrm_l);
		dc.drawBitmap( IDB_SFRM_L,  new Rect(0, 0, IDB_SFRM_L.getWidth(), IDB_SFRM_L.getHeight()), new Rect(rc.left,rc.top+14, rc.left+14, rc.bottom-14), m_Paint);
		IDB_SFRM_B  = Util.decodeRaw(getResources(), R.drawable.sfrm_b);
		dc.drawBitmap( IDB_SFRM_B,  new Rect(0, 0, IDB_SFRM_B.getWidth(), IDB_SFRM_B.getHeight()), new Rect(rc.left+14,rc.bottom-14, rc.right-14, rc.bottom), m_Paint);
		IDB_SFRM_R  = Util.decodeRaw(getResources(), R.drawable.sfrm_r);
		dc.drawBitmap( IDB_SFRM_R,  new Rect(0, 0, IDB_SFRM_R.getWidth(), IDB_SFRM_R.getHeight()), new Rect(rc.right-14,rc.top+14, rc.right, rc.bottom-14), m_Paint);
		IDB_SFRM_T  = Util.decodeRaw(getResources(), R.drawable.sfrm_t);
		dc.drawBitmap( IDB_SFRM_T,  new Rect(0, 0, IDB_SFRM_T.getWidth(), IDB_SFRM_T.getHeight()), new Rect(rc.left+14,rc.top, rc.right-14, rc.top+14), m_Paint);
	}

	/**
	 * Switches to the full-page layout. It marks full-page mode, hides the list in search state or
	 * the history panel otherwise, and swaps the page layout for the full-page one. It then
	 * resizes and rescrolls through MainActivity and redraws the full-page view.
	 */
	public void FullPage()
	{			    

		MainActivity.m_mainActivity.m_bFullPage = true;
		if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE)
		{
			MainActivity.mListLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			MainActivity.mHistoryLayout.setVisibility(View.INVISIBLE);
		}
		MainActivity.mPageLayout.setVisibility(View.INVISIBLE);
		MainActivity.mFullPageLayout.setVisibility(View.VISIBLE);	

		MainActivity.m_mainActivity.SetgFullPage(true);
		MainActivity.m_mainActivity.ResizePageView();
		MainActivity.m_mainActivity.SetScrollPos();
		MainActivity.mFullPageView.invalidate();

	}
}
