/*
 * Draws a full-page rendering of the current edit text held by MainActivity and turns touches on
 * it into navigation, sound playback and zoom. draw paints white, then DrawRightPad walks the row
 * table and the tagged byte text, drawing visible characters one by one and recording media x
 * positions, after which DrawMedia paints image, score and movie thumbnails at those positions.
 * onTouchEvent sends two-finger moves to font-size steps and single taps to sound buttons and
 * topic links, and hands each single-pointer event to a GestureDetector whose double tap opens
 * media or calls HalfPage to leave full-page mode. Nearly all state lives in
 * MainActivity.m_mainActivity and PageView statics; the only shared fields here are the layout and
 * sound-button rectangles that drawing fills and touch handling reads.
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
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class FullPageView extends TextView 
{
	
	float x1,x2,y1,y2;
	/**
	 * Pointer count of the most recent touch event; two or more selects the pinch-zoom path in
	 * onTouchEvent.
	 */
	int m_nPointNum;
	double m_nDistance=0;	
	static final int NONE = 0;
	static final int ZOOM = 1;
	/**
	 * ZOOM is entered when a further pointer goes down with a spacing above 10 and left on any
	 * pointer going up; only in ZOOM do moves change the font size.
	 */
	int mode = NONE;
	/**
	 * Spacing at the last zoom step, the baseline that the ratio in ACTION_MOVE is taken against.
	 */
	double fOldDist = 10;
	/**
	 * One Paint is reused for every glyph, highlight, outline and bitmap, so each user sets the
	 * colour, size, typeface or alpha it needs before drawing.
	 */
	private final Paint m_Paint = new Paint();
	/**
	 * Double taps are only seen because onTouchEvent forwards each single-pointer event to this
	 * detector before its own switch.
	 */
	private GestureDetector m_GestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean result = false;
			Point pt = new Point();        	
        	pt.x = (int)e.getX();
        	pt.y = (int)e.getY();
    		// While recording, a double tap does nothing and is reported unhandled.
    		if (MainActivity.m_mainActivity.bRecord==true) return result;
    		int nID = PtInThumb(pt);
    		if(nID != -1) {
				// Photo and map thumbnails open ShowImageView only when the entry has an external
				// image; without one, and for any media type other than video, the double tap just
				// returns to the half-page layout.
				switch(MainActivity.m_mainActivity.GetgmediaInfoOfid(nID)) {
				case Global.MEDIA_PHOTO_P:
				case Global.MEDIA_PHOTO_K:
				case Global.MEDIA_PHOTO_S:
				case Global.MEDIA_MAP:
				case Global.MEDIA_PHOTO_T:
					if (MainActivity.m_mainActivity.GetgmediaInfoOfbExtImage(nID) != 0)
						MainActivity.m_mainActivity.ShowImageView(nID);
					else
					{
						HalfPage();
					}
					break;
				case Global.MEDIA_VIDEO:
					// ShowMovieView takes the media's stored index, not its position in the media
					// list.
					int nIndex = MainActivity.m_mainActivity.GetgmediaInfoOfindex(nID);
					MainActivity.m_mainActivity.ShowMovieView(nIndex);
					break;
				default:
					HalfPage();
				    break;
				}
				
				
			}
			else
			{
				// With an empty history for the current dictionary, full-page mode is kept and
				// false is returned instead of switching back.
				if(MainActivity.m_mainActivity.m_ViewState == Global.HISTORY_STATE)  //history view
				{
					if(MainActivity.m_mainActivity.m_nHistoryCount[MainActivity.m_mainActivity.m_nDictionary] == 0)
					{	
						return false;
					}
				}
				HalfPage();
			}
    		return true;
		}
	});	
	/**
	 * Text area inside the scroll view's visible rectangle, inset 20 pixels left and right and 15
	 * at the top; rebuilt by DrawRightPad on each draw and used by the thumbnail methods as origin
	 * and visibility bounds.
	 */
	private Rect m_rcEditView = new Rect();
	/**
	 * Hit rectangles of the score play and stop bitmaps as set by the latest DrawImageThumb, read
	 * by CheckSoundTouchPos.
	 */
	private Rect m_rcSoundPlay = new Rect();
	private Rect m_rcSoundStop = new Rect();
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event){
	        Rect rc = new Rect();
	        
			// Each touch first dismisses the soft keyboard and the menu; rc, the drawing rectangle
			// of MainActivity.mFullPageView, later limits topic taps to that area.
			MainActivity.m_mainActivity.hideSoftKey();
	        MainActivity.mFullPageView.getDrawingRect(rc);
	        MainActivity.m_mainActivity.hideMenu();
	        m_nPointNum = event.getPointerCount();
	        if(m_nPointNum >= 2)
			{
				// Pinch zoom is ignored, and the event reported unhandled, when the history view
				// has no entries for the current dictionary.
				if(MainActivity.m_mainActivity.m_ViewState == Global.HISTORY_STATE)  //history view
				{
					if(MainActivity.m_mainActivity.m_nHistoryCount[MainActivity.m_mainActivity.m_nDictionary] == 0)
					{	
						return false;
					}
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
					case MotionEvent.ACTION_POINTER_DOWN:
						// A spacing of 10 or less, such as two nearly touching fingers, leaves
						// mode at NONE so later moves are ignored.
						fOldDist = MainActivity.mPageView.spacing(event);
						if (fOldDist > 10f) 
						{
							mode = ZOOM;
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						mode = NONE;
						break;
					case MotionEvent.ACTION_MOVE:
						if(mode == ZOOM)
						{
							double newDist = MainActivity.mPageView.spacing(event);
							if (newDist > 10f) 
							{
								// fOldDist is set again after each step, so each further step
								// needs a fifth more spread or pinch; the size stays 2 through 4.
								double scale = newDist / fOldDist;
								// Each move changes the size by at most one step. With fOldDist
								// 100, a move to 125 gives scale 1.25, one step larger and a new
								// baseline of 125; a move to 110 gives 0.88 and changes nothing.
								if(scale > 1.2f || scale < 0.8f) fOldDist = newDist;
								if(scale > 1.2f)
								{
									PageView.m_FontSizeNumber++;
									if(PageView.m_FontSizeNumber > 4) PageView.m_FontSizeNumber = 4;									
								}
								else if(scale < 0.8f)
								{
									PageView.m_FontSizeNumber--;
									if(PageView.m_FontSizeNumber < 2) PageView.m_FontSizeNumber = 2;
								}
								
								// The clamped size is passed to MainActivity and SetScrollPos runs
								// before invalidate, so the next draw sees both.
								MainActivity.m_mainActivity.SetgcurZoom(PageView.m_FontSizeNumber);
								MainActivity.m_mainActivity.SetScrollPos();
								invalidate();
							}
						}
						break;
				}
			}
			else
			{
	    	Point pt = new Point();        	
        	pt.x = (int)event.getX();
        	pt.y = (int)event.getY();
        	// The detector gets the event before the recording check, so double-tap tracking
        	// continues even though onDoubleTap returns early while recording.
        	if(	m_GestureDetector != null)
					m_GestureDetector.onTouchEvent(event);
    		// While recording, single taps do nothing further and the event is reported unhandled.
    		if (MainActivity.m_mainActivity.bRecord)
    			return false;
			int nID;
			switch (event.getAction()){
	
	        	case MotionEvent.ACTION_DOWN:
		
            		// A tap on a drawn play or stop bitmap is handled here, and the topic test
            		// below still runs for the same point.
            		int id = CheckSoundTouchPos(pt);
            		if (id == Global.SOUND_BUTTON_PLAY || id == Global.SOUND_BUTTON_STOP) // sound button
            		{
            			// A tap on either button while playing only stops playback.
            			if ( PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
            				PageView.audioPlayer.stop();
        					PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
        			        if(PageView.m_timer != null)
        			            PageView.m_timer.cancel();
            			}
            			else {	
            				// The media under the point supplies the sound number; if PtInThumb
            				// finds none, nothing plays.
            				int soundID = PtInThumb(pt);
            				if ( soundID != -1 ) {
            					String sound;

            					int resID = MainActivity.m_mainActivity.GetgmediaInfoOfindex(soundID);
            					// The file name is the media's index padded to four digits, so
            					// index 37 gives strRunPath/Sound/0037.AUD. If open fails, the tap
            					// is consumed without playing.
            					sound = String.format("%04d.AUD", resID);
            					sound = MainActivity.m_mainActivity.strRunPath+"/Sound/"+sound;

            					boolean bResult = PageView.audioPlayer.open(sound);
            					if (bResult == false) return true;
            					PageView.audioPlayer.play();
            					PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_PLAY);
            					// The task waits 3000 ms, then polls every 100 ms on the timer
            					// thread; once the player reports it has finished, the state
            					// becomes STOP, both views are repainted through postInvalidate
            					// because this is not the UI thread, and the timer cancels itself.
            					PageView.m_timer = new Timer();
            		    		TimerTask timerTask = new TimerTask() {
            		    			@Override
            		      		    public void run() {
            		    				if (PageView.audioPlayer.isPlay() == false) {
            		    					PageView.audioPlayer.stop();
            		    					PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
            		    					postInvalidate();
            		    					MainActivity.mPageView.postInvalidate();
            								System.gc();
            		    					PageView.m_timer.cancel();
            		    				}
            		      		    }
            		    		};
            		    		PageView.m_timer.schedule(timerTask, 3000,100);
            		    	}
            			}
            		}
					
		
	            	if (rc.contains(pt.x, pt.y)){
	            		pt.y -= MainActivity.m_mainActivity.GetgEditPagePos();
	            		nID = MainActivity.m_mainActivity.PtInTopicOfInt(pt.x, pt.y);
	            		boolean nTopicTip = MainActivity.m_mainActivity.PtInTopicOfBool(pt.x, pt.y); 
	            		// Only a topic hit that PtInTopicOfBool does not flag is followed; both
	            		// lookups take the point after its y is shifted by GetgEditPagePos.
	            		if ( nID != -1 && nTopicTip == false) {
	            			
	            			// Following a topic from the history view records it, saves the
	            			// history and swaps to the search view in SEARCH_STATE; from the
	            			// search view it is only recorded and saved.
	            			if(MainActivity.m_mainActivity.m_ViewState == Global.HISTORY_STATE) { //history view
	        	        		//add history
	        	        		MainActivity.m_mainActivity.InsertHistoryItem(nID);
	        	        		MainActivity.m_mainActivity.SaveHistory();
	        	        		//swap history and search
	        	        		MainActivity.m_mainActivity.HideHistoryView();
	        	        		MainActivity.m_mainActivity.ShowSearchView(); //show search
	        	        		MainActivity.m_mainActivity.m_ViewState = Global.SEARCH_STATE;
	        	        		MainActivity.m_mainActivity.mainView.invalidate();        	        		
	        	        		//swap history and search End
	        	        	}
	            			else
	            			{ // search view
	        	        		//Add History...
	        	        		MainActivity.m_mainActivity.InsertHistoryItem(nID);
	        	        		MainActivity.m_mainActivity.SaveHistory();
	            			}
	            			// Before the jump, the search controls are reset to a forward word
	            			// search: the front button shows active, the other four normal, and
	            			// find type and direction are set to match.
	            			MainActivity.setImageDicAction(0);
	            			MainActivity.m_frontButton.setBackgroundResource(R.drawable.s_f_act);
	            	    	MainActivity.m_backButton.setBackgroundResource(R.drawable.s_b_nml);
	            	    	MainActivity.m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
	            	    	MainActivity.m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
	            	    	MainActivity.m_textButton.setBackgroundResource(R.drawable.s_t_nml);
	            	    	
	            	    	MainActivity.m_nFocusSearchMenu = Global.SEARCH_FRONT;
	            			MainActivity.m_mainActivity.ChangeFindType(Global.FIND_WORD);
	            			MainActivity.m_mainActivity.ChangeFindDir(Global.FIND_FRONT);
	            			
	            			MainActivity.SetgNodeInfoNums(0);
	            			MainActivity.setSearchWord(true);
	            			// TargetToTopic runs after the search state is reset, and SetScrollPos
	            			// follows it.
	            			MainActivity.m_mainActivity.TargetToTopic(nID);
	            			
	                		MainActivity.m_mainActivity.SetScrollPos();
	            		}
	            	}
        
            		// Every ACTION_DOWN repaints, which also redraws the sound button in its new
            		// play or stop state.
            		invalidate();
    
            		break;
	            	case MotionEvent.ACTION_UP:
	            		break;
	            	case MotionEvent.ACTION_MOVE:
	            		break;		
					}
				}
			// Single-pointer events not stopped by recording, and multi-pointer events outside an
			// empty history view, are reported handled.
			return true;
	    }
	 
	@Override
	public void draw(Canvas canvas) 
	{
		// super.draw is not called, so TextView paints none of its own text; the white fill and
		// DrawRightPad's output are all that appear.
		canvas.drawColor(Color.WHITE);
		m_Paint.setAntiAlias(true);
		Rect rcView = new Rect();
		MainActivity.mFullPageScrollView.getDrawingRect(rcView);
		DrawRightPad(canvas);
		invalidate();
	}
	
	/**
	 * Renders the tagged edit text row by row. pRowPos holds six ints per row: [0] start offset in
	 * lpEditText, [1] byte length, [2] pixel width used for centring and right alignment, [3] row
	 * height used to advance startPos. A tag is '</' plus a symbol byte and a payload of fixed
	 * length per symbol; any other byte, or lead and trail pair, is one character. Font, topic,
	 * margin and alignment state carries from row to row, which is why hidden rows are parsed too.
	 */
	private void DrawRightPad(Canvas canvas)
	{
		int row = 0;
		int iRow;
		int lenList;
		int startPos, prevPos;
		int x;
		boolean bTopic = false;
		String str;
		boolean bTitle = false, bRight = false;
		int margin; // indent
		int len; // temp length
		byte[] szTemp = new byte[16]; // temp string
		byte wSymbol;
		char wCode;
		int cxChar;
		int nID;
		int jPos = 0, jCommon = 0, jRemain = 0;
		
		Rect rc = new Rect();
		Rect rcFrame = new Rect();
		// The edit rectangle comes from the scroll view's visible area, which includes its scroll
		// offset, and the clip keeps glyphs and thumbnails inside it.
		MainActivity.mFullPageScrollView.getDrawingRect(rcFrame);
		m_rcEditView.left = rcFrame.left + 20;
		m_rcEditView.top = rcFrame.top + 15;
		m_rcEditView.right = rcFrame.right - 20;
		m_rcEditView.bottom = rcFrame.bottom + 0;		
		
		Rect rcView = m_rcEditView;
		
		canvas.clipRect(m_rcEditView);
		
		// draw editview of rightpad
		if(MainActivity.m_mainActivity.GetgEditIndex() == -1){
			// When GetgEditIndex returns -1 the layout height is reported as 0 and the area stays
			// white; no text or media is drawn.
			MainActivity.m_mainActivity.SetgEditLayoutHeight(0);
			canvas.drawColor(Color.WHITE);
		}
		else{
			
			// calculate pos of each rows
			int iPos = 0;
			int width = rcView.right - rcView.left;
			int height = rcView.bottom - rcView.top;
			// Font 0 is set before parsing so text before any F tag uses it.
			MainActivity.m_mainActivity.FontProc((byte)0); // set font
			byte[] lpEditText = MainActivity.m_mainActivity.GetghEditText();
			
			// A zero first byte means empty text, and nothing is drawn.
			if(lpEditText[iPos] != 0){
				
				iRow = 0;
				startPos = 0;
				x = 0;
				bRight = false;
				margin = 0;
				iPos = 0;
				int ii;
				
				bTopic = false;
				// Text starts centred until a newline or an XR tag clears bTitle.
				bTitle = true;
				int[] pRowPos; 
				pRowPos = MainActivity.m_mainActivity.GetghEditRows();
				
				// Skip loop: rows whose bottom, startPos plus their height, is still above
				// GetgEditPagePos are parsed for state but not drawn. With heights of 30 and a
				// page position of 70, rows 0 and 1 are skipped (30 and 60 are below 70); row 2
				// ends at 90 and is the first drawn, leaving startPos at 60.
				if(pRowPos != null){
					//skip invisible rows
					while(pRowPos[iRow * 6 + 3] + startPos < MainActivity.m_mainActivity.GetgEditPagePos() && 
							iRow < MainActivity.m_mainActivity.GetgEditRowSize()){
						iPos = pRowPos[iRow * 6];
						lenList = pRowPos[iRow * 6 + 1];
						while(lenList > 0){
							
							if(lpEditText[iPos] == '<' && lpEditText[iPos + 1] == '/'){ // symbol
								iPos += 2;
								lenList -= 2;
								wSymbol = lpEditText[iPos++];
								lenList--;
								switch(wSymbol){
									case 'T':
										iPos += 4;
										lenList -= 4;
										break;
									case 'C': // center
										iPos++;
										lenList--;
										bTitle = true;
										break;
									case 'a':
									case 'b':
									case 'c':
									case 'd':
									case 'e':
									case 'f':
									case 'g':
									case 'h':
									case 'i':
									case 'j':
									case 'k':
										iPos += 5;
										lenList -= 5;
										break;
									case 'B':
										iPos += 15;
										lenList -= 15;
										break;
									case 'H': // topic
										// H and W share bTopic: an opening tag has one payload
										// byte, a closing one more (six after H, five after W).
										if(bTopic == false){
											MainActivity.m_mainActivity.SetgfontInfotopic(1);
											
											bTopic = true;
											iPos++;
											lenList--;
											MainActivity.m_mainActivity.SetgForeColor(0xFF1140FF);
										}
										else{ // turn off topic
											MainActivity.m_mainActivity.SetgfontInfotopic(0);
											
											bTopic = false;
											iPos += 6;
											lenList -= 6;
										}
										break;
									case 'S': // font type
										szTemp[0] = lpEditText[iPos];
										szTemp[1] = 0;
										ii = Util.atoi(szTemp, 1);
										iPos += 2;
										lenList -= 2;
										MainActivity.m_mainActivity.FontTypeProc((byte)ii);
										break;
									case 'F':
										szTemp[0] = lpEditText[iPos];
										szTemp[1] = lpEditText[iPos + 1];
										szTemp[2] = 0;
										ii = Util.atoi(szTemp, 2);
										iPos += 3;
										lenList -= 3;
										MainActivity.m_mainActivity.FontProc((byte)ii);
										break;
									case 'X':
										wSymbol = lpEditText[iPos];
										if(wSymbol == 'N'){
											iPos += 2;
											lenList -= 2;
										}
										else if(wSymbol == 'R'){
											iPos += 2;
											lenList -= 2;
											bTitle = false;
											margin = 0;
										}
										else{
											iPos += 5;
											lenList -= 5;
										}
										break;
									case 'Y':
										iPos ++;
										lenList--;
										break;
									case 'P':
										iPos ++;
										lenList--;
										break;
									case 'R': // right
										iPos ++;
										lenList--;
										bRight = true;
										break;
									case 'I': // indent
										szTemp[0] = lpEditText[iPos];
										szTemp[1] = lpEditText[iPos + 1];
										szTemp[2] = lpEditText[iPos + 2];
										szTemp[3] = 0;
										margin = Util.atoi(szTemp, 3);
										iPos += 4;
										lenList -= 4;
										break;
									case 'V':
										iPos += 2;
										lenList -= 2;
										break;
									case 'W': // wordtip
										if(bTopic == false){
											MainActivity.m_mainActivity.SetgfontInfowordTip(1);
											bTopic = true;
											iPos++;
											lenList--;
										}
										else{
											MainActivity.m_mainActivity.SetgfontInfowordTip(0);
											bTopic = false;
											iPos += 5;
											lenList -= 5;
										}
										break;
								}			
							}
							else{
								// When the code built from the first byte is above 0x7F, the
								// character is rebuilt from this byte and the next, and both bytes
								// are consumed.
								wCode = Util.MAKEWORD(lpEditText[iPos], (byte)0);
								if(wCode > 0x7F){
									wCode = Util.MAKEWORD(lpEditText[iPos + 1],  lpEditText[iPos]);
									iPos++;
									lenList--;
								}
	
								iPos++;
								lenList--;
	
								// A CR or LF, plus at most one following CR or LF, ends a
								// paragraph and clears centring, right alignment and margin.
								if(wCode == 0x0D || wCode == 0x0A){
									if(lpEditText[iPos] == 0x0D || lpEditText[iPos] == 0x0A){
										iPos++;
										lenList--;
									}
									bTitle = false;
									bRight = false;
									margin = 0;
								}
							}
						}							
						startPos += pRowPos[iRow * 6 + 3];
						row ++;
						iRow ++;
					}			
					// startPos becomes the screen y of the first drawn row; continuing the
					// example, 60 - 70 puts it 10 pixels above rcView.top before the fixed 4-pixel
					// offset.
					startPos -= MainActivity.m_mainActivity.GetgEditPagePos();
					startPos += rcView.top;
					if(MainActivity.m_mainActivity.GetgcurZoom() == 1) startPos += 4;
					else startPos += 4;
	
					// Draw loop: rows are drawn while their bottom stays within 20 pixels below
					// rcView.bottom.
					while(iRow < MainActivity.m_mainActivity.GetgEditRowSize() && pRowPos[iRow * 6 + 3] + startPos <= rcView.bottom + 20){
										
						iPos = pRowPos[iRow * 6];
						lenList = pRowPos[iRow * 6 + 1];							
						if(MainActivity.m_mainActivity.GetgcurZoom() == 1) 
							x = rcView.left + 0 + MainActivity.m_mainActivity.GetRowStartPos(startPos - rcView.top - 4);
						else 
							x = rcView.left + 0 + MainActivity.m_mainActivity.GetRowStartPos(startPos - rcView.top - 4);
						
						if(margin > 0) x += margin;
						
						// A centred row starts at half the spare width, so width 400 and row width
						// 300 give x = left + 50; a right-aligned row starts at the spare width
						// plus its row start; other rows take jPos and the extra spacing jCommon
						// and jRemain from three CalcRowJustify calls on the same inputs.
						if(bTitle){
							x = rcView.left + (width - pRowPos[iRow * 6 + 2]) / 2; // can be as center
							jCommon = 0; jRemain = 0;
						}
						else if(bRight){
							x = rcView.left + (width - pRowPos[iRow * 6 + 2]) + 
									MainActivity.m_mainActivity.GetRowStartPos(startPos - rcView.top);		
							jCommon = 0; jRemain = 0;
						}
						else{
							jPos = MainActivity.m_mainActivity.CalcRowJustify(lpEditText, iPos, lenList, width, pRowPos[iRow * 6 + 2], jCommon, jRemain);
							jCommon = MainActivity.m_mainActivity.CalcRowJustifyOfjCommon(lpEditText, iPos, lenList, width, pRowPos[iRow * 6 + 2], jCommon, jRemain);
							jRemain = MainActivity.m_mainActivity.CalcRowJustifyOfjRemain(lpEditText, iPos, lenList, width, pRowPos[iRow * 6 + 2], jCommon, jRemain);
						}
						
						len = 0;
						while(lenList > 0){
							
							if(lpEditText[iPos] == '<' && lpEditText[iPos + 1] == '/'){ // symbol
								iPos += 2;
								lenList -= 2;
								wSymbol = lpEditText[iPos++];
								lenList--;
								switch(wSymbol){
									// Alignment tags met mid-row place x again from the row's full
									// width, as at row start.
									case 'C': // center
										iPos++;
										lenList--;
										bTitle = true;
										x = rcView.left + (width - pRowPos[iRow * 6 + 2]) / 2;
										jCommon = 0; jRemain = 0;
										break;
									case 'R': // right
										iPos++;
										lenList--;
										bRight = true;
										x = rcView.left + (width - pRowPos[iRow * 6 + 2]) +
												MainActivity.m_mainActivity.GetRowStartPos(startPos - rcView.top);
										jCommon = 0; jRemain = 0;
										break;
									case 'V':
										iPos += 2;
										lenList -= 2;
										break;
									case 'B':
										iPos += 15;
										lenList -= 15;
										break;
									case 'X':
										wSymbol = lpEditText[iPos];
										if(wSymbol == 'N'){
											iPos += 2;
											lenList -= 2;
										}
										else if(wSymbol == 'R'){
											iPos += 2;
											lenList -= 2;
											bTitle = false;
											margin = 0;
										}
										else{
											iPos += 5;
											lenList -= 5;
										}
										break;
									case 'Y':
										iPos ++;
										lenList--;
										break;
									case 'P':
										iPos ++;
										lenList--;
										break;
									case 'h':
									case 'i':
									case 'j':
										iPos += 5;
										lenList -= 5;
										break;
									case 'H': //Topic
										if(bTopic == false){
											MainActivity.m_mainActivity.SetgfontInfotopic(1);
											MainActivity.m_mainActivity.SetgForeColor(0xFF3875D7);
											bTopic = true;
											iPos++;
											lenList--;
										}
										else{ // turn off topic
											MainActivity.m_mainActivity.SetgfontInfotopic(0);
											bTopic = false;
											iPos += 6;
											lenList -= 6;
										}
										break;
									// T sets x to the row start plus a three-digit offset, moving
									// the following characters to that column.
									case 'T':
										szTemp[0] = lpEditText[iPos];
										szTemp[1] = lpEditText[iPos + 1];
										szTemp[2] = lpEditText[iPos + 2];
										szTemp[3] = 0;
										x = rcView.left + MainActivity.m_mainActivity.GetRowStartPos(startPos - rcView.top) + Util.atoi(szTemp, 3);
										iPos += 4;
										lenList -= 4;
										break;
									case 'S':// font type
										szTemp[0] = lpEditText[iPos];
										szTemp[1] = 0;
										ii = Util.atoi(szTemp, 1);
										iPos += 2;
										lenList -= 2;
										MainActivity.m_mainActivity.FontTypeProc((byte)ii);
										break;
									case 'F':
										szTemp[0] = lpEditText[iPos];
										szTemp[1] = lpEditText[iPos + 1];
										szTemp[2] = 0;
										ii = Util.atoi(szTemp, 2);
										iPos += 3;
										lenList -= 3;
										MainActivity.m_mainActivity.FontProc((byte)ii);
										break;
									// A media tag stores the current x, relative to the edit view,
									// as that media's xp, which DrawMedia (called after all rows)
									// and PtInThumb then use; text continues past the media width
									// plus 2 pixels. Unlike the character path, this does not
									// consume jRemain.
									case 'a': // media position
										szTemp[0] = lpEditText[iPos + 0];
										szTemp[1] = lpEditText[iPos + 1];
										szTemp[2] = lpEditText[iPos + 2];
										szTemp[3] = lpEditText[iPos + 3];
										szTemp[4] = 0;								
										nID = Util.atoi(szTemp, 4);
										MainActivity.m_mainActivity.SetgMediaInfoXP(nID, x - rcView.left);
										x += MainActivity.m_mainActivity.GetgmediaInfoOffWidth(nID) + 2;
										if(iPos > jPos && (jCommon != 0 || jRemain != 0)){
											x += jCommon;
											if(jRemain != 0){
												if(jRemain > 0){
													x++;
												}
												else{
													x--;
												}
											}
										}
										iPos += 5;
										lenList -= 5;
										break;
									case 'b':
									case 'c':
									case 'd':
									case 'e':
									case 'f':
									case 'g':
									case 'k':
										iPos += 5;
										lenList -= 5;
										break;
									case 'I': // indent
									    szTemp[0] = lpEditText[iPos];
									    szTemp[1] = lpEditText[iPos + 1];
									    szTemp[2] = lpEditText[iPos + 2];
									    szTemp[3] = 0;
									    margin = Util.atoi(szTemp, 3);
									    iPos += 4;
									    lenList -= 4;
									    break;
									case 'W': // wordtip
										if(bTopic == false){
											MainActivity.m_mainActivity.SetgfontInfowordTip(1);
											bTopic = true;
											iPos++;
											lenList--;
										}
										else{
											MainActivity.m_mainActivity.SetgfontInfowordTip(0);
											bTopic = false;
											iPos += 5;
											lenList -= 5;
										}
										break;
								}			
							}
							else{
								// Each character is drawn on its own: strBuf holds one char and
								// len is reset after it.
								prevPos = iPos;
								char []strBuf = new char[1];
								szTemp[0] = 0;
								wCode = Util.MAKEWORD(lpEditText[iPos], szTemp[0]);
								if(wCode > 0x7F){
									wCode = Util.MAKEWORD(lpEditText[iPos + 1],  lpEditText[iPos]);
									iPos++;
									lenList--;
								}
	
								iPos++;
								lenList--;
	
								if(wCode == 0x0D || wCode == 0x0A){
									if(lpEditText[iPos] == 0x0D || lpEditText[iPos] == 0x0A){
										iPos++;
										lenList--;
									}
									bTitle = false;
									bRight = false;
									margin = 0;
									continue;
								}
								strBuf[len++] = wCode;
																
								// Two-byte codes are converted by CharConvKukyuToUnicode before
								// drawing; single-byte codes are drawn as they are.
								if(wCode > 0x7F){
									byte []wData = new byte[3];
					   				Util.CharToByte(wCode, wData);
					   				wCode = MainActivity.m_mainActivity.CharConvKukyuToUnicode(wData);
					   				strBuf[len - 1] = wCode;
					   			}
				   				m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize());
				   				// Text inside an H or W span is painted in the topic colour
				   				// whatever GetgForeColor returns.
				   				if(bTopic){
				   					m_Paint.setColor(0xFF1140FF);
				   				}
				   				else{
				   					m_Paint.setColor(MainActivity.m_mainActivity.GetgForeColor());
				   				}
				   				// Font ids 0 to 9 select PageView.face0 to face9; any other id
				   				// keeps the previous character's typeface.
				   				switch(MainActivity.m_mainActivity.GetgfontInfoid()){
				   					case 0:
				   						m_Paint.setTypeface(PageView.face0);
				   						break;
				   					case 1:
				   						if(MainActivity.m_mainActivity.GetgfontInfobold() == 1)
				   							m_Paint.setTypeface(PageView.face1);
				   						else
				   							m_Paint.setTypeface(PageView.face1);
				   						break;
				   					case 2:
				   						m_Paint.setTypeface(PageView.face2);
				   						break;
				   					case 3:
				   						m_Paint.setTypeface(PageView.face3);
				   						break;
				   					case 4:
				   						m_Paint.setTypeface(PageView.face4);
				   						break;
				   					case 5:
				   						m_Paint.setTypeface(PageView.face5);
				   						break;
				   					case 6:
				   						m_Paint.setTypeface(PageView.face6);
				   						break;
				   					case 7:
				   						m_Paint.setTypeface(PageView.face7);
				   						break;
				   					case 8:
				   						m_Paint.setTypeface(PageView.face8);
				   						break;
				   					case 9:
				   						m_Paint.setTypeface(PageView.face9);
				   						break;				   					
				   				}
				   				
				   				cxChar = MainActivity.m_mainActivity.GetCharExtent((short)wCode);
				   				str = new String(strBuf, 0, len);
				   				
				   				// A character inside the selection gets a filled highlight as wide
				   				// as its extent plus its justification share; the paint is then
				   				// reset to the foreground colour, so a selected topic character is
				   				// drawn in that colour.
				   				if(MainActivity.m_mainActivity.IsWordSelDispPos(prevPos, iPos)) {
				   					cxChar = MainActivity.m_mainActivity.GetCharExtent((short)wCode);
				   					if(MainActivity.m_mainActivity.GetgcurZoom() == 1){
				   						rc.left = x;
				   						rc.top = startPos - pRowPos[iRow * 6 + 3] / 2 + 12;
				   						rc.right = x + cxChar;
				   						rc.bottom = rc.top + pRowPos[iRow * 6 + 3];
				   					}else{
				   						rc.left = x;
				   						rc.top = startPos - pRowPos[iRow * 6 + 3] / 2 + 20;
				   						rc.right = x + cxChar;
				   						rc.bottom = rc.top + pRowPos[iRow * 6 + 3];
				   					}
				   					
					   				// Code 0xa1a1 (0x3000 once converted) gets no justification
					   				// padding, here or when advancing x.
					   				if(wCode != 0x3000){
					   					// for justification
					   					if(iPos > jPos && (jCommon != 0 || jRemain != 0)){
					   						rc.right += jCommon;
					   						if(jRemain != 0){
					   							if(jRemain > 0){
					   								rc.right++;
					   							}
					   							else rc.right--;
					   						}
					   					}
						   			}
					   				m_Paint.setColor(0xFFA8CAFF);
					   				m_Paint.setStyle(Paint.Style.FILL_AND_STROKE);
					   				canvas.drawRect(rc.left, rc.top, rc.right, rc.bottom, m_Paint);
					   				
					   				m_Paint.setColor(MainActivity.m_mainActivity.GetgForeColor());					   			
				   				}
				   				
				   				//draw ruby pronounce
				   				if(MainActivity.m_mainActivity.GetgfontInfoupRuby() == 1){
				   					m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize() * 4 / 5);
				   					if(MainActivity.m_mainActivity.GetgcurZoom() == 1){
				   						canvas.drawText(str, x, startPos + 15, m_Paint);
				   					}				   					
				   					else{
				   						canvas.drawText(str, x, startPos + 25, m_Paint);
				   					}
				   				}
				   				else if(MainActivity.m_mainActivity.GetgfontInfodownRuby() == 1){
				   					m_Paint.setTextSize(MainActivity.m_mainActivity.GetgcurFontSize() * 4 / 5);
				   					if(MainActivity.m_mainActivity.GetgcurZoom() == 1){
				   						canvas.drawText(str, x, startPos + 25, m_Paint);
				   					}
				   					else{
				   						canvas.drawText(str, x, startPos + 35, m_Paint);
				   					}
				   				}
				   				else{
				   					if(MainActivity.m_mainActivity.GetgcurZoom()  == 1){
										canvas.drawText(str, x, startPos + 20, m_Paint);
				   					}
				   					else{
				   						canvas.drawText(str, x, startPos + 30, m_Paint);
				   					}
				   				}
				   				
				   				// x advances by the character extent, then by the justification
				   				// share for characters past jPos. With jCommon 2 and jRemain 3,
				   				// the first three such characters get 3 extra pixels and the rest
				   				// get 2, as jRemain counts down to zero.
				   				x += cxChar;
				   					
				   				
				   				
				   				// for justification
				   				if(wCode != 0x3000){
				   					if(iPos > jPos && (jCommon != 0 || jRemain != 0)){
				   						x += jCommon;
				   						if(jRemain != 0){
				   							if(jRemain > 0){
				   								x++;
				   								jRemain--;
				   							}
				   							else{
				   								x--;
				   								jRemain++;
				   							}
				   						}
				   					}
				   				}
							}
	
			   				len = 0;
						}
						// startPos is the running top of the next row, checked against the bottom
						// limit by the loop condition.
						startPos += pRowPos[iRow * 6 + 3];
						
						row ++; // next row position
						
						iRow ++;
					}
					// Media are drawn only after every visible row, because the media tags above
					// set their x positions.
					DrawMedia(canvas);//draw image and video
				}
			}
		}
	}

	/**
	 * Dispatches each media entry by type: image-like types to DrawImageThumb, video to
	 * DrawMovieThumb; other types are not drawn.
	 */
	private void DrawMedia(Canvas canvas) 
	{
		for (int i = 0; i < MainActivity.m_mainActivity.GetgmediaSize(); i++) 
		{
			switch(MainActivity.m_mainActivity.GetgmediaInfoOfid(i)) {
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
			}
		}
	}

	/**
	 * Draws one image-like thumbnail at its xp and yp, shifted by the edit view origin and the
	 * page position, with its outline, selection border, score button and caption rows.
	 */
	private void DrawImageThumb(Canvas canvas, int index) 
	{
		Rect rc = new Rect();
		byte [] data;
  		Bitmap image;
  		int len;
  		
		int x = m_rcEditView.left + MainActivity.m_mainActivity.GetgmediaInfoOfxp(index);
		int y = m_rcEditView.top + MainActivity.m_mainActivity.GetgmediaInfoOfyp(index);
	
		y -= MainActivity.m_mainActivity.GetgEditPagePos();
		// The media is skipped when its whole hSep-tall block is above the visible top or it
		// starts below the bottom. With yp 100, page position 300 and top 15, y is -185; an hSep
		// of 150 gives -35, still above 15, so nothing is drawn.
		if(MainActivity.m_mainActivity.GetgmediaInfoOfhSep(index) + y < m_rcEditView.top ) return;
		if(y > m_rcEditView.bottom) return;
		
		int draw_x = x;
		int draw_y = y;
		
		// At zoom 0 the picture and its outlines drop 10 pixels; the score button and caption
		// below use the unshifted y.
		if(MainActivity.m_mainActivity.GetgcurZoom() == 0) draw_y += 10;
		
		//draw image
		if(MainActivity.m_mainActivity.GetgmediaInfoOfid(index) == Global.MEDIA_SPECIAL) {
			// For special media the bitmap sits 14 pixels in from the frame's top and left at its
			// own iWidth by iHeight, and PaintSpecialFrame then draws the 14-pixel border around
			// the full fWidth by fHeight box.
			draw_x += 14; draw_y += 14;
			rc.left = draw_x;
			rc.set(draw_x, draw_y, 
				   draw_x + MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(index), 
				   draw_y + MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(index));
			
			data = MainActivity.m_mainActivity.GetgmediaInfoOfpBitmap(index);
			len = MainActivity.m_mainActivity.GetgmediaInfoOfbitmapDataSize(index);
	  		image = BitmapFactory.decodeByteArray(data, 0, len);
	  		if(image != null)  
	  			canvas.drawBitmap(image, new Rect(0, 0, MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(index),
		    						MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(index)),rc, m_Paint);
	  		
			draw_x = x;
			draw_y = y;
			rc.set(draw_x, draw_y, 
					   draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), 
					   draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index));
			PaintSpecialFrame(canvas, rc);
		} else {
			// Other images scale the iWidth by iHeight source region of the decoded bitmap into
			// the fWidth by fHeight box; the bitmap is decoded again on each draw.
			int nW = m_rcEditView.width();
			rc.set(draw_x, draw_y, 
					   draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), 
					   draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index));
			data = MainActivity.m_mainActivity.GetgmediaInfoOfpBitmap(index);
			len = MainActivity.m_mainActivity.GetgmediaInfoOfbitmapDataSize(index);
	  		image = BitmapFactory.decodeByteArray(data, 0, len);
	  		if(image != null)  
	  			canvas.drawBitmap(image, new Rect(0, 0, MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(index),
		    						MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(index)), rc, m_Paint);
  		}
		
		//draw outline
		if( MainActivity.m_mainActivity.GetgmediaInfoOfid(index) == Global.MEDIA_PHOTO_P || 
			MainActivity.m_mainActivity.GetgmediaInfoOfid(index) == Global.MEDIA_PHOTO_K || 
			MainActivity.m_mainActivity.GetgmediaInfoOfid(index) == Global.MEDIA_PHOTO_S || 
			MainActivity.m_mainActivity.GetgmediaInfoOfid(index) == Global.MEDIA_MAP) {
			// Photos and maps get a light grey box, and the paint is left black afterwards.
			m_Paint.setColor(0xFFE6E6E6);
			canvas.drawLine(draw_x, draw_y,draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), draw_y, m_Paint);
			canvas.drawLine(draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index),draw_y, draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index), m_Paint);
			canvas.drawLine(draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index), draw_x, draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index), m_Paint);
			canvas.drawLine(draw_x,draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index),draw_x,draw_y, m_Paint);
			m_Paint.setColor(0xFF000000);
		}
		
		//draw if selected
		if(MainActivity.m_mainActivity.GetgmediaInfoOfbSelected(index)) {
			if(MainActivity.m_mainActivity.GetgmediaInfoOfid(index) != Global.MEDIA_SPECIAL) {
				m_Paint.setColor(0xFF800000);
				canvas.drawLine(draw_x, draw_y,draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), draw_y, m_Paint);
				canvas.drawLine(draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index),draw_y, draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index), m_Paint);
				canvas.drawLine(draw_x + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index), draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index), draw_x, draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index), m_Paint);
				canvas.drawLine(draw_x,draw_y + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index),draw_x,draw_y, m_Paint);
				m_Paint.setColor(0xFF000000);
			}
		}
			
		//draw if sound
		if(MainActivity.m_mainActivity.GetgmediaInfoOfid(index) == Global.MEDIA_SCORE) {
			x = m_rcEditView.left + MainActivity.m_mainActivity.GetgmediaInfoOfxp(index) + 0;
			y = m_rcEditView.top + MainActivity.m_mainActivity.GetgmediaInfoOfyp(index) - MainActivity.m_mainActivity.GetgEditPagePos() + 55;
			y += 10;
			if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_STOP) {
				canvas.drawBitmap(PageView.m_snd_play, x, y, m_Paint);	
				m_rcSoundPlay.set(x, y, x + 40, y + 29);
			} else if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY){
				canvas.drawBitmap(PageView.m_snd_stop, x, y, m_Paint);
				m_rcSoundStop.set(x, y, x + 40, y + 29);
			}
		}
		
		// Captions use fixed 12-pixel black face0 text, set here because earlier steps changed the
		// shared paint.
		m_Paint.setTextSize(12);
		m_Paint.setColor(Color.BLACK);
		m_Paint.setTypeface(PageView.face0);
		
		String str;
		char []strBuf = new char[255];
		int codePos;
		int j;
		char wCode;
  		
		if(MainActivity.m_mainActivity.IsgmediaInfoOfpComment(index))
		{
			// Caption rows start 6 pixels below the picture box, measured from the button top for
			// scores; each is centred within fWidth, drawn at its ascent below y, and y then moves
			// down by the row height.
			y += MainActivity.m_mainActivity.GetgmediaInfoOffHeight(index) + 6;
			for(int i = 0; i < MainActivity.m_mainActivity.GetgmediaInfoOfcommentRows(index); i++)
			{
				x = m_rcEditView.left + MainActivity.m_mainActivity.GetgmediaInfoOfxp(index) + (MainActivity.m_mainActivity.GetgmediaInfoOffWidth(index) - MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfrowWidth(index, i)) / 2;

				data = MainActivity.m_mainActivity.GetgmediaInfoOfszComment(index);
				codePos = MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfcodePos(index, i);
				j = 0;
				len = 0;
				// A row's characters come from codeSize bytes starting at codePos; a two-byte
				// character uses two of them and is converted like the body text.
				while(j < MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfcodeSize(index, i))
				{
					wCode = Util.MAKEWORD(data[codePos], (byte)0);
					if( wCode > 0x7F)
					{
						wCode = Util.MAKEWORD(data[codePos + 1],  data[codePos]);
						++codePos;
						++j;
					}
					if(wCode > 0x7F)
					{
						byte []wData = new byte[3];
		   				Util.CharToByte(wCode, wData);
		   				wCode = MainActivity.m_mainActivity.CharConvKukyuToUnicode(wData);				
					}
					strBuf[len] = wCode;
					++len;
					++codePos;
					++j;
				}
				str = new String(strBuf, 0, len);
		  		canvas.drawText(str, x, y + MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOffontAscent(index, i), m_Paint);	     		
				y += MainActivity.m_mainActivity.GetgmediaInfoOfpCommentOfrowHeight(index, i);
			}	
		}
	}

	/**
	 * Draws a video thumbnail, a background bitmap, the preview frame and a translucent play
	 * button, with the same visibility test as images.
	 */
	private void DrawMovieThumb(Canvas canvas, int index) 
	{
		Rect m_rcMovieBack;	
		
		int x = m_rcEditView.left + MainActivity.m_mainActivity.GetgmediaInfoOfxp(index);
		int y = m_rcEditView.top + MainActivity.m_mainActivity.GetgmediaInfoOfyp(index);
		
		y -= MainActivity.m_mainActivity.GetgEditPagePos();
		
		if(MainActivity.m_mainActivity.GetgmediaInfoOfhSep(index) + y < m_rcEditView.top ) return;
		if(y > m_rcEditView.bottom) return; 
		//draw preview image
		
		if(MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(index) == 240) {
			m_rcMovieBack = new Rect(x,y,x+264,y+252);
			Bitmap backimage1 = Util.decodeRaw(getResources(), R.drawable.movie_back1);
			canvas.drawBitmap(backimage1, new Rect(0, 0, backimage1.getWidth(), backimage1.getHeight()), m_rcMovieBack, m_Paint);	
		} else {
			m_rcMovieBack = new Rect(x,y,x+199,y+145);			
			Bitmap backimage2 = Util.decodeRaw(getResources(), R.drawable.movie_back2);
			canvas.drawBitmap(backimage2, new Rect(0, 0, backimage2.getWidth(), backimage2.getHeight()), m_rcMovieBack, m_Paint);
		}
		
		// The preview sits at movieX and movieY inside the background and is scaled to iWidth by
		// iHeight.
		x += MainActivity.m_mainActivity.GetgmediaInfoOfmovieX(index) ;
		y += MainActivity.m_mainActivity.GetgmediaInfoOfmovieY(index) ;
		byte [] data = MainActivity.m_mainActivity.GetgmediaInfoOfpBitmap(index);
		int len = MainActivity.m_mainActivity.GetgmediaInfoOfbitmapDataSize(index);
		Bitmap previewimage = BitmapFactory.decodeByteArray(data, 0, len);
		if (previewimage != null)
			canvas.drawBitmap(previewimage, new Rect(0, 0, previewimage.getWidth(), previewimage.getHeight()), 
				  new Rect(x, y, x + MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(index), 
		    					   y + MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(index)),  m_Paint);
		
		//draw playbutton
		x += (MainActivity.m_mainActivity.GetgmediaInfoOfiWidth(index) - 50) / 2; // 50 is width of IDB_PLAYPREVIEW
  		// A 240 by 180 preview, for example, puts the button 95 and 65 pixels in from the
  		// preview's corner.
  		y += (MainActivity.m_mainActivity.GetgmediaInfoOfiHeight(index) - 50)/ 2;
  		// The shared m_Paint gets full alpha back for the items drawn after this one.
  		m_Paint.setAlpha(150);
  		canvas.drawBitmap(PageView.m_play_preview, new Rect(0, 0, PageView.m_play_preview.getWidth(), PageView.m_play_preview.getHeight()), new Rect(x, y, x + 50, y + 50),  m_Paint);
  		m_Paint.setAlpha(255);
  		
	}
	/**
	 * Returns the index of the first media whose box contains the point, or -1; boxes are offset
	 * by the edit view's 20 and 15 pixel insets plus 6 more. For a score the point must also fall
	 * in the 54 by 36 button area 65 pixels below its top, and a tap elsewhere on a score ends the
	 * search with -1.
	 */
	private int PtInThumb(Point pt)
	{
		int i, nID;
		Rect rc = new Rect();
		nID = -1;
		int nMediaSize;
		nMediaSize = MainActivity.m_mainActivity.GetgmediaSize();
		// Media counts of zero or below, or of 270 and above, return -1 without testing any box.
		if (nMediaSize >=270 || nMediaSize <=0) return nID;
		for(i = 0; i<nMediaSize;i++){
			rc.left = MainActivity.m_mainActivity.GetgmediaInfoOfxp(i)+20;
			rc.top = MainActivity.m_mainActivity.GetgmediaInfoOfyp(i)+15 + 6;
			rc.right = rc.left + MainActivity.m_mainActivity.GetgmediaInfoOffWidth(i);
			rc.bottom = rc.top + MainActivity.m_mainActivity.GetgmediaInfoOffHeight(i);
			if (rc.contains(pt.x, pt.y)){
				if (MainActivity.m_mainActivity.GetgmediaInfoOfid(i) == Global.MEDIA_SCORE ){
					rc.left = MainActivity.m_mainActivity.GetgmediaInfoOfxp(i)+ 20 + 0;
					rc.top = MainActivity.m_mainActivity.GetgmediaInfoOfyp(i) + 15 + 55 + 10;
					rc.right = rc.left + 54;
					rc.bottom = rc.top + 36;
					if (rc.contains(pt.x, pt.y)){
						nID = i; // sound button press area
					}
					break;
				}
				else {
					nID = i;	//other media except sound button
					break;
				}
			}
		}
		return nID;
	}
	/**
	 * Returns SOUND_BUTTON_PLAY for play, SOUND_BUTTON_STOP for stop, 0 otherwise. The rectangles
	 * come from the last DrawImageThumb call, and play is tested first.
	 */
	int CheckSoundTouchPos(Point pt){
		int id = 0;
		if (m_rcSoundPlay.contains(pt.x, pt.y))
			id = Global.SOUND_BUTTON_PLAY;
		else if (m_rcSoundStop.contains(pt.x, pt.y))
			id = Global.SOUND_BUTTON_STOP;
		return id;
	}
	/**
	 * Draws a border from eight bitmaps: 14 by 14 corners and edges stretched between them. For a
	 * 100 by 80 box the side strips are 52 pixels tall and the top and bottom strips 72 wide. Each
	 * piece is decoded from resources on every call.
	 */
	private void PaintSpecialFrame(Canvas canvas, Rect rc) 
	{
		int		x, y,width,height;
		Bitmap IDB_SFRM_LT = Util.decodeRaw(getResources(), R.drawable.sfrm_lt);
		canvas.drawBitmap(IDB_SFRM_LT, new Rect(0, 0, IDB_SFRM_LT.getWidth(), IDB_SFRM_LT.getHeight()), 
				   new Rect(rc.left, rc.top, rc.left + 14, rc.top + 14), m_Paint);
		
		Bitmap IDB_SFRM_LB = Util.decodeRaw(getResources(), R.drawable.sfrm_lb);
		canvas.drawBitmap(IDB_SFRM_LB, new Rect(0, 0, IDB_SFRM_LB.getWidth(), IDB_SFRM_LB.getHeight()), 
				   new Rect(rc.left, rc.bottom - 14, rc.left + 14, rc.bottom), m_Paint);
		
		Bitmap IDB_SFRM_RB = Util.decodeRaw(getResources(), R.drawable.sfrm_rb);
		canvas.drawBitmap(IDB_SFRM_RB, new Rect(0, 0, IDB_SFRM_RB.getWidth(), IDB_SFRM_RB.getHeight()), 
				   new Rect(rc.right - 14, rc.bottom - 14, rc.right, rc.bottom), m_Paint);
		
		Bitmap IDB_SFRM_RT = Util.decodeRaw(getResources(), R.drawable.sfrm_rt);
		canvas.drawBitmap(IDB_SFRM_RT, new Rect(0, 0, IDB_SFRM_RT.getWidth(), IDB_SFRM_RT.getHeight()), 
				   new Rect(rc.right - 14, rc.top, rc.right, rc.top + 14), m_Paint);
		
		Bitmap IDB_SFRM_L = Util.decodeRaw(getResources(), R.drawable.sfrm_l);
		x = rc.left;
		y = rc.top + 14;
		height = rc.bottom - rc.top - 28;
		canvas.drawBitmap(IDB_SFRM_L, new Rect(0, 0, IDB_SFRM_L.getWidth(), IDB_SFRM_L.getHeight()), 
				   new Rect(x, y, x + 14, y + height), m_Paint);
		
		Bitmap IDB_SFRM_B = Util.decodeRaw(getResources(), R.drawable.sfrm_b);
		x = rc.left + 14;
		y = rc.bottom - 14;
		width = rc.right - rc.left - 28;
		canvas.drawBitmap(IDB_SFRM_B, new Rect(0, 0, IDB_SFRM_B.getWidth(), IDB_SFRM_B.getHeight()), 
				   new Rect(x, y, x + width, y + 14), m_Paint);
		
		Bitmap IDB_SFRM_R = Util.decodeRaw(getResources(), R.drawable.sfrm_r);
		x = rc.right - 14;
		y = rc.top + 14;
		height = rc.bottom - rc.top - 28;
		canvas.drawBitmap(IDB_SFRM_R, new Rect(0, 0, IDB_SFRM_R.getWidth(), IDB_SFRM_R.getHeight()), 
				   new Rect(x, y, x + 14, y + height), m_Paint);
		
		Bitmap IDB_SFRM_T = Util.decodeRaw(getResources(), R.drawable.sfrm_t);
		x = rc.left + 14;
		y = rc.top ;
		width = rc.right - rc.left - 28;
		canvas.drawBitmap(IDB_SFRM_T, new Rect(0, 0, IDB_SFRM_T.getWidth(), IDB_SFRM_T.getHeight()), 
				   new Rect(x, y, x + width, y + 14), m_Paint);				
	}

	/**
	 * Only passes construction to TextView; all drawing state is read from MainActivity and
	 * PageView at draw time.
	 */
	public FullPageView(Context context, AttributeSet attrs) 
	{
		
		super(context, attrs);
		
	}
	
	/**
	 * Leaves full-page mode: clears both full-page flags, resizes the page view and calls
	 * SetScrollPos, then hides the full-page layout and shows the page layout together with the
	 * list layout in search state or the history layout otherwise.
	 */
	public void HalfPage()
	{
		MainActivity.m_mainActivity.m_bFullPage = false;
		MainActivity.m_mainActivity.SetgFullPage(false);
		MainActivity.m_mainActivity.ResizePageView();		
		MainActivity.m_mainActivity.SetScrollPos();
		
		//Make mPageLayout and mFullPageLayout
		MainActivity.mFullPageLayout.setVisibility(View.GONE);
		if(MainActivity.m_mainActivity.m_ViewState == Global.SEARCH_STATE) //searchview
			MainActivity.mListLayout.setVisibility(View.VISIBLE);
		else MainActivity.mHistoryLayout.setVisibility(View.VISIBLE);
		MainActivity.mPageLayout.setVisibility(View.VISIBLE);
		//Make mPageLayout and mFullPageLayout end
	}
}
