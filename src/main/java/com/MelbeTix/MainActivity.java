/*
 * Runs a dictionary lookup screen whose search, list, page and help state lives in a native
 * library, while this activity lays out views, forwards input and keeps scroll views in step.
 * onCreate scales design sizes, finds the data folder in the mount table, passes view rectangles
 * and font metrics to the engine, and loads speech data and saved history. Search text flows
 * through the TextWatcher to ChangeEditTextToSearchText and SearchEncyDB, then ChangeListWord and
 * SetScrollPos redraw. Speech runs on a recorder thread and the polling RecogThread, whose results
 * reach the UI through recogHandler. Many fields are static so other classes reach this instance
 * through m_mainActivity.
 */
package com.MelbeTix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Listens to touches on the search box, the mic buttons, the active clear-text button and the
 * history delete button through onTouch; the item-selection callbacks are empty.
 */
public class MainActivity extends Activity implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
	public FrameLayout totalLayout;
	public View mainView;
	/**
	 * Created in onCreate only after LibInit succeeds; if its constructor throws, m_bFindData is
	 * cleared before finishing, so the shutdown steps in finish and exitProgram that use this
	 * field run only when it was created.
	 */
	public AudioRecorder recorderInstance;

	/**
	 * Views held in static fields are reachable from other classes without an instance; each
	 * onCreate overwrites them with the newest activity's views.
	 */
	public static FrameLayout mTopLayout;
	private FrameLayout mVUMeterLayout;
	public FrameLayout mMiddleLayout;
	public FrameLayout mSearchButtonLayout;
	public FrameLayout mSearchMenuLayout;
	public FrameLayout mSpecTreeScrollLayout;

	public FrameLayout mEditBoxLayout;
	public FrameLayout mSpeechButtonLayout;
	public FrameLayout mSpeechStopButtonLayout;
	public FrameLayout mEditBoxBackLayout;
	public static FrameLayout mHistoryLayout;
	public static FrameLayout mListLayout;
	public static FrameLayout mPageLayout;
	public static FrameLayout mFullPageLayout;

	private static FrameLayout mHelpViewLayout;

	public View mEditBox;
	public View mListHScrollView;

	private View mImageLayout;
	private MyImageView mImageView;

	public static View mHistoryHScrollView;
	public static HistoryScrollView mHistoryScrollView;
	public static HistoryView mHistoryListView;

	public static View mSpecListHScrollView;
	public static View mSpecTreeHScrollView;
	
	public static ListScrollView mListScrollView;
	public static SpecListScrollView mSpecListScrollView;
	public static SpecTreeScrollView mSpecTreeScrollView;

	public static SpecListView mSpecListView;
	public static SpecTreeView mSpecTreeView;
	public static ListView mListView;

	public static PageScrollView mPageScrollView;
	public static PageView mPageView;
	public static FullPageScrollView mFullPageScrollView;
	public static FullPageView mFullPageView;
	
	public static HelpScrollView mHelpScrollView;
	public static HelpView mHelpView;
	
	private CustomHScroll mHScroll = null;

	public static EditText mSearchText;

	public static ImageButton m_searchButton = null;	// search option menu button
	public static ImageButton m_frontButton = null;
	public static ImageButton m_backButton = null;
	public static ImageButton m_midstButton = null;
	public static ImageButton m_equalButton = null;
	public static ImageButton m_textButton = null;
	
	private ImageButton imgMicOpen;
	private ImageButton imgMicStop;
	private ImageButton mTextDelNmlButton;
	private ImageButton mTextDelActButton;
	private ImageButton mhelpButton;
	private ImageButton mHistoryDelButton;

	/**
	 * Its nProgVal is written by micHandle from the recorder's progress messages and reset to 0 on
	 * MIC_PRESS and REC_END.
	 */
	private VUMeter mVUMeter;

	/**
	 * Created by ShowProgDialog when a recording starts and dismissed by recogHandler when the
	 * delayed MIC_PRESS message arrives.
	 */
	private ProgressDialog micPrepareDialog;
	/**
	 * Started once in onCreate and runs until stopThreadFlag is set during shutdown.
	 */
	private RecogThread recogThread;
	/**
	 * A new Thread wrapping recorderInstance is made on every recording start; the same recorder
	 * object is reused each time.
	 */
	private Thread recordingThread;

	
	/**
	 * Message codes. MY_PROGRESS, MIC_PRESS, REC_END and MY_MESSAGE go to micHandle. RECOG_FINISH,
	 * MIC_PRESS and REC_END go to recogHandler.
	 */
	private static final int MY_PROGRESS = 1;
    /**
     * These values overlap with the other group: 2 and 3 also serve as MIC_PRESS and REC_END, and
     * 1 as MY_PROGRESS, so a code only has meaning together with the handler it is sent to.
     */
    private static final int MY_RECORDSTOP = 2;
    private static final int MY_PLAYSTOP = 3;
    private static final int MY_MESSAGE = 4;
	private static final int RECOG_FINISH = 0;
	/* Status of REC */
    private static final int REC_END = 3;   
    /* Status of Mic Access */
    private static final int MIC_PRESS = 2;
	static final int NONE = 0;
	static final int ZOOM = 1;
	public String szEdit;

	/**
	 * Holds Global.SEARCH_STATE, HISTORY_STATE or HELP_STATE; it selects the branch SetScrollPos
	 * takes and which view MenuProc hides before showing another.
	 */
	public int m_ViewState;

	/**
	 * Set true in onCreate when the data directory exists and cleared again if LibInit fails or
	 * the recorder cannot be made; finish and exitProgram save history and stop the speech threads
	 * only while it is true.
	 */
	public boolean m_bFindData = false;
	/**
	 * Set true by a right key and false by a left key while the list or history has the arrow keys
	 * in onKeyUp.
	 */
	public boolean m_bIsPageFocus = false;

	/**
	 * Starts as the external storage root; onCreate replaces it with the first mounted candidate
	 * holding the data folder, and leaves it empty when no candidate has it.
	 */
	String strRunPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String [] m_strDataPath = new String[2];

 	/**
 	 * Called with 0 whenever the search option changes, by touch or by key.
 	 */
 	public static native void SetgNodeInfoNums(int nValue);

    public native int CalcRowJustifyOfHelp(byte lpText[], int text, int nWidth, int xKoreanEnglish, int nMediaSize, int nStart, int nEndPos);

 	static {System.loadLibrary("korency");}

	public MyImage m_myImg = new MyImage();

	/**
	 * Toggled by the MENU key in onKeyUp; while true, arrow keys and ENTER drive MenuProc instead
	 * of the list, history or help.
	 */
	public boolean m_bMenuPressed = false;
	/**
	 * Menu item under key focus, 0 to 6. ENTER in MenuProc shows the search view for 0, history
	 * for 1, help for 2, the option popup for 3, toggles recording for 4 and switches dictionaries
	 * for 5 and 6. Outside menu mode onKeyUp routes arrow keys by it: 0 and 5 to the list, 1 to
	 * history, 2 to help.
	 */
	public int m_nFocus = 0;
	/**
	 * True while the option popup was opened by ENTER in menu mode; up and down then move the
	 * highlight and a second ENTER applies the highlighted option.
	 */
	public boolean m_bSearchMenuPressed = false;
	public static int m_helpState;
	/**
	 * The search option last chosen or highlighted, one of Global.SEARCH_FRONT, SEARCH_BACK,
	 * SEARCH_MIDST, SEARCH_EQUAL or SEARCH_TEXT; MenuProc passes it to SearchMenuProc when the
	 * popup choice is applied.
	 */
	public static int m_nFocusSearchMenu = Global.SEARCH_FRONT;
    
	/**
	 * Row of m_itemHistory and m_nHistoryCount in use; OnTab sets it to match the native
	 * dictionary kind after each switch.
	 */
	public int m_nDictionary = Global.DIC_MAIN;
	// History items
	public int[] m_nHistoryCount = new int[Global.DIC_MAX];	// number of history items per dictionary
	/**
	 * Each dictionary keeps at most 50 entries; InsertHistoryItem drops the oldest once a row is
	 * full, and LoadHistory stops reading when a row reaches this count.
	 */
	private static int HISTORY_MAX = 50;
	/**
	 * Within a row, index 0 is the oldest entry and m_nHistoryCount minus 1 the newest; the
	 * history view lists them newest first.
	 */
	public HistoryItem[][] m_itemHistory = new HistoryItem[Global.DIC_MAX][HISTORY_MAX];
	public int m_nSelhistoryItem = 0;
	
	// whether the search option menu is shown
	public boolean m_bIsShown = false;

	/**
	 * Assigned first thing in onCreate, so every later step of setup and every static helper that
	 * reads it sees this instance.
	 */
	public static MainActivity m_mainActivity;

	/**
	 * Tracks whether the search box holds text; the watcher sets it and ShowSearchView uses it to
	 * pick which clear button to show.
	 */
	private boolean m_bSearch = false;
	public boolean m_bFullPage = false;

	/**
	 * File name in the app's private files area, read by LoadHistory, written by SaveHistory and
	 * removed by DeleteHistory.
	 */
	private String m_strHistoryName = "KorEncy.env";

	/**
	 * True from a mic start until the recording is stopped by hand or automatically; while true
	 * the option buttons, SearchMenuProc and the dictionary tabs in MenuProc do nothing.
	 */
	public boolean bRecord = false;

    /**
     * Keeps the speech database from being loaded twice by one instance.
     */
    private boolean bInit = false;
    /**
     * Set by RecogThread after a recording's polling loop ends and cleared once the result has
     * been fetched, so each finished recording yields one RECOG_FINISH.
     */
    private boolean bStartAction = false;

    /**
     * stopThreadFlag ends the RecogThread loop; the thread then sets stopExitFlag, which
     * speechSleep waits for.
     */
    private boolean stopThreadFlag = false;
    private boolean stopExitFlag = false;

	/**
	 * Set by onPause and cleared on each mic start; while set, a failed recognition shows no
	 * dialog.
	 */
	public boolean bPauseState = false;
	/**
	 * Copies of the native list cursors kept while the search view is hidden: HideSearchView
	 * stores them and ShowSearchView writes them back.
	 */
	private static int m_nListCurPos;
	private static int m_nListPagePos;
	private static int m_nSpecialFindCurPos;
	private static int m_nSpecialFindPagePos;

	int mode = 0;
	double fOldDist = 10.0;
	
	/**
	 * Search button images in the order front, back, midst, equal, text, matching the option
	 * numbers 0 to 4 given to setImageDicAction.
	 */
	private static final int[] nResID = {
		R.drawable.front,
		R.drawable.back,
		R.drawable.midst,
		R.drawable.equal,
		R.drawable.text };
	
	/**
	 * Returns true only when the fixed path is a directory the process can write to.
	 */
	protected boolean checkSDCard() {
		File sdcard = new File("/sdcard");
		if (sdcard.isDirectory() && sdcard.canWrite()) return true;
		else return false;
	}
	/**
	 * Probes the data file: the native path is set from strRunPath, then the file named by
	 * getDataFile is opened read-only and closed at once. Returns true only when the open
	 * succeeds; an open failure is printed and reported as false.
	 */
	public boolean CheckKorEncyData() {

		SetDataPath(strRunPath.getBytes(), strRunPath.length());

		RandomAccessFile DfrFile = null;
		try {
			// Only whether the open succeeds matters; nothing is read from the file.
			DfrFile = new RandomAccessFile(getDataFile(), "r");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if( DfrFile == null)
			return false;
		else {
			try {
				DfrFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate so that everything after it, including callbacks fired
		// during setup, sees this instance through the static field.
		m_mainActivity = this;
		
		super.onCreate(savedInstanceState);
		// Has to come before setContentView; the framework throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// hide title bar
		
		setContentView(R.layout.main);
		
		// Each "RETURN_INTENT" broadcast reruns the search from the current text through
		// mBroadcastFromSH; the receiver is unregistered in onDestroy.
		IntentFilter ifilter_sh = new IntentFilter();
		ifilter_sh.addAction("RETURN_INTENT");
		registerReceiver(mBroadcastFromSH, ifilter_sh);
		
    	m_strDataPath[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
    	m_strDataPath[1] = Environment.getExternalStorageDirectory().getParent();
		// Look for the data folder on the mounted vfat volumes
		String s = "";
		String strpath = "/mnt";
		Process process = null;
		ArrayList<String> arrMountDir = new ArrayList<String>();
		try {
			// Runs the system mount command with its error stream merged into its output, waits
			// for it to exit and then reads the whole listing into s.
			process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			process.waitFor();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[1024];
			int n;
			while((n = is.read(buffer)) != -1 ) {
				// Each chunk is decoded on its own with the default charset and appended.
				s = s + new String(buffer, 0, n);
			}
			is.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			process.destroy();
		}

		// A mount line is kept when it contains both "/mnt" and "vfat"; every whitespace-separated
		// token on it that contains "/mnt" becomes a candidate. For example "/dev/x /mnt/sdcard
		// vfat rw" adds "/mnt/sdcard".
		String[] lines  = s.split( "\n" );
		// Cleared so the mount search alone decides the path; the storage root from the field
		// initializer is dropped.
		strRunPath = "";
		int i = 0;
		for( i = 0; i < lines.length; i++ ) {
			if( ( -1 != lines[i].indexOf( strpath ) ) && 
					( -1 != lines[i].indexOf( "vfat" )  ) ) {
				String[] blocks = lines[i].split( "\\s" );
				for( int j = 0; j < blocks.length; j++ ){
					if ( -1 != blocks[j].indexOf( "/mnt" ) )
						arrMountDir.add(blocks[j]);
				}
			}
		}
		int nCount = arrMountDir.size();
		// The first candidate that has a MelbeTix folder becomes the data path. Later candidates
		// are not checked.
		for (i = 0; i < nCount; i++) {
			// Existence of the folder is enough here; its contents are not checked.
			File file = new File(arrMountDir.get(i) + "/MelbeTix/");
			if (file.exists()) {
				strRunPath = arrMountDir.get(i) + "/MelbeTix";
				break;
			}
		}
		
		// Hands the chosen path to the native library before any other native setup below.
		SetDataPath(strRunPath.getBytes(), strRunPath.length());
		m_nListCurPos = 0;
		// Scaled in place on the shared Global field.
		Global.HSCROLL_WIDTH = (int)(Global.HSCROLL_WIDTH * Global.fWRate);
		
		// INIT SUBMENU VIEW
		m_ViewState = Global.SEARCH_STATE;
		
		// SET TOP LAYOUT PARAMETERS
		mainView = findViewById(R.id.MainView);
		
		totalLayout = (FrameLayout)findViewById(R.id.LYT_TOTAL);

		mTopLayout = (FrameLayout)findViewById(R.id.ID_FL_TOP);
		// Sizes here are design values scaled by Global.fWRate horizontally and Global.fHRate
		// vertically and truncated to int; a design width of 480 with fWRate 1.5 gives 720. Values
		// such as MIDDLEVIEW_H and TOPVIEW_EDITVIEW_SPACE are used unscaled.
		FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams)mTopLayout.getLayoutParams();
		fparams.leftMargin = 0;
		fparams.topMargin = 0;
		fparams.width = (int)(Global.TOPVIEW_W * Global.fWRate);
		fparams.height = (int)(Global.TOPVIEW_H * Global.fHRate);
		mTopLayout.setLayoutParams(fparams);

		// SET MIDDLE LAYOUT PARAMETERS
		mMiddleLayout = (FrameLayout)findViewById(R.id.ID_FL_MIDDLE);

		mEditBoxLayout = (FrameLayout)findViewById(R.id.EditBoxLayout);
		mEditBox = findViewById(R.id.SearchText01);
		mSearchMenuLayout = (FrameLayout)findViewById(R.id.SearchMenuLayout);
		mSearchButtonLayout = (FrameLayout)findViewById(R.id.SearchButtonLayout);
		
		FrameLayout.LayoutParams fparams1 = (FrameLayout.LayoutParams)mMiddleLayout.getLayoutParams();
		fparams1.leftMargin = 0;
		// The middle strip starts right under the scaled top strip.
		fparams1.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate);
		fparams1.width = (int)(Global.MIDDLEVIEW_W * Global.fWRate);
		fparams1.height = Global.MIDDLEVIEW_H;
		mMiddleLayout.setLayoutParams(fparams1);

		FrameLayout.LayoutParams fparams2 = (FrameLayout.LayoutParams)mEditBoxLayout.getLayoutParams();
		fparams2.leftMargin = (int)(Global.EDITBOXLYT_X * Global.fWRate);
		// The edit box sits a fixed, unscaled gap below the top strip.
		fparams2.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.TOPVIEW_EDITVIEW_SPACE;
		fparams2.width = (int)(Global.EDITBOXLYT_W * Global.fWRate);
		fparams2.height = Global.EDITBOXLYT_H;
		mEditBoxLayout.setLayoutParams(fparams2);
		
		FrameLayout.LayoutParams fparams3 = (FrameLayout.LayoutParams)mSearchButtonLayout.getLayoutParams();
		// The search button starts at the edit box's right edge; left margin and width are
		// truncated separately before adding, the same way the edit box's own values were, so the
		// two edges meet.
		fparams3.leftMargin = (int)(Global.EDITBOXLYT_X * Global.fWRate) + (int)(Global.EDITBOXLYT_W * Global.fWRate);
		fparams3.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.TOPVIEW_EDITVIEW_SPACE;
		fparams3.width = (int)(Global.SEARCHBTN_W * Global.fWRate);
		fparams3.height =  Global.SEARCHBTN_H;
		mSearchButtonLayout.setLayoutParams(fparams3);

		FrameLayout.LayoutParams fparams4 = (FrameLayout.LayoutParams)mSearchMenuLayout.getLayoutParams();
		fparams4.leftMargin = (int)(Global.EDITBOXLYT_X * Global.fWRate) + (int)(Global.EDITBOXLYT_W * Global.fWRate);
		// Drops the option menu just under the search button, overlapping it by 3 pixels.
		fparams4.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.TOPVIEW_EDITVIEW_SPACE + Global.SEARCHBTN_H - 3;
		fparams4.width = (int)(Global.SEARCHMENU_W * Global.fWRate);
		fparams4.height = (int)(Global.SEARCHMENUBACK_H * Global.fHRate);
		mSearchMenuLayout.setLayoutParams(fparams4);

		LinearLayout mSearchFrontLayout = (LinearLayout)findViewById(R.id.SearchFrontLayout);
		// The five option rows share one scaled size; the first has a 2-pixel top gap and the
		// others 4.
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)mSearchFrontLayout.getLayoutParams();
		lparams.leftMargin = 0;
		lparams.topMargin = 2;
		lparams.width = (int)(Global.SEARCHMENU_W * Global.fWRate);
		lparams.height = (int)(Global.SEARCHMENU_H * Global.fHRate);
		mSearchFrontLayout.setLayoutParams(lparams);

		LinearLayout mSearchBackLayout = (LinearLayout)findViewById(R.id.SearchBackLayout);
		LinearLayout.LayoutParams lparams1 = (LinearLayout.LayoutParams)mSearchBackLayout.getLayoutParams();
		lparams1.leftMargin = 0;
		lparams1.topMargin = 4;
		lparams1.width = (int)(Global.SEARCHMENU_W * Global.fWRate);
		lparams1.height = (int)(Global.SEARCHMENU_H * Global.fHRate);
		mSearchBackLayout.setLayoutParams(lparams1);

		LinearLayout mSearchEqualLayout = (LinearLayout)findViewById(R.id.SearchEqualLayout);
		LinearLayout.LayoutParams lparams2 = (LinearLayout.LayoutParams)mSearchEqualLayout.getLayoutParams();
		lparams2.leftMargin = 0;
		lparams2.topMargin = 4;
		lparams2.width = (int)(Global.SEARCHMENU_W * Global.fWRate);
		lparams2.height = (int)(Global.SEARCHMENU_H * Global.fHRate);
		mSearchEqualLayout.setLayoutParams(lparams2);

		LinearLayout mSearchMidstLayout = (LinearLayout)findViewById(R.id.SearchMidstLayout);
		LinearLayout.LayoutParams lparams3 = (LinearLayout.LayoutParams)mSearchMidstLayout.getLayoutParams();
		lparams3.leftMargin = 0;
		lparams3.topMargin = 4;
		lparams3.width = (int)(Global.SEARCHMENU_W * Global.fWRate);
		lparams3.height = (int)(Global.SEARCHMENU_H * Global.fHRate);
		mSearchMidstLayout.setLayoutParams(lparams3);

		LinearLayout mSearchTextLayout = (LinearLayout)findViewById(R.id.SearchTextLayout);
		LinearLayout.LayoutParams lparams4 = (LinearLayout.LayoutParams)mSearchTextLayout.getLayoutParams();
		lparams4.leftMargin = 0;
		lparams4.topMargin = 4;
		lparams4.width = (int)(Global.SEARCHMENU_W * Global.fWRate);
		lparams4.height = (int)(Global.SEARCHMENU_H * Global.fHRate);
		mSearchTextLayout.setLayoutParams(lparams4);
		
		/* Define Layout for Image Table display */
		mImageLayout = findViewById(R.id.ImageViewLayout);
		// Image view starts hidden; ShowImageView reveals it and CloseImageView hides it again.
		mImageLayout.setBackgroundColor(0xFF000000);
		mImageView = (MyImageView)findViewById(R.id.MyImageView);
		mImageLayout.setVisibility(View.GONE);
		mHScroll = new CustomHScroll(this);
		/* Define Layout for History display */
		mHistoryLayout = (FrameLayout)findViewById(R.id.HistoryLayout);
		// History starts hidden until ShowHistoryView.
		mHistoryLayout.setBackgroundColor(0xFF000000);
		mHistoryScrollView = (HistoryScrollView)findViewById(R.id.HistoryScrollView);
		mHistoryListView = (HistoryView)findViewById(R.id.HistoryView);
		mHistoryLayout.setVisibility(View.GONE);

		/* Define Layout for Help display */
		mHelpViewLayout = (FrameLayout)findViewById(R.id.HelpViewLayout);
		// Help starts hidden until ShowHelpView.
		mHelpViewLayout.setBackgroundColor(0xFF000000);
		mHelpScrollView = (HelpScrollView)findViewById(R.id.HelpScrollView);
		mHelpView = (HelpView)findViewById(R.id.HelpView);
		mHelpViewLayout.setVisibility(View.GONE);

		// Init History Item
		mHistoryDelButton = (ImageButton)findViewById(R.id.DeleteButton);
		// Touches reach onTouch, which stops playback and calls DeleteHistory.
		mHistoryDelButton.setOnTouchListener(this);
		mHistoryDelButton.setVisibility(View.GONE);
		FrameLayout.LayoutParams fparams5 = (FrameLayout.LayoutParams)mHistoryDelButton.getLayoutParams();
		fparams5.leftMargin = (int)(Global.EDITBOXLYT_X * Global.fWRate);
		fparams5.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.TOPVIEW_EDITVIEW_SPACE;
		fparams5.width = (int)(Global.HISDEL_W * Global.fWRate);
		fparams5.height = (int)(Global.HISDEL_H * Global.fHRate);
		mHistoryDelButton.setLayoutParams(fparams5);

		// TEXT DEL NORMAL BUTTON
		mTextDelNmlButton = (ImageButton)findViewById(R.id.TextDelNmlButton);
		FrameLayout.LayoutParams fparams6 = (FrameLayout.LayoutParams)mTextDelNmlButton.getLayoutParams();
		// Both clear buttons sit at the same spot inside the right end of the edit box: the left
		// margin is the edit box's right edge minus the button width. The text watcher shows one
		// and hides the other.
		fparams6.leftMargin = (int)(Global.EDITBOXLYT_X * Global.fWRate) + (int)(Global.EDITBOXLYT_W * Global.fWRate) - Global.TEXTDELBTN_W;
		fparams6.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.TOPVIEW_TEXTDELBTN_SPACE;
		fparams6.width = Global.TEXTDELBTN_W;
		fparams6.height = Global.TEXTDELBTN_H;
		mTextDelNmlButton.setLayoutParams(fparams6);
		mTextDelNmlButton.setVisibility(View.VISIBLE);

		// TEXT DEL ACTIVE BUTTON
		mTextDelActButton = (ImageButton)findViewById(R.id.TextDelActButton);
		FrameLayout.LayoutParams fparams7 = (FrameLayout.LayoutParams)mTextDelActButton.getLayoutParams();
		fparams7.leftMargin = (int)(Global.EDITBOXLYT_X * Global.fWRate) + (int)(Global.EDITBOXLYT_W * Global.fWRate) - Global.TEXTDELBTN_W;
		fparams7.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.TOPVIEW_TEXTDELBTN_SPACE;
		fparams7.width = Global.TEXTDELBTN_W;
		fparams7.height = Global.TEXTDELBTN_H;
		mTextDelActButton.setLayoutParams(fparams7);
		mTextDelActButton.setVisibility(View.INVISIBLE);
		// Only the active clear button handles touches; the normal one is shown while the box is
		// empty.
		mTextDelActButton.setOnTouchListener(this);
		
		// Get View
		m_searchButton = (ImageButton)findViewById(R.id.searchbutton);
		// All six option buttons share mSearchOptionListener.
		m_searchButton.setOnTouchListener(mSearchOptionListener);
		
		m_frontButton = (ImageButton)findViewById(R.id.SearchFront);
		m_frontButton.setOnTouchListener(mSearchOptionListener);
		
		m_backButton = (ImageButton)findViewById(R.id.SearchBack);
		m_backButton.setOnTouchListener(mSearchOptionListener);
		
		m_midstButton = (ImageButton)findViewById(R.id.SearchMidst);
		m_midstButton.setOnTouchListener(mSearchOptionListener);
		
		m_equalButton = (ImageButton)findViewById(R.id.SearchEqual);
		m_equalButton.setOnTouchListener(mSearchOptionListener);
		
		m_textButton = (ImageButton)findViewById(R.id.SearchText);
		m_textButton.setOnTouchListener(mSearchOptionListener);
		
		mSearchText = (EditText)findViewById(R.id.SearchText01);
		// Touching the search box leaves key menu mode through onTouch.
		mSearchText.setOnTouchListener(this);
		
		// The images start with the front option selected; the native find type and direction are
		// not set here.
		setImageDicAction(0);
		m_frontButton.setBackgroundResource(R.drawable.s_f_act);
		m_backButton.setBackgroundResource(R.drawable.s_b_nml);
		m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
		m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
		m_textButton.setBackgroundResource(R.drawable.s_t_nml);
		
		// Every change to the search text, whether typed, set from speech recognition or
		// re-assigned by setSearchWord, reruns the search.
		mSearchText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int nLen;
				byte[] lpKey;
				byte[] lpSearchKey = new byte[256];
				boolean bHeader = true;

				// Any playing entry audio is stopped when the text changes.
				if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
					PageView.audioPlayer.stop();
					PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
				}
				
				CharSequence find = mSearchText.getText();
				
				// Non-empty text shows the active clear button and hides the normal one; empty
				// text does the reverse.
				if(find.length()!=0){
					mTextDelActButton.setVisibility(View.VISIBLE);
					mTextDelNmlButton.setVisibility(View.INVISIBLE);
					m_bSearch = true;
				}else{
					mTextDelActButton.setVisibility(View.INVISIBLE);
					mTextDelNmlButton.setVisibility(View.VISIBLE);
					m_bSearch = false;
				}
				
				// Empty text: reset to the full list
				if(find.length() == 0){
					// With no text, the main dictionary restores its full word count and all-word
					// index, and the special dictionary its full find count and all-special index,
					// before the search below runs.
					if( GetgDicKind() == Global.DIC_MAIN ) { /* Words Dictionary */
						SetgListMax(GetgMainMax());
						SetghMainSearchIndex(0);
						SetghListIndexINghMainAllIndex();
					} else { /* Special Dictionary */
						SetgSpecialFindWords(GetgSpecialMax());
						SetghMainSearchIndex(0);
						SetghListIndexINghSpecialAllIndex();
						Log.w("ENCY","SetgSpecialFindWords = " + GetgSpecialMax());
					}
				}

				// Search word Text
				String strIndex = find.toString();
				try {
					// "UnicodeLittle" output starts with a byte order mark, which is why
					// ChangeEditTextToSearchText is called with bHeader true. The key is read
					// low byte first, so it must be the little-endian form.
					lpKey = strIndex.getBytes("UnicodeLittle");
					nLen = lpKey.length;
					// lpSearchKey is a 256-byte buffer that starts zeroed; the conversion writes
					// one byte per character below 0x80 and two per other character, so "ab"
					// followed by one non-ASCII letter fills 4 bytes and the rest stays zero. The
					// engine receives the whole buffer.
					ChangeEditTextToSearchText(lpKey, nLen, lpSearchKey, bHeader);
					// Dictionary kind, find type and find direction are read back from the native
					// state set by the option buttons.
					SearchEncyDB(GetgDicKind(),lpSearchKey,GetgFindType(), GetgFindDir());
					// The list is redrawn at the word list cursor for the main dictionary and at
					// the special find cursor otherwise.
					if( GetgDicKind() == Global.DIC_MAIN ) { /* Words Dictionary */
						ChangeListWord(GetgListCurPos());
					} else { /* Special Dictionary */
						ChangeListWord(GetgSpecialFindCurPos());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Runs after the native cursors changed so the scroll views follow the new
				// positions.
				SetScrollPos();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		

		// LIST Layout
		mListLayout = (FrameLayout)findViewById(R.id.ListFrameLayout);
		mListScrollView = (ListScrollView)findViewById(R.id.ListScrollView);
		mSpecListScrollView = (SpecListScrollView)findViewById(R.id.SpecListScrollView);
		mSpecTreeScrollView = (SpecTreeScrollView)findViewById(R.id.SpecTreeScrollView);
		mSpecListHScrollView = (HorizontalScrollView)findViewById(R.id.HorizontalScrollView02);
		mSpecTreeHScrollView = (HorizontalScrollView)findViewById(R.id.SpecTreeHorizontalScrollView);
		mListHScrollView = findViewById(R.id.ListHorizontalScrollView);
		mHistoryHScrollView = findViewById(R.id.HistoryHorizontalScrollView);

		mSpecListView = (SpecListView)findViewById(R.id.SpecListView);
		mSpecTreeView = (SpecTreeView)findViewById(R.id.SpecTreeView);
		mListView = (ListView)findViewById(R.id.ListView);

		mPageLayout = (FrameLayout)findViewById(R.id.PageFrameLayout);
		mPageScrollView = (PageScrollView)findViewById(R.id.PageScrollView);
		mPageView = (PageView)findViewById(R.id.PageView);
		
		mFullPageLayout = (FrameLayout)findViewById(R.id.FullPageFrameLayout);
		mFullPageScrollView = (FullPageScrollView)findViewById(R.id.FullPageScrollView);
		mFullPageView = (FullPageView)findViewById(R.id.FullPageView);
		// Full-page view starts hidden.
		mFullPageLayout.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams fparams8 = (FrameLayout.LayoutParams)mListLayout.getLayoutParams();
		fparams8.leftMargin = (int)(Global.LISTVIEW_X * Global.fWRate);
		fparams8.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H + Global.MAINVIEW_T;
		fparams8.width = (int)(Global.LISTVIEW_W * Global.fWRate);
		// Height is screen height minus the scaled top strip plus MIDDLEVIEW_H minus a per-view
		// gap; with a screen of 800, a top of 60, a middle of 50 and a gap of 100 it is 690. The
		// page, full-page and history heights follow the same pattern, the history one with a
		// fixed 130.
		fparams8.height = Global.ScreenHeight - (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H - Global.LISTVIEW_DIFFSPACE;
		mListLayout.setLayoutParams(fparams8);

		FrameLayout.LayoutParams fparams9 = (FrameLayout.LayoutParams)mPageLayout.getLayoutParams();
		fparams9.leftMargin = (int)(Global.PAGEVIEW_X * Global.fWRate);
		fparams9.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H + Global.MAINVIEW_T;
		fparams9.width = (int)(Global.PAGEVIEW_W * Global.fWRate);
		fparams9.height = Global.ScreenHeight - (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H - Global.PAGEVIEW_DIFFSPACE;
		mPageLayout.setLayoutParams(fparams9);
		
		FrameLayout.LayoutParams fparams10 = (FrameLayout.LayoutParams)mFullPageLayout.getLayoutParams();
		fparams10.leftMargin = (int)(Global.FULLPAGEVIEW_X * Global.fWRate);
		fparams10.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H + Global.FULLPAGE_T;
		fparams10.width = (int)(Global.FULLPAGEVIEW_W * Global.fWRate);
		fparams10.height = Global.ScreenHeight - (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H - Global.FULLPAGEVIEW_DIFFSPACE;
		mFullPageLayout.setLayoutParams(fparams10);
        
		FrameLayout.LayoutParams fparams11 = (FrameLayout.LayoutParams)mHistoryLayout.getLayoutParams();
		fparams11.leftMargin = (int)(Global.HISTORYVIEW_X * Global.fWRate);
		fparams11.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H + Global.MAINVIEW_T;
		fparams11.width = (int)(Global.HISTORYVIEW_W * Global.fWRate);
		fparams11.height = Global.ScreenHeight - (int)(Global.TOPVIEW_H * Global.fHRate) + Global.MIDDLEVIEW_H - 130;
		mHistoryLayout.setLayoutParams(fparams11);
		
		FrameLayout.LayoutParams fparams12 = (FrameLayout.LayoutParams)mHelpViewLayout.getLayoutParams();
		fparams12.leftMargin = 0;
		fparams12.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + 20;
		// The help layout fills the parent from 20 pixels below the top strip.
		fparams12.width = FrameLayout.LayoutParams.MATCH_PARENT;
		fparams12.height = FrameLayout.LayoutParams.MATCH_PARENT;
		mHelpViewLayout.setLayoutParams(fparams12);

		FrameLayout.LayoutParams fparams13 = (FrameLayout.LayoutParams)mHelpScrollView.getLayoutParams();
		fparams13.leftMargin = (int)(Global.HELPVIEW_X * Global.fWRate);
		fparams13.topMargin = Global.HELPVIEW_T;
		fparams13.width = (int)(Global.HELPVIEW_W * Global.fWRate);
		// Screen height minus the scaled top strip and two 20-pixel gaps.
		fparams13.height = Global.ScreenHeight - (int)(Global.TOPVIEW_H * Global.fHRate) - 20 - 20;
		mHelpScrollView.setLayoutParams(fparams13);
				
		FrameLayout.LayoutParams fparams14 = (FrameLayout.LayoutParams)mSpecListScrollView.getLayoutParams();
		fparams14.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Only the height is set; the special list keeps the margins from the layout file.
		fparams14.height = (int)(Global.SPECLISTVIEW_H * Global.fHRate);
		mSpecListScrollView.setLayoutParams(fparams14);
		
		FrameLayout.LayoutParams fparams15 = (FrameLayout.LayoutParams)mSpecTreeScrollView.getLayoutParams();
		fparams15.leftMargin = 0;
		fparams15.topMargin = (int)(Global.SPECTREEVIEW_Y * Global.fHRate);
		fparams15.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Fills from its scaled top position down to the screen bottom less
		// SPECTREEVIEW_DIFFSPACE.
		fparams15.height = Global.ScreenHeight - (int)(Global.SPECTREEVIEW_Y * Global.fHRate) - Global.SPECTREEVIEW_DIFFSPACE;
		mSpecTreeScrollView.setLayoutParams(fparams15);
		
		FrameLayout.LayoutParams listParam;
		FrameLayout.LayoutParams pageParam;
		FrameLayout.LayoutParams fullPageParam;
		FrameLayout.LayoutParams specListParam;
		FrameLayout.LayoutParams specTreeParam;
		FrameLayout.LayoutParams historyParam;
		FrameLayout.LayoutParams helpParam;
				
		// The params are read back so the rectangles below match exactly what was applied.
		listParam = (FrameLayout.LayoutParams)mListLayout.getLayoutParams();
		pageParam = (FrameLayout.LayoutParams)mPageLayout.getLayoutParams();
		fullPageParam = (FrameLayout.LayoutParams)mFullPageLayout.getLayoutParams();
		specListParam = (FrameLayout.LayoutParams)mSpecListScrollView.getLayoutParams();
		specTreeParam = (FrameLayout.LayoutParams)mSpecTreeScrollView.getLayoutParams();
		historyParam = (FrameLayout.LayoutParams)mHistoryLayout.getLayoutParams();
		helpParam = (FrameLayout.LayoutParams)mHelpScrollView.getLayoutParams();
		
		// Each rectangle is stored as left, top, right = left + width, bottom = top + height; a
		// left of 10 and a width of 300 give a right of 310. SetScrollPos and InputData both read
		// these Global values.
		Global.LISTVIEW_LEFT = listParam.leftMargin;
		Global.LISTVIEW_TOP = listParam.topMargin;
		Global.LISTVIEW_RIGHT = listParam.leftMargin + listParam.width;
		Global.LISTVIEW_BOTTOM = listParam.topMargin + listParam.height;
		Global.PAGEVIEW_LEFT = pageParam.leftMargin;
		Global.PAGEVIEW_TOP = pageParam.topMargin;
		Global.PAGEVIEW_RIGHT = pageParam.leftMargin + pageParam.width;
		Global.PAGEVIEW_BOTTOM = pageParam.topMargin + pageParam.height;
		
		Global.FULLPAGEVIEW_LEFT = fullPageParam.leftMargin;
		Global.FULLPAGEVIEW_TOP = fullPageParam.topMargin;
		Global.FULLPAGEVIEW_RIGHT = fullPageParam.leftMargin + fullPageParam.width;
		Global.FULLPAGEVIEW_BOTTOM = fullPageParam.topMargin + fullPageParam.height;
		
		Global.SPECLISTVIEW_LEFT = specListParam.leftMargin;
		Global.SPECLISTVIEW_TOP = specListParam.topMargin;
		// The special list and tree take their right edge from the list layout's width, not their
		// own.
		Global.SPECLISTVIEW_RIGHT = specListParam.leftMargin + listParam.width;
		Global.SPECLISTVIEW_BOTTOM = specListParam.topMargin + specListParam.height;

		Global.SPECTREEVIEW_LEFT = specTreeParam.leftMargin;
		Global.SPECTREEVIEW_TOP = specTreeParam.topMargin;
		Global.SPECTREEVIEW_RIGHT = specTreeParam.leftMargin + listParam.width;
		Global.SPECTREEVIEW_BOTTOM = specTreeParam.topMargin + specTreeParam.height;

		Global.HISTORYLISTVIEW_LEFT = historyParam.leftMargin;
		Global.HISTORYLISTVIEW_TOP = historyParam.topMargin;
		Global.HISTORYLISTVIEW_RIGHT = historyParam.leftMargin + historyParam.width;
		Global.HISTORYLISTVIEW_BOTTOM = historyParam.topMargin + historyParam.height;

		Global.HELPVIEW_LEFT = helpParam.leftMargin;
		Global.HELPVIEW_TOP = helpParam.topMargin;
		Global.HELPVIEW_RIGHT = helpParam.leftMargin + helpParam.width;
		Global.HELPVIEW_BOTTOM = helpParam.topMargin + helpParam.height;
		
		// Hide Spec Command Buttons
		mListScrollView.setVisibility(View.VISIBLE);
		mSpecListScrollView.setVisibility(View.INVISIBLE);
		mSpecTreeScrollView.setVisibility(View.INVISIBLE);

		// Speech button layout
		mSpeechButtonLayout = (FrameLayout)findViewById(R.id.SpeechButtonLayout);
		FrameLayout.LayoutParams fparams16 = (FrameLayout.LayoutParams)mSpeechButtonLayout.getLayoutParams();
		// Placed from the right screen edge: the left margin is ScreenWidth minus the scaled
		// MICBTN_R, truncated after subtracting. Vertically it is centred in the middle strip for
		// a 40-pixel button: with MIDDLEVIEW_H 60 the offset is (60 - 40) / 2 = 10.
		fparams16.leftMargin = (int)(Global.ScreenWidth - (Global.MICBTN_R * Global.fWRate));
		fparams16.topMargin = (int)(Global.TOPVIEW_H * Global.fHRate) + (Global.MIDDLEVIEW_H - 40) / 2;
		fparams16.width = (int)(Global.MICBTN_W * Global.fWRate);
		fparams16.height = (int)(Global.MICBTN_H * Global.fHRate);
		mSpeechButtonLayout.setLayoutParams(fparams16);
		
		imgMicOpen = (ImageButton) findViewById(R.id.mic_open);
		imgMicStop = (ImageButton) findViewById(R.id.mic_stop);
		// Both mic images route to onTouch, which calls RecogMainProcess on ACTION_UP.
		imgMicOpen.setOnTouchListener(this);
		imgMicOpen.setVisibility(View.VISIBLE);
		imgMicStop.setOnTouchListener(this);
		imgMicStop.setVisibility(View.INVISIBLE);
		
		// VU meter progress bar
		mVUMeter = (VUMeter) findViewById(R.id.uvMeter);
		// Hidden until a recording starts.
		mVUMeter.setVisibility(View.INVISIBLE);
		
		// Without the data folder no native setup runs: the list's horizontal scroller is shrunk
		// to zero size, a toast is shown and the activity stays open with m_bFindData false.
		if(!(new File(strRunPath).isDirectory())) {
			FrameLayout.LayoutParams fparams17 = new FrameLayout.LayoutParams(0,0);
			mListHScrollView.setLayoutParams(fparams17);
			mListHScrollView.setHorizontalScrollBarEnabled(false);
			m_bFindData = false;
			Toast.makeText(this, R.string.alert_error_readDic, Toast.LENGTH_SHORT).show();
		}
		else {
			m_bFindData = true;
			// Set Font MetricsInfo
			mPageView.GetFontMetricsInfo();

			// The page view's ten measured font entries, 0 to 9, are copied into the native
			// library before the engine is created.
			SetFontMetricsInfo(0, mPageView.m_fontMetricsInfo[0].GetFontWidth(), mPageView.m_fontMetricsInfo[0].GetFontHeight());
			SetFontMetricsInfo(1, mPageView.m_fontMetricsInfo[1].GetFontWidth(), mPageView.m_fontMetricsInfo[1].GetFontHeight());
			SetFontMetricsInfo(2, mPageView.m_fontMetricsInfo[2].GetFontWidth(), mPageView.m_fontMetricsInfo[2].GetFontHeight());
			SetFontMetricsInfo(3, mPageView.m_fontMetricsInfo[3].GetFontWidth(), mPageView.m_fontMetricsInfo[3].GetFontHeight());
			SetFontMetricsInfo(4, mPageView.m_fontMetricsInfo[4].GetFontWidth(), mPageView.m_fontMetricsInfo[4].GetFontHeight());
			SetFontMetricsInfo(5, mPageView.m_fontMetricsInfo[5].GetFontWidth(), mPageView.m_fontMetricsInfo[5].GetFontHeight());
			SetFontMetricsInfo(6, mPageView.m_fontMetricsInfo[6].GetFontWidth(), mPageView.m_fontMetricsInfo[6].GetFontHeight());
			SetFontMetricsInfo(7, mPageView.m_fontMetricsInfo[7].GetFontWidth(), mPageView.m_fontMetricsInfo[7].GetFontHeight());
			SetFontMetricsInfo(8, mPageView.m_fontMetricsInfo[8].GetFontWidth(), mPageView.m_fontMetricsInfo[8].GetFontHeight());
			SetFontMetricsInfo(9, mPageView.m_fontMetricsInfo[9].GetFontWidth(), mPageView.m_fontMetricsInfo[9].GetFontHeight());

			CreateEncyEngine("".getBytes());
			// Rectangles go in the order list, page, full page, special list, special tree, help,
			// each as left, top, right, bottom.
			InputData(	Global.LISTVIEW_LEFT, Global.LISTVIEW_TOP, Global.LISTVIEW_RIGHT, Global.LISTVIEW_BOTTOM,//List
						Global.PAGEVIEW_LEFT, Global.PAGEVIEW_TOP, Global.PAGEVIEW_RIGHT, Global.PAGEVIEW_BOTTOM, //Page
						Global.FULLPAGEVIEW_LEFT, Global.FULLPAGEVIEW_TOP, Global.FULLPAGEVIEW_RIGHT, Global.FULLPAGEVIEW_BOTTOM, //FullPage
						Global.SPECLISTVIEW_LEFT, Global.SPECLISTVIEW_TOP, Global.SPECLISTVIEW_RIGHT, Global.SPECLISTVIEW_BOTTOM,
						Global.SPECTREEVIEW_LEFT,  Global.SPECTREEVIEW_TOP, Global.SPECTREEVIEW_RIGHT, Global.SPECTREEVIEW_BOTTOM,
						Global.HELPVIEW_LEFT, Global.HELPVIEW_TOP, Global.HELPVIEW_RIGHT, Global.HELPVIEW_BOTTOM);
			ChangeHelpType(Global.DIC_MANUAL);

			// The rest of setup runs only if the native library initialises.
			if( LibInit() == true ) {
				// Re-assigning the text fires the watcher, which runs the first search.
				MainActivity.setSearchWord(true);
				// Load Recognition Lib
				if( bInit == false ) {
					// Speech data is read from the "SR" folder under the data path.
					NativeRecogLib.LoadDB(strRunPath + "/SR");
					NativeRecogLib.gbDBLoaded = true;
					bInit = true;
				}
				// Load history
				for (i = 0; i < Global.DIC_MAX; i ++){
					m_nHistoryCount[i] = 0;
				}
				LoadHistory();
				
				// The list view is as tall as all its rows: 1000 words with a row height of 30
				// give 30000 pixels.
				mListView.setHeight(m_mainActivity.GetgListMax() * Global.LISTROWCELL_H);
				// 15 pixels of padding below the page text.
				mPageView.setHeight(m_mainActivity.GetgEditLayoutHeight() + 15);
				mFullPageView.setHeight(m_mainActivity.GetgEditLayoutHeight() + 15);
				// History has no rows until ShowHistoryView fills it.
				mHistoryListView.setHeight(0);
				mHelpView.setHeight(m_mainActivity.GethelpEditLayoutHeight() + 15);
				
				stopExitFlag = false;
				stopThreadFlag = false;
				
				try {
					// The recorder reports progress and errors through micHandle.
					recorderInstance = new AudioRecorder(micHandle, "/SR/DataBase/temp");
				} catch (IOException e) {
					// Without a recorder the app can't run: it shows why and closes, as above.
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					m_bFindData = false;
					finish();
					return;
				}
				// The recognition thread is started once here and polls for its whole life.
				recogThread = new RecogThread();
				recogThread.start();

				// The meter shows only if the recorder already reports recording.
				if(recorderInstance.isRecording()) {
					mVUMeter.setVisibility(View.VISIBLE);
				}
				else {
					mVUMeter.setVisibility(View.INVISIBLE);
				}
				m_bMenuPressed = false;
				// Focus ids that point at the view itself keep arrow-key focus from leaving it;
				// InitFocus later rewires the left and right moves.
				mSearchText.setNextFocusDownId(R.id.SearchText01);
				mSearchText.setNextFocusUpId(R.id.SearchText01);

				mPageView.setFocusable(true);
				mPageView.setFocusableInTouchMode(true);
				mPageView.setNextFocusDownId(R.id.PageView);
				mPageView.setNextFocusUpId(R.id.PageView);

				mHistoryListView.setNextFocusDownId(R.id.HistoryView);
				mHistoryListView.setNextFocusUpId(R.id.HistoryView);
				mHistoryListView.setNextFocusLeftId(R.id.HistoryView);

			
				mSpecListView.setNextFocusLeftId(R.id.SpecListView);
				mSpecListView.setNextFocusUpId(R.id.SpecListView);
				mSpecListView.setNextFocusDownId(R.id.SpecListView);
				mSpecListView.setNextFocusRightId(R.id.PageView);

				mSpecTreeView.setNextFocusLeftId(R.id.SpecTreeView);
				mSpecTreeView.setNextFocusUpId(R.id.SpecTreeView);
				mSpecTreeView.setNextFocusDownId(R.id.SpecTreeView);
				mSpecTreeView.setNextFocusRightId(R.id.PageView);

				InitFocus(m_bMenuPressed);

				mHelpView.setNextFocusDownId(R.id.HelpView);
				mHelpView.setNextFocusUpId(R.id.HelpView);
				mHelpView.setNextFocusRightId(R.id.HelpView);
				mHelpView.setNextFocusLeftId(R.id.HelpView);

				mHelpView.setFocusable(true);
				mHelpView.setFocusableInTouchMode(true);
				
				// Keeps arrow-key focus off the search button.
				m_searchButton.setFocusable(false);
			}
			else {
				showAlert(R.string.alert_error_readDic);
				// Nothing was set up for the shutdown that finish runs with data found.
				m_bFindData = false;
				finish();
			}
		}
	}

	@Override
	public void onBackPressed(){
		// confirm before leaving
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	// The dialog cannot be cancelled by back or an outside touch; the positive button runs
    	// BackPressed and the negative one only closes it.
    	builder.setMessage("\uc0ac\uc804\uc5f4\ub78c\uc744 \ub05d\ub0b4\uaca0\uc2b5\ub2c8\uae4c?")
    	       .setCancelable(false)
    	       .setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int whichButton) {
    	        	   BackPressed();
    	           }
    	       })
    	       .setNegativeButton("\uc544\ub2c8", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int whichButton) {
    	           }
    	       });
    	AlertDialog alert=builder.create();
    	alert.show();
	}
	
	/**
	 * Runs the exit sequence and closes the activity, bypassing the confirmation dialog. The
	 * framework's back handling only moves a task's root activity to the background, so the
	 * activity is finished directly.
	 */
	public void BackPressed(){
		exitProgram();
		finish();
	}
	
	/**
	 * With bMenuPressed false the search box takes focus and right moves to the page; with true
	 * the search box and page stop being focusable and drop focus, and mainView becomes focusable,
	 * so those views do not take the keys MenuProc handles.
	 */
	public void InitFocus(boolean bMenuPressed) {
		if(bMenuPressed == false) {
			mSearchText.setNextFocusRightId(R.id.PageView);
			mSearchText.setNextFocusLeftId(R.id.SearchText01);
			
			mPageView.setNextFocusRightId(R.id.PageView);
			mPageView.setNextFocusLeftId(R.id.SearchText01);
			
			mSearchText.setFocusable(true);
			mSearchText.requestFocus();
			mPageView.setFocusable(true);
		}
		else
		{
			mSearchText.setNextFocusRightId(R.id.SearchText01);
			mSearchText.setNextFocusLeftId(R.id.SearchText01);
			
			mPageView.setNextFocusRightId(R.id.PageView);
			mPageView.setNextFocusLeftId(R.id.PageView);
			
			mSearchText.setFocusable(false);
			mSearchText.clearFocus();
			mPageView.setFocusable(false);
			mainView.setFocusable(true);
		}
	}
	
	/**
	 * Reruns the search from the current text like the watcher does, but also hides the keyboard,
	 * resets the special find count first in every case, and returns focus to the search box.
	 */
	private BroadcastReceiver mBroadcastFromSH = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RETURN_INTENT")) {
				
				hideSoftKey();
				
				byte[] lpSearchKey = new byte[256];
				
				if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
					PageView.audioPlayer.stop();
					PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
				}
				
				// Search word text
				CharSequence find = mSearchText.getText();
				// Runs before the empty-text check, whatever the dictionary kind.
				SetgSpecialFindWords(GetgSpecialMax());
				if(find.length() == 0){
					if( GetgDicKind() == Global.DIC_MAIN ) { /* Words Dictionary */
						SetgListMax(GetgMainMax());
						SetghMainSearchIndex(0);
						SetghListIndexINghMainAllIndex();
					} else { /* Special Dictionary */
						SetgSpecialFindWords(GetgSpecialMax());
						SetghMainSearchIndex(0);
						SetghListIndexINghSpecialAllIndex();
					}
				}

				String strIndex = find.toString();
				try {
					byte[] lpKey = strIndex.getBytes("UnicodeLittle");
					int nKeyLen = lpKey.length;
					ChangeEditTextToSearchText(lpKey, nKeyLen, lpSearchKey, true);

					SearchEncyDB(GetgDicKind(), lpSearchKey, GetgFindType(), GetgFindDir());
					if( GetgDicKind() == Global.DIC_MAIN ) { /* Words Dictionary */
						// List view refresh for search
						ChangeListWord(GetgListCurPos());
					} else { /* Special Dictionary */
						ChangeListWord(GetgSpecialFindCurPos());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				mSearchText.requestFocus();
				
				SetScrollPos();
			}
		}
	};

	// Mic access handler
	private Handler micHandle = new Handler() {
        // Progress values arrive as objects whose string form must be a decimal integer; anything
        // else makes Integer.parseInt throw NumberFormatException.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MY_PROGRESS:
                mVUMeter.nProgVal = Integer.parseInt(msg.obj.toString());
                break;
            case MIC_PRESS:
                mVUMeter.nProgVal = 0;
                break;
            case REC_END:
            	mVUMeter.nProgVal = 0;
                break;
            case MY_MESSAGE:
    			// msg.obj + "" turns a null object into the text "null".
    			alertMessageDisplay("Run Error", msg.obj + "");
            	break;
            default:
                super.handleMessage(msg);
            }
        }
    };
    
    /**
     * Runs on the UI thread and receives the recognizer's messages: RECOG_FINISH, MIC_PRESS (posted
     * with a one second delay by RecogMainProcess) and REC_END (posted by RecogThread).
     */
    private Handler recogHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			String result;
    			
    			switch(msg.what) {
    			case RECOG_FINISH: /* recognition finish msg */
    				// Recognition returns candidates joined by "_": "a_b" opens a choice dialog
    				// with two items, while "a" goes straight into the search box.
    				result = (String) msg.obj;
    				if (result != null) { /* result : not null */
    				String[] nameList = result.split("_");
    				if(nameList.length > 1){
    					alertResultDialog(nameList, getResources().getString(R.string.recog_result));
    				}else{
    					findResultDisplay(nameList[0]);
    				}
    				} else { /* result : null (no proper recognition) */
    				    // A null result opens the same dialog with no items, so only retry and
    				    // cancel remain; it is skipped while paused.
    				    if(bPauseState == false) alertResultDialog(null, getResources().getString(R.string.msg_result));
    				}
                    // Clearing bDialog here is what lets the next mic press start a new recording.
                    mVUMeter.setVisibility(View.INVISIBLE);
                    NativeRecogLib.bDialog = false;
    		    break;
    			case 1:
    			    /* start engine message */
    				alertMessageDisplay("Alert", "Start engine");
    				break;
    			case MIC_PRESS:
    				// Arrives one second after the mic start: the wait dialog closes, bDialog is
    				// cleared and the stop image replaces the mic image.
    				micPrepareDialog.dismiss();
                    NativeRecogLib.bDialog = false;
                    imgMicOpen.setVisibility(View.INVISIBLE);
                    imgMicStop.setVisibility(View.VISIBLE);
    				break;
    			case REC_END:
    			    // Stops the recording on the UI thread when RecogThread has detected the end
    			    // of speech.
    			    AutoStopRecording();
    				break;
    			default:
    				break;
    			}
    		}
        };

	/**
	 * Only the search button checks for ACTION_UP; the option cases run on any touch action.
	 * Returning false lets each button handle the touch as usual.
	 */
	View.OnTouchListener mSearchOptionListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftKey();
			if(m_mainActivity.bRecord == false) {
				switch(v.getId()) {
				case R.id.searchbutton:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						if(m_bIsShown == false) {
							mSearchMenuLayout.setVisibility(View.VISIBLE);
							Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale);
							mSearchMenuLayout.startAnimation(a);
							m_bIsShown = true;
						} else {
							animDisappear();
						}
					}
					break;
				case R.id.SearchFront:
					animDisappear();
					setImageDicAction(0);
					// Each option hides the popup, swaps the search button image, sets the native
					// find type and direction, resets the node info count and reruns the search
					// with setSearchWord(true), then highlights its own button and records itself
					// in m_nFocusSearchMenu.
					m_mainActivity.ChangeFindType(Global.FIND_WORD);
					m_mainActivity.ChangeFindDir(Global.FIND_FRONT);
					SetgNodeInfoNums(0);
					setSearchWord(true);
					m_frontButton.setBackgroundResource(R.drawable.s_f_act);
					m_backButton.setBackgroundResource(R.drawable.s_b_nml);
					m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
					m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
					m_textButton.setBackgroundResource(R.drawable.s_t_nml);
					m_nFocusSearchMenu = Global.SEARCH_FRONT;
					break;
				case R.id.SearchBack:
					animDisappear();
					setImageDicAction(1);
					m_mainActivity.ChangeFindType(Global.FIND_WORD);
					m_mainActivity.ChangeFindDir(Global.FIND_BACK);
					SetgNodeInfoNums(0);
					setSearchWord(true);
					m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
					m_backButton.setBackgroundResource(R.drawable.s_b_act);
					m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
					m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
					m_textButton.setBackgroundResource(R.drawable.s_t_nml);
					m_nFocusSearchMenu = Global.SEARCH_BACK;
					break;
				case R.id.SearchMidst:
					animDisappear();
					setImageDicAction(2);
					m_mainActivity.ChangeFindType(Global.FIND_WORD);
					m_mainActivity.ChangeFindDir(Global.FIND_MIDST);
					SetgNodeInfoNums(0);
					setSearchWord(true);
					m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
					m_backButton.setBackgroundResource(R.drawable.s_b_nml);
					m_midstButton.setBackgroundResource(R.drawable.s_m_act);
					m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
					m_textButton.setBackgroundResource(R.drawable.s_t_nml);
					m_nFocusSearchMenu = Global.SEARCH_MIDST;
					break;
				case R.id.SearchEqual:
					animDisappear();
					setImageDicAction(3);
					m_mainActivity.ChangeFindType(Global.FIND_WORD);
					m_mainActivity.ChangeFindDir(Global.FIND_EQUAL);
					SetgNodeInfoNums(0);
					setSearchWord(true);
					m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
					m_backButton.setBackgroundResource(R.drawable.s_b_nml);
					m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
					m_equalButton.setBackgroundResource(R.drawable.s_e_act);
					m_textButton.setBackgroundResource(R.drawable.s_t_nml);
					m_nFocusSearchMenu = Global.SEARCH_EQUAL;
					break;
				case R.id.SearchText:
					animDisappear();
					setImageDicAction(4);
					// The text option changes only the find type; the direction left by an earlier
					// option stays.
					m_mainActivity.ChangeFindType(Global.FIND_TEXT);
					SetgNodeInfoNums(0);
					setSearchWord(true);
					m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
					m_backButton.setBackgroundResource(R.drawable.s_b_nml);
					m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
					m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
					m_textButton.setBackgroundResource(R.drawable.s_t_act);
					m_nFocusSearchMenu = Global.SEARCH_TEXT;
					break;
				default:
					break;
				}
			}
			return false;
		}
	};
    
        /**
         * Sets bDialog before stopping, so RecogThread posts no further REC_END for this
         * recording; RECOG_FINISH clears the flag again and hides the VU meter.
         */
        public void AutoStopRecording() {
    		if(recorderInstance.isRecording()) {
                NativeRecogLib.bDialog = true;
	    		if(recorderInstance.isRecording()) {
	                bRecord = false;
	    			stopRecording();
	                imgMicOpen.setVisibility(View.VISIBLE);
	                imgMicStop.setVisibility(View.INVISIBLE);
	    		} 
    		}
    	}
        
        /**
         * Loops until stopThreadFlag is set, in one of three states: while recording it polls the
         * speech device until the end of speech; after recording has stopped with a result pending
         * it fetches the result and posts RECOG_FINISH; otherwise it sleeps 100 ms.
         */
        class RecogThread extends Thread{
            /* Thread handling Loop for recording (it is always running until program close) */
             @Override
             public void run() {
              	 int nReturn;
            	 boolean bCondition = false;
            	 while(stopThreadFlag == false) {
            		 if (recorderInstance.isRecording() == true) {
            			 do {
            				// While bDeviceWrite is true the device is not polled and bCondition
            				// keeps its last value, so the loop repeats without sleeping.
            				if(NativeRecogLib.bDeviceWrite == false) {
               	        	nReturn = NativeRecogLib.DialDeviceProc();
               	        	// SPEECH_END posts REC_END, which recogHandler treats as the auto-stop
               	        	// request, so recording stops from the UI thread. The message is only
               	        	// posted while bDialog is false, and AutoStopRecording sets bDialog
               	        	// first, so one stop produces at most one message.
               	        	if(nReturn == NativeRecogLib.SPEECH_END && NativeRecogLib.bDialog == false) {
               	                    Message recEndMsg = new Message();
               	                    recEndMsg.what = REC_END;
               	                    recogHandler.sendMessage(recEndMsg);
               	        	}
               	        	// The polling ends only when the device reports SPEECH_END or more and
               	        	// the recorder has actually stopped. SPEECH_END alone keeps polling until
               	        	// AutoStopRecording has taken effect.
               	        	if(nReturn >= NativeRecogLib.SPEECH_END && recorderInstance.isRecording() == false)
               	        		bCondition = true;
               	        	else
               	        		bCondition = false;

               	        	// Only a return value of 5 adds the 10 ms pause; other values poll
               	        	// again at once.
               	        	if(bCondition == false && nReturn == 5) {
               	        		try {
               	        		    /* 0.01sec delay time */
               	        			Thread.sleep(10);
               	        		} catch (Exception e) {
               	        		}
               	        	}
            				}
            			 } while(bCondition == false);
            			 // Marks a result as pending for the next pass of the outer loop.
            			 bStartAction = true;

        			} else if(bStartAction == true) {
                     	 Message finishmsg = new Message();
                    	 // gbEngineBusy is true while the result is fetched and the online session
                    	 // is freed.
                    	 NativeRecogLib.gbEngineBusy = true;
                    	 String res; // recognition result
              	            
                         /* Get recognition result & End Recognition*/
                    	 res = NativeRecogLib.DialOnlineEnd();
                    	 NativeRecogLib.DialOnlineFree();
	             	            
	                     finishmsg.what = RECOG_FINISH;
	                     finishmsg.obj = res;
                    	 NativeRecogLib.gbEngineBusy = false;
                    	 
                    	 bStartAction = false;
                    	 // Sent only after the flags are reset, so the handler sees a free engine.
                    	 recogHandler.sendMessage(finishmsg);
                     } else{ /* Thread Sleep - 0.1sec */
                     	 try {
                     		 Thread.sleep(100);
                      		 } catch (Exception e) {}
                     }
                  }
            	 // Tells speechSleep the loop has ended.
            	 stopExitFlag = true;
            	}
                 
             }    
    // Mic Button Process **********************************
    
    private void RecogMainProcess(int buttonId) {
        // Handles both mic buttons: mic_open starts a recording, any other id stops one. Nothing
        // happens until the speech database is loaded, or while bDialog marks a pending step. On
        // start the recorder thread runs, the VU meter and a wait dialog appear, and a delayed
        // MIC_PRESS swaps the buttons; mic_open while already recording only swaps them.
        bPauseState = false;
    	boolean bMicButton;
        if (buttonId == R.id.mic_open) {
        	bMicButton = true;
        } else {
        	bMicButton = false;
        }
        /* Recognition Procedure Start - When recognition library is loaded completely */
        if(NativeRecogLib.gbDBLoaded == true && NativeRecogLib.bDialog == false) {
        	NativeRecogLib.bDialog = true; // guard against a double touch
        	if(bMicButton) {
        		Log.e("MelbeTix","MicOpen = " + recorderInstance.isRecording());
            	if(recorderInstance.isRecording() == false) {
	        		bRecord = true;

	        		// Entry playback is stopped first, so it does not keep playing while the
	        		// microphone records.
	        		if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
	    				PageView.audioPlayer.stop();
	    				PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
	    			}
	            	startRecording();
	        		mVUMeter.setVisibility(View.VISIBLE);
			        ShowProgDialog(getResources().getString(R.string.wait));
			        Message recPrep = new Message();
			        recPrep.what = MIC_PRESS;
			        // This delayed MIC_PRESS is handled by recogHandler, which dismisses the
			        // dialog shown just above. The dialog must exist before this message arrives.
			        recogHandler.sendMessageDelayed(recPrep, 1000);
		         } else { /* already recording */
		        	NativeRecogLib.bDialog = false;
	                imgMicOpen.setVisibility(View.INVISIBLE);
	                imgMicStop.setVisibility(View.VISIBLE);    
		         }
              } else { /* stop button */
            	  // A manual stop clears bRecord and the recorder flag; bDialog stays set until a
            	  // later message clears it. If nothing is recording, bDialog is released at once.
            	  if (recorderInstance.isRecording() == true) { // Manual End
            		  bRecord = false;
            		  stopRecording();
	            	  mVUMeter.setVisibility(View.INVISIBLE);
            	  } else {
 		        	  NativeRecogLib.bDialog = false;
            	  }
              	// Recording finish
                imgMicOpen.setVisibility(View.VISIBLE);
                imgMicStop.setVisibility(View.INVISIBLE);
            }
        }
    }
    
	/**
	 * DialOnlineInit runs before the recorder thread starts; each call wraps the one recorder in a
	 * new Thread.
	 */
	private void startRecording() {
		NativeRecogLib.DialOnlineInit();
		
		recorderInstance.setRecording(true);
		recordingThread = new Thread(recorderInstance);
		recordingThread.start();
	}

	/**
	 * Only clears the recorder's flag; the recorder thread and RecogThread react to it on their
	 * own threads.
	 */
	public void stopRecording() {
		recorderInstance.setRecording(false);
	}
    
	/**
	 * Shows a one-button dialog whose button only closes it.
	 */
	private void alertMessageDisplay(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNeutralButton("\ub2eb \uae30", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dlg, int sumthin) { 
	        	    }
	        }).show();
	}
	
	/**
	 * ProgressDialog.show already displays the dialog; the icon is set on it afterwards.
	 */
	private void ShowProgDialog(String text) {
		micPrepareDialog = ProgressDialog.show(this,
				getResources().getString(R.string.recog_title), text);
		micPrepareDialog 
				.setIcon(getResources().getDrawable(R.drawable.prog_alert_icon));
	}
	
	/**
	 * Setting the text fires the watcher, so the recognized word is searched at once; the cursor
	 * goes to the end.
	 */
	private void findResultDisplay(String result){
		mSearchText.setText(result);
		mSearchText.setSelection(result.length());
	}

	/**
	 * nameList may be null, giving a dialog with only the retry and cancel buttons. Picking an
	 * item puts it in the search box; retry hides the keyboard and popup and starts a new
	 * recording.
	 */
	private void alertResultDialog(final String[] nameList, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(nameList, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                        String result = nameList[whichButton];
						if(result != null){
							findResultDisplay(result);
						}
					}
				})
				.setPositiveButton(getResources().getString(R.string.recog_again), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hideSoftKey();
						hideMenu();
						RecogMainProcess(R.id.mic_open);
					}
				})
				.setNegativeButton(getResources().getString(R.string.recog_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
	}
	
	/**
	 * With true, the text is set to itself so the watcher reruns the search under the current
	 * native find settings, and the cursor goes back to the end; with false the text is emptied,
	 * which makes the watcher reset the list to all entries.
	 */
	static void setSearchWord(boolean bSearch){
		if(bSearch == true){
			int lastIndex = MainActivity.mSearchText.getText().length();
			MainActivity.mSearchText.setText(MainActivity.mSearchText.getText());
			MainActivity.mSearchText.setSelection(lastIndex);	// move the cursor to the end of the text
		}else{
			mSearchText.getEditableText().clear();
			MainActivity.mSearchText.setText("");
		}
	}
	
	/**
	 * Brings the option images in line with the native find settings: text find wins over
	 * direction, and any direction other than front, back or midst shows as equal.
	 */
	public void setSearchOptionButtons(){
		if(GetgFindType() == Global.FIND_TEXT){
			setImageDicAction(4);
			m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
			m_backButton.setBackgroundResource(R.drawable.s_b_nml);
			m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
			m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
			m_textButton.setBackgroundResource(R.drawable.s_t_act);
		}
		else if(GetgFindDir() == Global.FIND_FRONT) {
			setImageDicAction(0);
			m_frontButton.setBackgroundResource(R.drawable.s_f_act);
			m_backButton.setBackgroundResource(R.drawable.s_b_nml);
			m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
			m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
			m_textButton.setBackgroundResource(R.drawable.s_t_nml);
		} else if(GetgFindDir() == Global.FIND_BACK) {
			setImageDicAction(1);
			m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
			m_backButton.setBackgroundResource(R.drawable.s_b_act);
			m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
			m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
			m_textButton.setBackgroundResource(R.drawable.s_t_nml);
		} else if(GetgFindDir() == Global.FIND_MIDST) {
			setImageDicAction(2);
			m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
			m_backButton.setBackgroundResource(R.drawable.s_b_nml);
			m_midstButton.setBackgroundResource(R.drawable.s_m_act);
			m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
			m_textButton.setBackgroundResource(R.drawable.s_t_nml);
		} else {
			setImageDicAction(3);
			m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
			m_backButton.setBackgroundResource(R.drawable.s_b_nml);
			m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
			m_equalButton.setBackgroundResource(R.drawable.s_e_act);
			m_textButton.setBackgroundResource(R.drawable.s_t_nml);
		}
	}
	
	public void hideMenu(){
		if(m_bIsShown == true){
			m_mainActivity.animDisappear();
		}
	}
	
	/**
	 * m_bIsShown is cleared as soon as the closing animation starts, while the layout becomes
	 * invisible only when it ends; a second call during the animation does nothing.
	 */
	public void animDisappear(){
		
		if(m_bIsShown == true){
			Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale_bar);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mSearchMenuLayout.setVisibility(View.INVISIBLE);
				}
			});
			mSearchMenuLayout.startAnimation(a);
			m_bIsShown = false;
		}
	}
	
	/**
	 * nOption, the search option, must be 0 to 4, an index into nResID. Any other value throws.
	 */
	public static void setImageDicAction(int nOption){
		m_searchButton.setBackgroundResource(nResID[nOption]);
	}

	/**
	 * id 0 toggles the option popup. ids 1 to 5 select options in the same order as mSearchOptionListener,
	 * without changing the button images. Nothing happens while recording.
	 */
	public void SearchMenuProc(int id)
	{
		hideSoftKey();
		
		// The keyboard is hidden before the recording check, so it closes even when the option
		// change is refused.
		if(m_mainActivity.bRecord == true) return ;
		switch(id)
		{
			case Global.SEARCH_MENU:
				if(m_bIsShown == false){
					mSearchMenuLayout.setVisibility(View.VISIBLE);
					Animation a = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale);
					mSearchMenuLayout.startAnimation(a);
					m_bIsShown = true;
				}
				else{
					animDisappear();
				}
			
				break;
				
			case Global.SEARCH_FRONT:
				setImageDicAction(0);
				m_mainActivity.ChangeFindType(Global.FIND_WORD);
				m_mainActivity.ChangeFindDir(Global.FIND_FRONT);
				SetgNodeInfoNums(0);
				m_nFocusSearchMenu = Global.SEARCH_FRONT;
				setSearchWord(true);
				break;
				
			case Global.SEARCH_BACK:
				setImageDicAction(1);
				m_mainActivity.ChangeFindType(Global.FIND_WORD);
				m_mainActivity.ChangeFindDir(Global.FIND_BACK);
				SetgNodeInfoNums(0);
				m_nFocusSearchMenu = Global.SEARCH_BACK;
				setSearchWord(true);
				break;
				
			case Global.SEARCH_MIDST:
				setImageDicAction(2);
				m_mainActivity.ChangeFindType(Global.FIND_WORD);
				m_mainActivity.ChangeFindDir(Global.FIND_MIDST);
				SetgNodeInfoNums(0);
				m_nFocusSearchMenu = Global.SEARCH_MIDST;
				setSearchWord(true);
				break;
				
			case Global.SEARCH_EQUAL:
				setImageDicAction(3);
				m_mainActivity.ChangeFindType(Global.FIND_WORD);
				m_mainActivity.ChangeFindDir(Global.FIND_EQUAL);
				SetgNodeInfoNums(0);
				m_nFocusSearchMenu = Global.SEARCH_EQUAL;
				setSearchWord(true);
				break;
				
			case Global.SEARCH_TEXT:
				setImageDicAction(4);
				m_mainActivity.ChangeFindType(Global.FIND_TEXT);
				SetgNodeInfoNums(0);
				m_nFocusSearchMenu = Global.SEARCH_TEXT;
				setSearchWord(true);
				break;
		}
	}

	/**
	 * Moves the list cursor one row on an up or down key and keeps the page start near it. The
	 * special find cursors serve the flat special list, and the list cursors serve the main list
	 * and the special tree. Other keys leave bUpdate false and change nothing.
	 */
	public void ListBoxKeyProc(int keyCode) {
		boolean bUpdate = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			bUpdate = true;
			if(m_mainActivity.GetgDicKind() == Global.DIC_SPECIAL && m_mainActivity.GetgbSpecialTreeList() == false) { // special dictionary and not tree mode
				if (m_mainActivity.GetgSpecialFindCurPos() == -1) {
					m_mainActivity.SetgSpecialFindPagePos(0);
					m_mainActivity.SetgSpecialFindCurPos(0);
				}
				// cursor is off the current page
				if (Math.abs(m_mainActivity.GetgSpecialFindCurPos() - m_mainActivity.GetgSpecialFindPagePos()) > m_mainActivity.GetgSpecialFindPageSize()) {
					if (m_mainActivity.GetgSpecialFindCurPos() == 0) {
						m_mainActivity.SetgSpecialFindPagePos(0);
						break;
					}
					else {
						// The cursor moves up one row and the page is centred on it: with cursor
						// 50, page start 10 and page size 10, the cursor becomes 49 and the page
						// start 44, or 0 when the cursor lies within the first page.
						m_mainActivity.SetgSpecialFindCurPos(m_mainActivity.GetgSpecialFindCurPos() - 1);
						if (m_mainActivity.GetgSpecialFindCurPos() < m_mainActivity.GetgSpecialFindPageSize())
							m_mainActivity.SetgSpecialFindPagePos(0);

						else m_mainActivity.SetgSpecialFindPagePos(m_mainActivity.GetgSpecialFindCurPos() - (m_mainActivity.GetgSpecialFindPageSize()/2));
						break;
					}
				}

				// At the top row nothing moves, but bUpdate is already set, so the refresh and
				// history step below still run.
				if (m_mainActivity.GetgSpecialFindCurPos() == 0) break;
				if (m_mainActivity.GetgSpecialFindCurPos() == m_mainActivity.GetgSpecialFindPagePos())  // Group Scroll
					m_mainActivity.SetgSpecialFindPagePos(m_mainActivity.GetgSpecialFindPagePos() - 1);
				// Stepping up from the first visible row scrolls the page by one first: page start
				// 20 and cursor 20 become 19 and 19.
				m_mainActivity.SetgSpecialFindCurPos(m_mainActivity.GetgSpecialFindCurPos() - 1);
				if ((m_mainActivity.GetgSpecialFindCurPos() < m_mainActivity.GetgSpecialFindPagePos())|| m_mainActivity.GetgSpecialFindCurPos() > m_mainActivity.GetgSpecialFindPagePos() + m_mainActivity.GetgSpecialFindPageSize())
					m_mainActivity.SetgSpecialFindPagePos(m_mainActivity.GetgSpecialFindCurPos() - (m_mainActivity.GetgSpecialFindPageSize()/2));

				// Any cursor inside the first page pins the page start at 0.
				if ( m_mainActivity.GetgSpecialFindCurPos() < m_mainActivity.GetgSpecialFindPageSize()) m_mainActivity.SetgSpecialFindPagePos(0);
				if ( m_mainActivity.GetgSpecialFindPagePos() < 0) m_mainActivity.SetgSpecialFindPagePos(0);
			}
			else {/* Words Dictionary or tree mode */
				// A cursor of -1 means no row is selected; the first key selects row 0 and stops.
				// The special list resets the same way but goes on through the checks below.
				if (m_mainActivity.GetgListCurPos() == -1) {
					m_mainActivity.SetgListPagePos(0);
					m_mainActivity.SetgListCurPos(0);
					break;
				}
				if (Math.abs(m_mainActivity.GetgListCurPos() - m_mainActivity.GetgListPagePos()) > m_mainActivity.GetgListPageSize()) {
					if (m_mainActivity.GetgListCurPos() == 0) {
						m_mainActivity.SetgListPagePos(0);
						break;
					}
					else {
						m_mainActivity.SetgListCurPos(m_mainActivity.GetgListCurPos() - 1);
						m_mainActivity.SetgListPagePos(m_mainActivity.GetgListCurPos() - (m_mainActivity.GetgListPageSize()/2));

						if (m_mainActivity.GetgListCurPos() < m_mainActivity.GetgListPageSize())
							m_mainActivity.SetgListPagePos(0);

						break;
					}
				}
				if( m_mainActivity.GetgListCurPos() == 0 ) break;
				if (m_mainActivity.GetgListCurPos() == m_mainActivity.GetgListPagePos())  //Group Scroll
					m_mainActivity.SetgListPagePos(m_mainActivity.GetgListPagePos() - 1);
				m_mainActivity.SetgListCurPos(m_mainActivity.GetgListCurPos() - 1);

				if ((m_mainActivity.GetgListCurPos() < m_mainActivity.GetgListPagePos())||(m_mainActivity.GetgListCurPos() > m_mainActivity.GetgListPagePos() + m_mainActivity.GetgListPageSize()))
					m_mainActivity.SetgListPagePos(m_mainActivity.GetgListCurPos() - (m_mainActivity.GetgListPageSize()/2));
				if( m_mainActivity.GetgListPagePos() < 0 ) m_mainActivity.SetgListPagePos(0);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			bUpdate = true;
			if ( GetgDicKind() == Global.DIC_SPECIAL && m_mainActivity.GetgbSpecialTreeList() == false ) { //spec dic
				if ( m_mainActivity.GetgSpecialFindCurPos() == -1) {
					m_mainActivity.SetgSpecialFindPagePos(0);
					m_mainActivity.SetgSpecialFindCurPos(0);
				}
				// cursor is off the current page
				if (Math.abs(m_mainActivity.GetgSpecialFindCurPos() - m_mainActivity.GetgSpecialFindPagePos()) > m_mainActivity.GetgSpecialFindPageSize()) {
					// At the last word a far-off cursor stays put and the page is set so that word
					// is the last visible row: cursor 99 with page size 10 gives a page start of
					// 90.
					if (m_mainActivity.GetgSpecialFindCurPos() ==  m_mainActivity.GetgSpecialFindWords() - 1) {
						m_mainActivity.SetgSpecialFindPagePos(m_mainActivity.GetgSpecialFindCurPos() - (m_mainActivity.GetgSpecialFindPageSize() - 1));
						break;
					} else {
						m_mainActivity.SetgSpecialFindCurPos(m_mainActivity.GetgSpecialFindCurPos()+1);
						m_mainActivity.SetgSpecialFindPagePos(m_mainActivity.GetgSpecialFindCurPos() - (m_mainActivity.GetgSpecialFindPageSize()/2));
						break;
					}
				}else if ( m_mainActivity.GetgSpecialFindCurPos() <= m_mainActivity.GetgSpecialFindWords() - 1 ) {
					if ( m_mainActivity.GetgSpecialFindCurPos() == (m_mainActivity.GetgSpecialFindPagePos() + m_mainActivity.GetgSpecialFindPageSize() - 1) ) //Group Scroll
						m_mainActivity.SetgSpecialFindPagePos(m_mainActivity.GetgSpecialFindPagePos()+1);
					// From the last visible row the page scrolls by one before the cursor moves:
					// page size 10, page start 0, cursor 9 and 30 words give page start 1 and
					// cursor 10. The min keeps the cursor on the last word.
					m_mainActivity.SetgSpecialFindCurPos(m_mainActivity.GetgSpecialFindCurPos() + 1);
					m_mainActivity.SetgSpecialFindCurPos(Math.min(m_mainActivity.GetgSpecialFindCurPos(),m_mainActivity.GetgSpecialFindWords() - 1));

					if ( m_mainActivity.GetgSpecialFindCurPos() < m_mainActivity.GetgSpecialFindPageSize())
						m_mainActivity.SetgSpecialFindPagePos(0);

					// When the list holds exactly one page of words and the cursor reaches the
					// last, the page start becomes 1.
					if ((m_mainActivity.GetgSpecialFindCurPos() == m_mainActivity.GetgSpecialFindWords() - 1)&&
						(m_mainActivity.GetgSpecialFindWords() == m_mainActivity.GetgSpecialFindPageSize())&&
						(m_mainActivity.GetgSpecialFindPagePos() == 0))
						m_mainActivity.SetgSpecialFindPagePos(1);

					// A cursor above the page start recentres the page on it.
					if (m_mainActivity.GetgSpecialFindCurPos() < m_mainActivity.GetgSpecialFindPagePos())
						m_mainActivity.SetgSpecialFindPagePos(m_mainActivity.GetgSpecialFindCurPos() - (m_mainActivity.GetgSpecialFindPageSize()/2));
				}
			}else { /* Words Dictionary or tree mode */
				if (m_mainActivity.GetgListCurPos() == -1) {
					m_mainActivity.SetgListPagePos(0);
					m_mainActivity.SetgListCurPos(0);
					break;
				}

				if (Math.abs(m_mainActivity.GetgListCurPos() - m_mainActivity.GetgListPagePos()) > m_mainActivity.GetgListPageSize()) {
					if (m_mainActivity.GetgListCurPos() == m_mainActivity.GetgListWords() - 1) {
						m_mainActivity.SetgListPagePos(m_mainActivity.GetgListCurPos() - (m_mainActivity.GetgListPageSize() - 1));
						break;
					} else {
						m_mainActivity.SetgListCurPos(m_mainActivity.GetgListCurPos() + 1);
						m_mainActivity.SetgListPagePos(m_mainActivity.GetgListCurPos() - (m_mainActivity.GetgListPageSize()/2));
						break;
					}
				}else if( m_mainActivity.GetgListCurPos() <= m_mainActivity.GetgListWords() - 1 ) {
					if (m_mainActivity.GetgListCurPos() == (m_mainActivity.GetgListPagePos() + m_mainActivity.GetgListPageSize() -1)) //Group scroll
						m_mainActivity.SetgListPagePos(m_mainActivity.GetgListPagePos() + 1);
					m_mainActivity.SetgListCurPos(m_mainActivity.GetgListCurPos() + 1);
					m_mainActivity.SetgListCurPos(Math.min(m_mainActivity.GetgListCurPos(),m_mainActivity.GetgListWords() - 1));

					if (m_mainActivity.GetgListCurPos() < m_mainActivity.GetgListPageSize())
						m_mainActivity.SetgListPagePos(0);

					if ((m_mainActivity.GetgListCurPos() == m_mainActivity.GetgListWords() - 1)&&
						(m_mainActivity.GetgListWords() == m_mainActivity.GetgListPageSize())&&
						(m_mainActivity.GetgListPagePos() == 0))
						m_mainActivity.SetgListPagePos(1);

					if (m_mainActivity.GetgListCurPos() < m_mainActivity.GetgListPagePos())
						m_mainActivity.SetgListPagePos(m_mainActivity.GetgListCurPos() - (m_mainActivity.GetgListPageSize()/2));
				}
			}
			break;
		}

		// After any move the list is redrawn at the cursor that fits the mode, the entry now shown
		// is added to history and the history file is rewritten, so every arrow step costs a file
		// write.
		if(bUpdate == true) {
			if ( GetgDicKind() != Global.DIC_SPECIAL ) //word dic
				ChangeListWord(GetgListCurPos());
			else {
				if (GetgbSpecialTreeList() == false)
					ChangeListWord(GetgSpecialFindCurPos());
				else
					ChangeListWord(GetgListCurPos());
			}
			// Insert history item and refresh the list view
			m_mainActivity.InsertHistoryItem(m_mainActivity.GetgEditIndex());
			m_mainActivity.SaveHistory();
			SetScrollPos();
		}
	}
	/**
	 * Same cursor scheme as ListBoxKeyProc, but on HistoryView's own fields rather than native
	 * ones.
	 */
	public void HistoryBoxKeyProc(int keyCode) {
		boolean bUpdate = false;

		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			bUpdate = true;
			if (mHistoryListView.m_historyListCurPos == -1) {
				mHistoryListView.m_historyListPagePos = 0;
				mHistoryListView.m_historyListCurPos = 0;
				break;
			}
			if (Math.abs(mHistoryListView.m_historyListCurPos - mHistoryListView.m_historyListPagePos) > mHistoryListView.m_historyListPageSize) {
				if (mHistoryListView.m_historyListCurPos == 0) {
					mHistoryListView.m_historyListPagePos = 0;
					break;
				}
				else {
					mHistoryListView.m_historyListCurPos--;
					mHistoryListView.m_historyListPagePos = (mHistoryListView.m_historyListCurPos - (mHistoryListView.m_historyListPageSize/2));

					if (mHistoryListView.m_historyListCurPos < mHistoryListView.m_historyListPageSize)
						mHistoryListView.m_historyListPagePos = 0;

					break;
				}
			}
			if( mHistoryListView.m_historyListCurPos == 0 ) break;
			if (mHistoryListView.m_historyListCurPos == mHistoryListView.m_historyListPagePos)  //Group Scroll
				mHistoryListView.m_historyListPagePos--;
			mHistoryListView.m_historyListCurPos--;
			if ((mHistoryListView.m_historyListCurPos < mHistoryListView.m_historyListPagePos)||(mHistoryListView.m_historyListCurPos > mHistoryListView.m_historyListPagePos + mHistoryListView.m_historyListPageSize))
				mHistoryListView.m_historyListPagePos = mHistoryListView.m_historyListCurPos - (mHistoryListView.m_historyListPageSize/2);
			if( mHistoryListView.m_historyListPagePos < 0 ) mHistoryListView.m_historyListPagePos = 0;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			bUpdate = true;
			if (mHistoryListView.m_historyListCurPos == -1) {
				mHistoryListView.m_historyListPagePos = 0;
				mHistoryListView.m_historyListCurPos = 0;
				break;
			}

			if (Math.abs(mHistoryListView.m_historyListCurPos - mHistoryListView.m_historyListPagePos) > mHistoryListView.m_historyListPageSize) {
				if (mHistoryListView.m_historyListCurPos == mHistoryListView.m_historyListWords - 1) {
					mHistoryListView.m_historyListPagePos = mHistoryListView.m_historyListCurPos - (mHistoryListView.m_historyListPageSize - 1);
					break;
				} else {
					mHistoryListView.m_historyListCurPos++;
					mHistoryListView.m_historyListPagePos = mHistoryListView.m_historyListCurPos - (mHistoryListView.m_historyListPageSize/2);
					break;
				}
			}

			if( mHistoryListView.m_historyListCurPos <= mHistoryListView.m_historyListWords - 1 ) {
				if (mHistoryListView.m_historyListCurPos == (mHistoryListView.m_historyListPagePos + mHistoryListView.m_historyListPageSize -1)) //Group scroll
					mHistoryListView.m_historyListPagePos++;
				mHistoryListView.m_historyListCurPos++;
				mHistoryListView.m_historyListCurPos = Math.min(mHistoryListView.m_historyListCurPos,mHistoryListView.m_historyListWords - 1);

				if (mHistoryListView.m_historyListCurPos < mHistoryListView.m_historyListPageSize)
					mHistoryListView.m_historyListPagePos = 0;
				if ((mHistoryListView.m_historyListCurPos == mHistoryListView.m_historyListWords - 1)&&
						(mHistoryListView.m_historyListWords == mHistoryListView.m_historyListPageSize)&&
						(mHistoryListView.m_historyListPagePos == 0))
					mHistoryListView.m_historyListPagePos = 1;

				if (mHistoryListView.m_historyListCurPos < mHistoryListView.m_historyListPagePos)
					mHistoryListView.m_historyListPagePos = mHistoryListView.m_historyListCurPos - (mHistoryListView.m_historyListPageSize/2);
			}
		break;
		}

		// An empty history has no entry to show.
		if(bUpdate == true && m_mainActivity.m_nHistoryCount[m_mainActivity.m_nDictionary] > 0) {
			int index;
			// History rows are listed newest first, so row r maps to item count - r - 1: with 5
			// items, row 0 is item 4 and row 4 is item 0.
			index = m_mainActivity.m_itemHistory[m_mainActivity.m_nDictionary][m_mainActivity.m_nHistoryCount[m_mainActivity.m_nDictionary] - mHistoryListView.m_historyListCurPos - 1].getNIndex();
			m_mainActivity.ChangeWord(index);
		
			SetScrollPos();
		}
	}

	/**
	 * Scrolls the help text by whole rows, using row start heights from the native library.
	 * Positions change only when there is room, and only then is the view redrawn and the scroll
	 * views resynced.
	 */
	public void HelpKeyProc(int keyCode) {
		boolean bEnable = false;
		int iRow, height;

		switch ( keyCode ) {
		case KeyEvent.KEYCODE_DPAD_DOWN: //Line Scroll Down
			iRow = m_mainActivity.GetHelpEditRowPosFromEditPagePos();
			iRow += 1;
			height = m_mainActivity.GetHelpHeightFromRowPos(iRow);
			m_mainActivity.GetHelpRowHeight(m_mainActivity.GethelpEditRowSize()-1);
			// A line down is taken only if the page still ends inside the text: with a layout
			// height of 1000 and a page of 300, a next row starting at 700 scrolls since 1000 <=
			// 1001, while one starting at 720 does not.
			if (m_mainActivity.GetHelpEditPageSize() + height <= m_mainActivity.GethelpEditLayoutHeight()+1) {
				m_mainActivity.SethelpEditPagePos(height);
				bEnable = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP: //Line Scroll Up
			iRow = m_mainActivity.GetHelpEditRowPosFromEditPagePos();
			if (iRow != 0) {
				iRow--;
				height = m_mainActivity.GetHelpHeightFromRowPos(iRow);
				m_mainActivity.SethelpEditPagePos(height);
				bEnable = true;
			}
			break;
		case 144: //page Scroll Down
			iRow = m_mainActivity.GetHelpEditRowPosFromEditPagePos();
			m_mainActivity.GetHelpRowHeight(m_mainActivity.GethelpEditRowSize() - 1);
			height = m_mainActivity.GetHelpHeightFromRowPos(iRow);
			if (m_mainActivity.GethelpEditLayoutHeight() - height - m_mainActivity.GetHelpEditPageSize() >= 0) {
				// The jump is nRows - 1 rows, or nRows - 2 from the first row.
				int nRows = m_mainActivity.GetHelpPageRows(iRow);

				if (iRow == 0)
					iRow = iRow + nRows - 2;
				else
					iRow = iRow + nRows - 1;

				height = m_mainActivity.GetHelpHeightFromRowPos(iRow);
				// Rows are stepped back until the page ends inside the text.
				while (m_mainActivity.GetHelpEditPageSize() - (m_mainActivity.GethelpEditLayoutHeight() - height) > 0) {
					iRow--;
					height = m_mainActivity.GetHelpHeightFromRowPos(iRow);
				}
				m_mainActivity.SethelpEditPagePos(height);
				bEnable = true;
			}
			break;
		case 143: //page Scroll Up
			iRow = m_mainActivity.GetHelpEditRowPosFromEditPagePos();
			if (iRow != 0) {
				int nRows = m_mainActivity.GetHelpPageRows(iRow);
				// Page up moves back nRows - 1 rows, clamped at row 0.
				iRow = iRow - (nRows - 1);
				if (iRow < 0) iRow = 0;
				height = m_mainActivity.GetHelpHeightFromRowPos(iRow);
				m_mainActivity.SethelpEditPagePos(height);
				bEnable = true;
			}
			break;
		}
		if ( bEnable ) {
			mHelpView.invalidate();
			m_mainActivity.SetScrollPos();
		}
	}

	// Menu Key Process *******************************************************
	public void MenuProc(int keyCode) {
		// Up and down move the option highlight only while the popup is open, in the order front,
		// back, midst, equal, text, stopping at both ends. Left and right move m_nFocus around
		// items 0 to 6 with wrap-around; outside the search view items 3 to 6 cannot be reached,
		// so from 2 right and from 0 left stay put. Leaving item 3 closes the popup.
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (m_bSearchMenuPressed == true)
			{
				switch(m_nFocusSearchMenu)
				{
				case Global.SEARCH_BACK:
					m_backButton.setBackgroundResource(R.drawable.s_b_nml);
					m_frontButton.setBackgroundResource(R.drawable.s_f_act);
					m_nFocusSearchMenu = Global.SEARCH_FRONT;
					break;
					
				case Global.SEARCH_MIDST:
					m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
					m_backButton.setBackgroundResource(R.drawable.s_b_act);
					m_nFocusSearchMenu = Global.SEARCH_BACK;
					break;
					
				case Global.SEARCH_EQUAL:
					m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
					m_midstButton.setBackgroundResource(R.drawable.s_m_act);
					m_nFocusSearchMenu = Global.SEARCH_MIDST;
					break;
					
				case Global.SEARCH_TEXT:
					m_textButton.setBackgroundResource(R.drawable.s_t_nml);
					m_equalButton.setBackgroundResource(R.drawable.s_e_act);
					m_nFocusSearchMenu = Global.SEARCH_EQUAL;
					break;
				}
			}
		    break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(m_bSearchMenuPressed == true)
			{
				switch(m_nFocusSearchMenu)
				{
				case Global.SEARCH_FRONT:
					m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
					m_backButton.setBackgroundResource(R.drawable.s_b_act);
					m_nFocusSearchMenu = Global.SEARCH_BACK;
					break;
					
				case Global.SEARCH_BACK:
					m_backButton.setBackgroundResource(R.drawable.s_b_nml);
					m_midstButton.setBackgroundResource(R.drawable.s_m_act);
					m_nFocusSearchMenu = Global.SEARCH_MIDST;
					break;
					
				case Global.SEARCH_MIDST:
					m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
					m_equalButton.setBackgroundResource(R.drawable.s_e_act);
					m_nFocusSearchMenu = Global.SEARCH_EQUAL;
					break;
					
				case Global.SEARCH_EQUAL:
					m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
					m_textButton.setBackgroundResource(R.drawable.s_t_act);
					m_nFocusSearchMenu = Global.SEARCH_TEXT;
					break;
				}
			}
		    break;
		    
		case KeyEvent.KEYCODE_DPAD_LEFT: //Left Key Process
			if( m_nFocus == 0 ) {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 6;
			} else if( m_nFocus == 1 ) {
				m_nFocus = 0;
			} else if( m_nFocus == 2 ) {
				m_nFocus = 1;
			} else if( m_nFocus == 3 ) {
				m_nFocus = 2;
				if(m_bIsShown == true) animDisappear();
				m_bSearchMenuPressed = false;
			} else if( m_nFocus == 4 ) {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 3;
			} else if( m_nFocus == 5 ) {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 4;
			} else {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 5;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:    //Right Key Process
			if( m_nFocus == 0 ) {
				m_nFocus = 1;
			} else if( m_nFocus == 1 ) {
				m_nFocus = 2;
			} else if( m_nFocus == 2 ) {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 3;
			} else if( m_nFocus == 3 ) {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 4;
				if (m_bIsShown == true) animDisappear();
				m_bSearchMenuPressed = false;
			} else if( m_nFocus == 4 ) {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 5;
			} else if( m_nFocus == 5 ) {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 6;
			} else {
				if( m_ViewState == Global.SEARCH_STATE ) m_nFocus = 0;
			}
			break;
			
		case KeyEvent.KEYCODE_ENTER:
			switch(m_nFocus) {
			case 0:
				// Item 0 hides whichever other view is up and shows the search view.
				if(m_mainActivity.m_ViewState == Global.HISTORY_STATE){
					HideHistoryView();
				}
				else{
					HideHelpView();
				}
				
				m_ViewState = Global.SEARCH_STATE;
				ShowSearchView();
				break;
				
			case 1:
				if( m_mainActivity.m_ViewState == Global.SEARCH_STATE )
					HideSearchView(); 
				else
					HideHelpView() ;
				m_ViewState = Global.HISTORY_STATE;
				ShowHistoryView();
				break;
				
			case 2:
				if( m_mainActivity.m_ViewState == Global.SEARCH_STATE )
					HideSearchView();
				else
					HideHistoryView() ;
				m_ViewState = Global.HELP_STATE;
				ShowHelpView();
				break;
				
			case 3: // search option popup menu
				// The first ENTER re-highlights the current option and opens the popup while
				// staying in menu mode; the second applies the highlighted option through
				// SearchMenuProc, closes the popup and leaves menu mode.
				if (m_bSearchMenuPressed == false)
				{
					switch(m_nFocusSearchMenu){
					case Global.SEARCH_FRONT:
						m_frontButton.setBackgroundResource(R.drawable.s_f_act);
						m_backButton.setBackgroundResource(R.drawable.s_b_nml);
						m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
						m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
						m_textButton.setBackgroundResource(R.drawable.s_t_nml);
						m_nFocusSearchMenu = Global.SEARCH_FRONT;
						break;
						
					case Global.SEARCH_BACK:
						m_backButton.setBackgroundResource(R.drawable.s_b_act);
						m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
						m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
						m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
						m_textButton.setBackgroundResource(R.drawable.s_t_nml);
						m_nFocusSearchMenu = Global.SEARCH_BACK;
						break;
						
					case Global.SEARCH_MIDST:
						m_midstButton.setBackgroundResource(R.drawable.s_m_act);
						m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
						m_backButton.setBackgroundResource(R.drawable.s_b_nml);
						m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
						m_textButton.setBackgroundResource(R.drawable.s_t_nml);
						m_nFocusSearchMenu = Global.SEARCH_MIDST;
						break;
						
					case Global.SEARCH_EQUAL:
						m_equalButton.setBackgroundResource(R.drawable.s_e_act);
						m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
						m_backButton.setBackgroundResource(R.drawable.s_b_nml);
						m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
						m_textButton.setBackgroundResource(R.drawable.s_t_nml);
						m_nFocusSearchMenu = Global.SEARCH_EQUAL;
						break;
						
					case Global.SEARCH_TEXT:
						m_textButton.setBackgroundResource(R.drawable.s_t_act);
						m_frontButton.setBackgroundResource(R.drawable.s_f_nml);
						m_backButton.setBackgroundResource(R.drawable.s_b_nml);
						m_midstButton.setBackgroundResource(R.drawable.s_m_nml);
						m_equalButton.setBackgroundResource(R.drawable.s_e_nml);
						m_nFocusSearchMenu = Global.SEARCH_TEXT;
						break;
					}
					SearchMenuProc(Global.SEARCH_MENU);
					m_bSearchMenuPressed = true;
					return;
				} else {
					m_bMenuPressed = false;
					InitFocus(m_bMenuPressed);
					m_bSearchMenuPressed = false;
					
					SearchMenuProc(m_nFocusSearchMenu);
					// Together with the check below, the popup ends up closed whether or not it
					// was still marked shown.
					SearchMenuProc(Global.SEARCH_MENU);
					if (m_bIsShown == true) animDisappear();
					return;
				}		

			case 4:
				// Item 4 starts a recording when none runs and stops the current one otherwise.
				if( bRecord == false ) RecogMainProcess(R.id.mic_open);
				else AutoStopRecording();
				break;
				
			case 5:
				m_mainActivity.hideMenu();
				m_mainActivity.hideSoftKey();
				// Item 5 switches to the special dictionary only when not recording and not
				// already on it, with OnTab doing the switch; otherwise menu mode just ends.
				if( m_mainActivity.bRecord == false && GetgDicKind() != Global.DIC_SPECIAL ) { //spec dic
					mSpecListScrollView.setVisibility(View.VISIBLE);
					mSpecTreeScrollView.setVisibility(View.VISIBLE);
					mListScrollView.setVisibility(View.INVISIBLE);
					m_mainActivity.OnTab();
				} else {
					m_bMenuPressed = false;
					InitFocus(m_bMenuPressed);
					return;
				}
				break;
				
			case 6:
				m_mainActivity.hideMenu();
				m_mainActivity.hideSoftKey();
				if( m_mainActivity.bRecord == false &&GetgDicKind() != Global.DIC_MAIN ) { //word dic
					mListScrollView.setVisibility(View.VISIBLE);
					mSpecListScrollView.setVisibility(View.INVISIBLE);
					mSpecTreeScrollView.setVisibility(View.INVISIBLE);
					m_mainActivity.OnTab();
				} else {
					m_bMenuPressed = false;
					InitFocus(m_bMenuPressed);
					return ;
				}
				break;
			}	
			// Every item apart from the popup and refused tabs ends menu mode here.
			m_bMenuPressed = false;
			InitFocus(m_bMenuPressed);
			break;
		}
		// Redraws the main view so the menu highlight follows m_nFocus.
		mainView.invalidate();
	}

	/**
	 * MENU toggles key menu mode and closes the option popup. Arrow and page keys go to MenuProc
	 * in menu mode and otherwise to the list, history or help by m_nFocus. ENTER is always
	 * consumed but acts only in menu mode. Keys not returned early, BACK among them, reach
	 * super.onKeyUp.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			m_bMenuPressed = !m_bMenuPressed;
			if (m_bIsShown == true)	{
				animDisappear();
				m_bIsShown = false;
			}
			InitFocus(m_bMenuPressed);
			return true;
		} else {
			switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case 143: case 144: // the device's page keys, which HelpKeyProc reads
				if (m_bMenuPressed == false)
				{
					if (m_nFocus == 0 || m_nFocus == 5) { //Dic Menu
						ListBoxKeyProc(keyCode);
				if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {
					m_bIsPageFocus = true;
				} else if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {
					m_bIsPageFocus = false;
				}
				mListView.invalidate();
				MainActivity.mPageView.invalidate();
					} else if(m_nFocus == 1) { //HistoryView
						HistoryBoxKeyProc(keyCode);
						if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {
							m_bIsPageFocus = true;
						} else if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {
							m_bIsPageFocus = false;
						}
						mListView.invalidate();
						MainActivity.mPageView.invalidate();
					} else if(m_nFocus == 2) {
						HelpKeyProc(keyCode);
					}
				} else {
					MenuProc(keyCode);
				}
				break;
			case KeyEvent.KEYCODE_ENTER:
				if (m_bMenuPressed == true)
				{
					MenuProc(keyCode);
				}
				return true;
				
	        case 131:  // zoom out
	        	--MainActivity.mPageView.m_FontSizeNumber;
	        	
	        	if(MainActivity.mPageView.m_FontSizeNumber < 0)
	        		MainActivity.mPageView.m_FontSizeNumber = 0;
	        	m_mainActivity.SetgcurZoom(MainActivity.mPageView.m_FontSizeNumber); /* Font size number : index 0~4 */	        	
	        	m_mainActivity.SetScrollPos();
	        	MainActivity.mPageView.invalidate();
	        	// Focus goes back to the search box after a zoom.
	        	mSearchText.requestFocus();
	        	break;
	        case 146: // zoom in
	        	++MainActivity.mPageView.m_FontSizeNumber;
	        	
	        	if(MainActivity.mPageView.m_FontSizeNumber > 4)
	        		MainActivity.mPageView.m_FontSizeNumber = 4;
	        	m_mainActivity.SetgcurZoom(MainActivity.mPageView.m_FontSizeNumber); /* Font size number : index 0~4 */
	        	m_mainActivity.SetScrollPos();
	        	MainActivity.mPageView.invalidate();
	        	mSearchText.requestFocus();
	        	break;
	        case 142: // show help
	        	// Help opens over the current view; the search or history layouts are not hidden
	        	// here.
	        	MainActivity.m_mainActivity.m_ViewState = Global.HELP_STATE;
            	MainActivity.m_mainActivity.mainView.invalidate();
        	    ShowHelpView();
	            break;
			}
		}

	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	// Back first closes an open image view and stops there. Otherwise it stops playback
	    	// before the framework's handling asks whether to leave; BackPressed runs the exit
	    	// sequence on yes.
	    	if(mImageLayout.isShown()) {
	    		CloseImageView();
	    		return false;
	    	} else if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
				PageView.audioPlayer.stop();
				PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
				MainActivity.mPageView.invalidate();
				mFullPageView.invalidate();
	    	}
	    }
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs the shutdown steps without closing the activity: with data loaded it saves history,
	 * stops the recorder, ends RecogThread and waits for it, and frees the speech database; in
	 * every case it then clears the cache directory.
	 */
	public void exitProgram(){
		if(m_bFindData) 
		{
			SaveHistory();
			
	 		bRecord = false;
           	recorderInstance.setRecording(false);

            stopThreadFlag = true;
            // Blocks the calling thread until RecogThread leaves its loop; the flag is read only
            // between loop passes, so the wait lasts through any polling or result fetch in
            // progress.
            speechSleep();
			
           	if(NativeRecogLib.gbDBLoaded == true) {
           		NativeRecogLib.FreeDB();
           		NativeRecogLib.gbDBLoaded = false;
           	}
		}
		
        System.gc();
        clearApplicationCache(this,null);
	}

	/**
	 * Same steps as exitProgram before the framework finish. The failure paths in onCreate clear
	 * m_bFindData first, so they skip the steps that use the recorder and the recognition thread.
	 */
	@Override
	public void finish() {		
		if(m_bFindData) 
		{
			SaveHistory();
			
	 		bRecord = false;
           	recorderInstance.setRecording(false);

            stopThreadFlag = true;
            speechSleep();
			
           	if(NativeRecogLib.gbDBLoaded == true) {
           		NativeRecogLib.FreeDB();
           		NativeRecogLib.gbDBLoaded = false;
           	}
		}
		
        System.gc();
        clearApplicationCache(this,null);
        super.finish();
	}
	
	/**
	 * Ends this process by its own pid.
	 */
	static void killProcess(Activity context) {	
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        Runtime r = Runtime.getRuntime();
          r.gc();
          System.gc();
	}

	/**
	 * Deletes every file under dir, recursing into subdirectories but keeping the directories
	 * themselves; a null dir means the app's cache directory. Failed deletes are ignored, and a
	 * directory whose listFiles returns null ends that branch through the catch.
	 */
	static void clearApplicationCache(Activity context,java.io.File dir){
        if(dir==null)
            dir = context.getCacheDir();
        if(dir==null)
            return;

        java.io.File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(context,children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
    }
	/**
	 * The pause flag keeps a failed recognition that finishes while away from opening a dialog.
	 */
	@Override
	protected void onPause() {
		
		System.gc();
		bPauseState = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e("MelbeTix","onStop = ");
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void sendIntent() {
		Intent ime_intent = new Intent("KE_INTENT");
    	sendBroadcast(ime_intent);
    }
	
	/**
	 * Starts the video player with the media index as the "Movie" extra and calls onPause
	 * directly, which sets bPauseState.
	 */
	void ShowMovieView(int index) {
		Intent intent=new Intent(getApplication(), VideoPlayer.class);
		intent.putExtra("Movie", index);
        startActivity(intent);
        onPause();
	}
	
	/**
	 * Hides the full page, or the list and page, by the native full-page flag and shows the image
	 * at index; CloseImageView restores by the same flag, so it brings back the same views only if
	 * the flag is unchanged between the calls.
	 */
	public void ShowImageView(int index) {
		if(GetgFullPage() == true) {
			mFullPageLayout.setVisibility(View.GONE);
		} else {
			mListLayout.setVisibility(View.GONE);
			mPageLayout.setVisibility(View.GONE);
		}
		mImageLayout.setFocusable(true);
		mImageLayout.setEnabled(true);
		mImageView.SetImageData(index);
		mImageLayout.setVisibility(View.VISIBLE);
	}
	
	public void CloseImageView() {
		mImageLayout.setVisibility(View.GONE);
		if(GetgFullPage() == true) {
			mFullPageLayout.setVisibility(View.VISIBLE);
		} else {
			mListLayout.setVisibility(View.VISIBLE);
			mPageLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows help over whatever is visible and gives it focus; HideHelpView brings back the full
	 * page or the list and page by the native flag.
	 */
	public void ShowHelpView() {		
		mHelpViewLayout.setFocusable(true);
		mHelpViewLayout.setEnabled(true);
		mHelpViewLayout.setVisibility(View.VISIBLE);
		mHelpView.requestFocus();
	}
	
	public void HideHelpView() {
		mHelpViewLayout.setVisibility(View.GONE);
		if(GetgFullPage() == true) {
			mFullPageLayout.setVisibility(View.VISIBLE);
		} else {
			mListLayout.setVisibility(View.VISIBLE);
			mPageLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The search box is focusable only while the window has focus, and takes focus back when the
	 * window regains it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			mSearchText.setFocusable(true);
			mSearchText.setFocusableInTouchMode(true);
			mSearchText.requestFocus();
		} else {
			mSearchText.setFocusable(false);
			mSearchText.setFocusableInTouchMode(false);
		}
	}
	
	private double spacing(MotionEvent event) {
		double x = event.getX(0) - event.getY(0);
		double y = event.getX(1) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns true only for a mic button ACTION_UP, consuming it; other touches return false so
	 * the views still handle them, which keeps the search box editable.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.SearchText01:
			m_bMenuPressed = false;
			m_bSearchMenuPressed = false;
			InitFocus(m_bMenuPressed);
			mSearchText.setFocusableInTouchMode(true);
			mSearchText.setFocusable(true);
			animDisappear();
			break;
		case R.id.mic_open:			
		case R.id.mic_stop:
			animDisappear();
			hideSoftKey();
			if (event.getAction() == MotionEvent.ACTION_UP ) {
				RecogMainProcess(v.getId());
				return true;
			}
			break;
		// setText("") fires the watcher, which resets the list and hides this button; page
		// positions then go back to 0 and the list is redrawn at the cursor that fits the mode.
		case R.id.TextDelActButton:
			mSearchText.getEditableText().clear();
			MainActivity.mSearchText.setText("");
			hideSoftKey();
			SetgListPagePos(0);
			SetgSpecialFindPagePos(0);
			if(GetgDicKind() == Global.DIC_SPECIAL){
				if(MainActivity.m_mainActivity.GetgbSpecialTreeList() == true){
					ChangeListWord(GetgListCurPos());
				}else{
					ChangeListWord(GetgSpecialFindCurPos());
				}
			}else{
				ChangeListWord(GetgListCurPos());
			}
			SetScrollPos();
			mTextDelNmlButton.setVisibility(View.VISIBLE);
			break;
			//init all history data
		case R.id.DeleteButton:
			// Playback and the page timer are stopped before the history is deleted.
			if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
				PageView.audioPlayer.stop();
				PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
				if(PageView.m_timer != null)
					PageView.m_timer.cancel();
			}
			DeleteHistory();
			break;
		}
		return false;
	}
	
	/*-------------------------------------------------
	 *  public int ChangeEditTextToSearchText(byte[] lpKey, int nLen, byte[] lpSearchKey, boolean bHeader)
	 *  Function: Local text process for Korean
	 *  Input Parameters: Unicode Edit Text, length, search text, skip byte order mark
	 *  Return Value: Search key length
	 --------------------------------------------------*/
	public int ChangeEditTextToSearchText(byte[] lpKey, int nLen, byte[] lpSearchKey, boolean bHeader) {
		// Reads lpKey as two-byte units, starting after the two-byte mark when bHeader is set. A
		// unit below 0x80 writes its first byte, lpKey[i]; others are converted by the native
		// table and written as two bytes, wData[1] then wData[0]. "A" plus one non-ASCII letter
		// with the mark gives 1 + 2 = 3. nLen counts bytes, and lpSearchKey must be large enough
		// for the result.
		int i = 0, n = 0;
    	// With bHeader set, the first two bytes are the byte order mark written by the "UnicodeLittle"
    	// encoder and are not part of the text.
    	if (bHeader == true) i+=2;
		for( ; i < nLen; i+=2) {
			char cTemp = Util.Byte2ToChar(lpKey, i);
			if (cTemp < 0x80) lpSearchKey[n++] = lpKey[i];
			else {
                byte[] wData = new byte[3];
				Util.CharToByte(cTemp, wData);
				Util.CharToByte(m_mainActivity.CharConvUnicodeToKukyu(wData), wData);
				lpSearchKey[n++] = wData[1];
				lpSearchKey[n++] = wData[0];
			}
		}
		return n;
	}
	
	/**
	 * Reverses the conversion: reads lpKey up to the first zero byte, which must be present. When
	 * the word made from a byte exceeds 0x7F, it and the next byte form a code turned back into a
	 * character by the native table, consuming both; other bytes are copied as characters. Returns
	 * the number of characters written.
	 */
	public int SearchTextToChangeEditText(byte[] lpKey, char[] lpEditKey, boolean bHeader){
		int i = 0, n = 0;
		
		while(lpKey[i] != (byte)0x00)
		{
			char wCode = Util.MAKEWORD(lpKey[i], (byte)0x00);
			
			if(wCode > 0x7F) {
				byte[] wData = new byte[3];
				Util.CharToByte(Util.MAKEWORD(lpKey[i + 1], lpKey[i]), wData);
				wCode = m_mainActivity.CharConvKukyuToUnicode(wData);
				i++;
			}
			lpEditKey[n++] = wCode;
			i++;
		}
		
		return n;
	}
	
	public void showAlert(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Same probe as CheckKorEncyData but leaves the native path as it is.
	 */
	public boolean CheckDataPath() {
		RandomAccessFile DfrFile = null;
		try {
			DfrFile = new RandomAccessFile(getDataFile(), "r");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if( DfrFile == null)
			return false;
		else {
			try {
				DfrFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	
	// Switch between the word and special dictionaries
	public void OnTab() {
    	// The native OnTab runs first with a 256-byte scratch buffer; then the option images
    	// follow the native settings, tree mode is turned off, the search text is cleared so the
    	// watcher reruns the empty search, page positions reset and the list is redrawn.
    	// m_nDictionary is set last so history follows the new dictionary.
    	byte[]  lpSearchKey = new byte[256];
		OnTab(lpSearchKey);

		
    	setSearchOptionButtons();
    	MainActivity.m_mainActivity.SetgbSpecialTreeList(false);
    	
    	MainActivity.mSearchText.getEditableText().clear();
		MainActivity.mSearchText.setText("");
		hideSoftKey();
		SetgListPagePos(0);
		SetgSpecialFindPagePos(0);
		if(GetgDicKind() == Global.DIC_SPECIAL){
			if(MainActivity.m_mainActivity.GetgbSpecialTreeList() == true)
				ChangeListWord(GetgListCurPos());
			else {
					ChangeListWord(GetgSpecialFindCurPos());
			}
			m_nDictionary = Global.DIC_SPECIAL;
    	} else {
			ChangeListWord(GetgListCurPos());
			m_nDictionary = Global.DIC_MAIN;
    	}
	}
	
    /**
     * Sizes the content views from the native state and scrolls their scroll views, by view state
     * and full-page mode. Lists scroll to their page start times the row height, page views to the
     * native page position. The help and history branches leave the other views alone.
     */
    public void SetScrollPos() {
    	int dx = 0;
   		int i;

    	int SpecListViewHeight = Global.SPECLISTVIEW_BOTTOM - Global.SPECLISTVIEW_TOP;
    	int SpecTreeViewHeight = Global.SPECTREEVIEW_BOTTOM - Global.SPECTREEVIEW_TOP;
    	int ListViewHeight = Global.LISTVIEW_BOTTOM - Global.LISTVIEW_TOP;
    	int HistoryListViewHeight = Global.LISTVIEW_BOTTOM - Global.LISTVIEW_TOP;
    	int HelpViewHeight = Global.HELPVIEW_BOTTOM - Global.HELPVIEW_TOP;

 		if ( m_mainActivity.m_ViewState == Global.HELP_STATE ) {
 			// When the help text is taller than its view, 15 pixels of padding are added.
 			if ( GethelpEditLayoutHeight() > HelpViewHeight ) {
 				mHelpView.setHeight(GethelpEditLayoutHeight()+15);
 			} else {
 				mHelpView.setHeight(GethelpEditLayoutHeight());
 			}
 			mHelpScrollView.scrollTo(dx,GethelpEditPagePos()); //Dx, Dy
 			mHelpView.invalidate();
 		} else {
 	 		if( GetgFullPage() == false ) { //normal page
 				if (m_mainActivity.m_ViewState == Global.HISTORY_STATE) { // history
 					// History page size counts one extra partly visible row: a height of 310 with
 					// rows of 30 gives 310 / 30 + 1 = 11.
 					mHistoryListView.m_historyListPageSize = (Global.HISTORYLISTVIEW_BOTTOM - Global.HISTORYLISTVIEW_TOP) / Global.LISTROWCELL_H + 1;
 					mHistoryListView.m_historyListPageSize = (Global.HISTORYLISTVIEW_BOTTOM - Global.HISTORYLISTVIEW_TOP) / Global.LISTROWCELL_H + 1;

 					// Rows are counted one pixel taller here: 20 items with rows of 30 give 620
 					// pixels. The view is never set shorter than the list view height.
 					int Height = mHistoryListView.m_historyListWords * (Global.LISTROWCELL_H+1);
 					if(Height > HistoryListViewHeight) mHistoryListView.setHeight(Height);
 					else mHistoryListView.setHeight(HistoryListViewHeight);

 					mHistoryScrollView.scrollTo(dx,mHistoryListView.m_historyListPagePos * Global.LISTROWCELL_H); //Dx, Dy
 					mHistoryListView.invalidate();
 					
 					if ( GetgEditLayoutHeight() > Global.PAGEVIEW_BOTTOM - Global.PAGEVIEW_TOP ) {
						// With an empty history the page view is collapsed to zero height.
						if(m_mainActivity.m_ViewState == Global.HISTORY_STATE && m_mainActivity.m_nHistoryCount[m_mainActivity.m_nDictionary] == 0){
								mPageView.setHeight(0);
						}
						else{
 							mPageView.setHeight(GetgEditLayoutHeight()+15);
						}
 					} else { 
						if(m_mainActivity.m_ViewState == Global.HISTORY_STATE && m_mainActivity.m_nHistoryCount[m_mainActivity.m_nDictionary] == 0){
								mPageView.setHeight(0);
						}
						else{
 							mPageView.setHeight(Global.PAGEVIEW_BOTTOM - Global.PAGEVIEW_TOP - 15);
						}
					}
 					mPageScrollView.scrollTo(dx,GetgEditPagePos()); //Dx, Dy
 					mPageView.invalidate();
 					mHistoryListView.invalidate();
 					return;
 				} else if ( GetgDicKind() == Global.DIC_SPECIAL ) { //special dictionary
 					SetgSpecialFindPageSize((Global.SPECLISTVIEW_BOTTOM - Global.SPECLISTVIEW_TOP) / Global.LISTROWCELL_H);
 					// One extra row is added to the special list: 40 words with rows of 30 give
 					// 1230 pixels.
 					int Height = (GetgSpecialFindWords()+1) * Global.LISTROWCELL_H;
 					if(Height > SpecListViewHeight)	mSpecListView.setHeight(Height);
 					else mSpecListView.setHeight(SpecListViewHeight);

 					mSpecListScrollView.scrollTo(dx,GetgSpecialFindPagePos() * Global.LISTROWCELL_H); //Dx, Dy
 					mSpecListView.invalidate();

 					//------------- Spec Tree View -----------------//
 					SetgListPageSize((Global.SPECTREEVIEW_BOTTOM - Global.SPECTREEVIEW_TOP) / Global.LISTROWCELL_H+1);
 					// Tree height is all rows plus the view height less one page plus one row: 100
 					// words, rows of 30 and a 330-pixel view with a page of 12 give 3000 + 330 -
 					// 360 + 30 = 3000.
 					Height = GetgListWords() * Global.LISTROWCELL_H + Global.SPECTREEVIEW_BOTTOM - Global.SPECTREEVIEW_TOP - GetgListPageSize() * Global.LISTROWCELL_H + Global.LISTROWCELL_H;
 					if(Height > SpecTreeViewHeight)	mSpecTreeView.setHeight(Height);
 					else mSpecTreeView.setHeight(SpecTreeViewHeight);
 					
 					// The tree is scrolled to put the cursor mid-page, clamped at both ends: with
 					// 100 words and a page of 12, cursor 5 gives row 0, cursor 50 row 44, and
 					// cursor 98 row 89, which is 100 - 12 + 1.
 					i = GetgListCurPos() - GetgListPageSize() / 2;
 					if(i < 0) i = 0;
 					else if(i >= GetgListWords() - GetgListPageSize()+1) i = GetgListWords() - GetgListPageSize()+1;
 					mSpecTreeScrollView.scrollTo(dx,i*Global.LISTROWCELL_H); //Dx, Dy
 					mSpecTreeView.invalidate();
 				} else {
 					// In normal view the main list page size is the whole rows that fit, without
 					// the extra row full-page mode counts.
 					SetgListPageSize((Global.LISTVIEW_BOTTOM - Global.LISTVIEW_TOP) / Global.LISTROWCELL_H);
 					int Height = GetgListWords() * Global.LISTROWCELL_H;
 					if(Height > ListViewHeight)	mListView.setHeight(Height);
 					else if(GetgListWords() <= ListViewHeight / Global.LISTROWCELL_H) mListView.setHeight(Height);
 					else mListView.setHeight(ListViewHeight);
 					mListScrollView.scrollTo(dx,GetgListPagePos() * Global.LISTROWCELL_H); //Dx, Dy
 					mListView.invalidate();
 				}

 				//------------ Page View -------------//
 				if ( GetgEditPagePos() + GetgEditPageSize() >= GetgEditLayoutHeight() ){
 					if ( GetgEditLayoutHeight() > Global.PAGEVIEW_BOTTOM - Global.PAGEVIEW_TOP) {
 						SetgEditPagePos(GetgEditLayoutHeight() - GetgEditPageSize());
 					}
 				}
 				if ( GetgEditLayoutHeight() > Global.PAGEVIEW_BOTTOM - Global.PAGEVIEW_TOP ) {
 					mPageView.setHeight(GetgEditLayoutHeight());
 				} else {
 					mPageView.setHeight(Global.PAGEVIEW_BOTTOM - Global.PAGEVIEW_TOP - 15);
 				}
 				mPageScrollView.scrollTo(dx,GetgEditPagePos()); //Dx, Dy
 				mPageView.invalidate();
 			} else { //maximized Page
 				if ( GetgDicKind() == Global.DIC_SPECIAL ) { //special dictionary
 					SetgSpecialFindPageSize((Global.SPECLISTVIEW_BOTTOM - Global.SPECLISTVIEW_TOP) / Global.LISTROWCELL_H);
 					int Height = (GetgSpecialFindWords() * Global.LISTROWCELL_H + Global.SPECLISTVIEW_BOTTOM - Global.SPECLISTVIEW_TOP - GetgSpecialFindPageSize() * Global.LISTROWCELL_H + Global.LISTROWCELL_H);
 					if(Height > SpecListViewHeight)	mSpecListView.setHeight(Height);
 					else mSpecListView.setHeight(SpecListViewHeight);

 					mSpecListScrollView.scrollTo(dx,GetgSpecialFindPagePos() * Global.LISTROWCELL_H); //Dx, Dy
 					mSpecListView.invalidate();

 					//------------- Spec Tree View -----------------//
 					SetgListPageSize((Global.SPECTREEVIEW_BOTTOM - Global.SPECTREEVIEW_TOP) / Global.LISTROWCELL_H + 1);
 					Height = GetgListWords() * Global.LISTROWCELL_H + Global.SPECTREEVIEW_BOTTOM - Global.SPECTREEVIEW_TOP - GetgListPageSize() * Global.LISTROWCELL_H + Global.LISTROWCELL_H;
 					if(Height > SpecTreeViewHeight) mSpecTreeView.setHeight(Height);
 					else mSpecTreeView.setHeight(SpecTreeViewHeight);
 					
 					mSpecTreeScrollView.scrollTo(dx,GetgListPagePos() * Global.LISTROWCELL_H); //Dx, Dy
 					mSpecTreeView.invalidate();
 				} else {
 					// Full-page mode counts one extra row per page and pads the list the same way
 					// as the tree above.
 					SetgListPageSize((Global.LISTVIEW_BOTTOM - Global.LISTVIEW_TOP) / Global.LISTROWCELL_H + 1);
 					int Height = GetgListWords() * Global.LISTROWCELL_H + Global.LISTVIEW_BOTTOM - Global.LISTVIEW_TOP - GetgListPageSize() * Global.LISTROWCELL_H + Global.LISTROWCELL_H;
 					if(Height > ListViewHeight)	mListView.setHeight(Height);
 					else mListView.setHeight(ListViewHeight);

 					mListScrollView.scrollTo(dx,GetgListPagePos() * Global.LISTROWCELL_H); //Dx, Dy
 					mListView.invalidate();
 				}
 				//------------ Page View -------------//
 				if ( GetgEditLayoutHeight() > Global.FULLPAGEVIEW_BOTTOM - Global.FULLPAGEVIEW_TOP ) {
 					mFullPageView.setHeight(GetgEditLayoutHeight());
 				} else {
 					mFullPageView.setHeight(Global.FULLPAGEVIEW_BOTTOM - Global.FULLPAGEVIEW_TOP);
 				}
 				mFullPageScrollView.scrollTo(dx,GetgEditPagePos()); //Dx, Dy
 				mFullPageView.invalidate();
 			}
 			mHelpView.setHeight(GethelpEditLayoutHeight()+15 - 15);
 		}
 	}
    
	public void hideSoftKey() {
	    InputMethodManager input = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
	    input.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0); 
	}

	public void showSoftKey() {
	    InputMethodManager input = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
	    input.showSoftInputFromInputMethod(mSearchText.getWindowToken(), InputMethodManager.SHOW_FORCED);
	}	
	
	/**
	 * Restores the search widgets and the content that fits the full-page flag. In normal mode the
	 * native list is redrawn and the cursors saved by HideSearchView are written back before
	 * SetScrollPos; the special dictionary comes back in tree mode.
	 */
	public void ShowSearchView() {
		mEditBoxLayout.setVisibility(View.VISIBLE);
		mSearchButtonLayout.setVisibility(View.VISIBLE);
		mHistoryDelButton.setVisibility(View.INVISIBLE);
		imgMicOpen.setVisibility(View.VISIBLE);
		if(m_bSearch == false)
			mTextDelNmlButton.setVisibility(View.VISIBLE);
		else
			mTextDelActButton.setVisibility(View.VISIBLE);

			mListView.setVisibility(View.VISIBLE);
			mSpecListView.setVisibility(View.VISIBLE);
			mSpecTreeView.setVisibility(View.VISIBLE);
			mListLayout.setVisibility(View.VISIBLE);

			mListView.invalidate();
			mSpecListView.invalidate();
			mSpecTreeView.invalidate();
			
		if(GetgFullPage() == true) {
			mFullPageLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			mListView.invalidate();
			mListLayout.setVisibility(View.INVISIBLE);
			mPageLayout.setVisibility(View.INVISIBLE);
		} else {
			mFullPageLayout.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mListView.invalidate();
			mListLayout.setVisibility(View.VISIBLE);
			mPageLayout.setVisibility(View.VISIBLE);				
			
			if(GetgDicKind() == Global.DIC_MAIN){
				ChangeListWord(m_nListCurPos);
			}else{
				m_mainActivity.SetgbSpecialTreeList(true);
				ChangeListTree(m_nListCurPos);
			}
			SetgListCurPos( m_nListCurPos );
			SetgListPagePos( m_nListPagePos );
			SetgSpecialFindCurPos( m_nSpecialFindCurPos );
			SetgSpecialFindPagePos( m_nSpecialFindPagePos );
			SetScrollPos();
		}
	}

	/**
	 * Clears the text first, which reruns the watcher; the list positions are read afterwards, so
	 * the saved values are those after that refresh. In full-page mode the page is collapsed by
	 * HalfPage and no positions are saved.
	 */
	public void HideSearchView(){
		setSearchWord(false);
		
		mEditBoxLayout.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.INVISIBLE);
		mSpecListView.setVisibility(View.INVISIBLE);
		mSpecTreeView.setVisibility(View.INVISIBLE);
		mListLayout.setVisibility(View.INVISIBLE);
		mSearchButtonLayout.setVisibility(View.INVISIBLE);
		imgMicOpen.setVisibility(View.INVISIBLE);
		mTextDelNmlButton.setVisibility(View.INVISIBLE);
		mTextDelActButton.setVisibility(View.INVISIBLE);
		
		
		if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
			PageView.audioPlayer.stop();
			PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
		}
		
		if(GetgFullPage() == true) {
			mFullPageLayout.setVisibility(View.INVISIBLE);
			mFullPageView.HalfPage();
			mPageLayout.setVisibility(View.VISIBLE);				
		} else {
			m_nListCurPos = GetgListCurPos();
			m_nListPagePos = GetgListPagePos();
			m_nSpecialFindCurPos = GetgSpecialFindCurPos();
			m_nSpecialFindPagePos = GetgSpecialFindPagePos();
		}
	}
	
	/**
	 * Whichever branch runs, the page layout ends up GONE and the list takes focus.
	 */
	public void HideHistoryView() {
		mHistoryDelButton.setVisibility(View.INVISIBLE);
		mHistoryListView.setVisibility(View.INVISIBLE);
		mHistoryLayout.setVisibility(View.INVISIBLE);
		
		if(PageView.audioPlayer.getPlayState() == Global.MOVIE_STATE_PLAY) {
			PageView.audioPlayer.stop();
			PageView.audioPlayer.setPlayState(Global.MOVIE_STATE_STOP);
		}

		if(GetgFullPage() == true) {
			mFullPageLayout.setVisibility(View.INVISIBLE);
			mFullPageView.HalfPage();
			mHistoryLayout.setVisibility(View.INVISIBLE);
			mListLayout.setVisibility(View.VISIBLE);			
		} else {
			mHistoryLayout.setVisibility(View.INVISIBLE);
			mListLayout.setVisibility(View.VISIBLE);
			mPageLayout.setVisibility(View.VISIBLE);				
		}
		mPageLayout.setVisibility(View.GONE);
		mHistoryListView.setNextFocusRightId(R.id.HistoryView);
		mPageView.setNextFocusLeftId(R.id.ListView);
		mHistoryListView.setFocusable(false);
		mListView.requestFocus();
	}
	
	/**
	 * Loads the current dictionary's history into the view before showing it; right from history
	 * moves focus to the page.
	 */
	public void ShowHistoryView() {
		SetHistoryData();
		
		mHistoryDelButton.setVisibility(View.VISIBLE);
		mHistoryListView.setVisibility(View.VISIBLE);
		mHistoryLayout.setVisibility(View.VISIBLE);
		
		mHistoryListView.setNextFocusRightId(R.id.PageView);
		mPageView.setNextFocusLeftId(R.id.HistoryView);
		mHistoryListView.setFocusable(true);
		mHistoryListView.invalidate();
	}
	
	/**
	 * m_nSelhistoryItem becomes the newest index, or -1 with an empty row.
	 */
	public void initHistoryData() {
		for(int i = m_nHistoryCount[m_nDictionary] - 1; i >= 0; i--){
			int index = m_itemHistory[m_nDictionary][i].getNIndex();
		}
		m_nSelhistoryItem = m_nHistoryCount[m_nDictionary] - 1;
	}
	
	// Load History
	public void LoadHistory() {
		// Reads the whole file, sized by available(), as 5-byte records: a dictionary kind byte
		// and a 4-byte entry index read by Util.Byte4ToInt. Each record is appended to its kind's
		// row; reading stops at a kind outside the rows or at a full row, and fewer than 5
		// trailing bytes are ignored. A missing file raises FileNotFoundException, an IOException,
		// so history stays empty.
		try {
			FileInputStream input = this.openFileInput(m_strHistoryName);
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			
			int i = 0;
			while(i + 5 <= size){
				int nDicKind = buffer[i];
				// The kind byte is signed, so stored values of 128 and up arrive negative and stop
				// the loop.
				if (nDicKind < 0 || nDicKind >= m_itemHistory.length || m_nHistoryCount[nDicKind] >= HISTORY_MAX)
					break;
				m_itemHistory[nDicKind][m_nHistoryCount[nDicKind]] = new HistoryItem(buffer[i], Util.Byte4ToInt(buffer, i + 1));
				i += 5;
				m_nHistoryCount[nDicKind]++;
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * The file holds every dictionary, but only the current row's count is reset; other rows stay
	 * in memory and are written back by the next SaveHistory.
	 */
	public void DeleteHistory(){
		File file = this.getFileStreamPath(m_strHistoryName);
		file.delete();
		
		m_nHistoryCount[m_nDictionary] = 0;
		
		SetHistoryData();
	}
	
	/**
	 * Resets the history cursor to the top row, the newest entry, and shows that entry; with an
	 * empty row the page is cleared through ChangeListWord(-1).
	 */
	public void SetHistoryData(){

		if(m_mainActivity.GetgDicKind() == Global.DIC_SPECIAL){
			m_mainActivity.SetgbSpecialTreeList(false);
		}
		
		mHistoryListView.m_historyListWords = m_nHistoryCount[m_nDictionary];
		mHistoryListView.m_historyListPagePos = 0;
		mHistoryListView.m_historyListCurPos = 0;
		mHistoryListView.m_historyListPageSize = (Global.HISTORYLISTVIEW_BOTTOM - Global.HISTORYLISTVIEW_TOP) / Global.LISTROWCELL_H + 1;
		mHistoryListView.setHeight((mHistoryListView.m_historyListWords + 1) * Global.LISTROWCELL_H); // one extra row so the last history item is shown
		
		
		if(m_nHistoryCount[m_nDictionary] == 0){
			
			ChangeListWord(-1);

			SetScrollPos();
			
			mHistoryListView.invalidate();
			mPageView.invalidate();						
		} else {
			int index = m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary]-1].getNIndex();
			
			m_mainActivity.ChangeWord(index);
			m_mainActivity.SetScrollPos();
			
			mHistoryListView.invalidate();
			mPageView.invalidate();
		}
	}
	
	// Save NEW History Item
	public void InsertHistoryItem(int nIndex){
		// Entries are appended newest last. Repeating the newest entry adds nothing, and a full
		// row drops its oldest entry: a, b, c plus c stays a, b, c, and plus d becomes a, b, c, d.
		if((m_nHistoryCount[m_nDictionary] > 0) && m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary]-1].getNIndex() == nIndex) return;
		
		if(HISTORY_MAX <= m_nHistoryCount[m_nDictionary]){
			for(int i = 0; i < HISTORY_MAX-1; i++)
				m_itemHistory[m_nDictionary][i].put(m_nDictionary, m_itemHistory[m_nDictionary][i+1].getNIndex());
				// Runs once after the loop and writes the new entry into the freed last slot.
				m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary]-1].put(m_nDictionary, nIndex);
		}
		else{
			m_itemHistory[m_nDictionary][m_nHistoryCount[m_nDictionary]] = new HistoryItem(m_nDictionary, nIndex);
			m_nHistoryCount[m_nDictionary]++;
		}
	}
	
	/**
	 * Rewrites the file with every row in dictionary order, oldest first, 5 bytes per item, the
	 * layout LoadHistory reads back: 3 main and 2 special items make 25 bytes. An IOException is
	 * printed and not rethrown.
	 */
	public void SaveHistory(){
		FileOutputStream out;
		try {
			out = this.openFileOutput(m_strHistoryName, MODE_PRIVATE);
			for(int i=0;i<Global.DIC_MAX;i++)
				for(int j=0;j<m_nHistoryCount[i];j++){
				    // each item is 1 byte dictionary kind + 4 byte index
				    out.write(m_itemHistory[i][j].getBytes(), 0, 5);
				}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    //------------------------------------------------------------------
	
	@Override
	protected void onDestroy()
	{
		// The native library is finalized before the receiver registered in onCreate is removed.
		LibFinalize();
		unregisterReceiver(mBroadcastFromSH);
		
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Bindings into the native library loaded when the class initialises; the Java code above
	 * reads and writes list cursors, page positions, find settings and the dictionary kind only
	 * through these.
	 */
	public native byte[] GetSpecialListWord(int nIndex, int nCurIndex);
	public native int _GetgEditWordPosSize();
	public native void ChangeListWord(int idx);
	public native int SearchEncyDB(int nType, byte[] szWord, int nFindCh, int nFindCh1);
	public native int GetTextExtent(byte[] szText, int nLen);
	public native String getDataFile();
	public native byte[] OnTab(byte szPage[]);
	public native void TargetToTopic(int index);
	public native boolean PtInTopicOfBool(int eX, int eY);
	public native boolean IsWordSelDispPos(int dX, int dY);
	public native boolean IsgmediaInfoOfpComment(int index);
	public native short GetgmediaInfoOfiHeight(int index);
	public native int GetgmediaInfoOfextOffset(int index);
	public native int GetEditRowPosFromEditPagePos();
	public native int GetHelpEditRowPosFromEditPagePos();
	public native int CalcRowJustify(byte[] szWord, int wIndex, int wPos, int xKoreanEnglish, int nWords, int nNodeInfoNums, int nFlags);
	public native int GetRowHeight(int nRowPos);
	public native int GetHelpRowHeight(int nRowPos);
	public native int GetHeightFromRowPos(int nRowPos);
	public native int GetHelpHeightFromRowPos(int nRowPos);
	public native int GetgEditIndex();
	public native int GetgEditTextSize();
	public native void SetDataPath(byte[] data, int len);
	public native boolean LibInit();
	public native void LibFinalize();
	public native void FontTypeProc(byte Type);
	public native void FontProc(byte Font);
	public native int GetgForeColor();
	public native void SetgForeColor(int nForeColor);
	public native int GetCharExtent(short ch);
	public native int GetgEditLayoutHeight();
	public native int GetgEditPageSize();
	public native void SetgEditPagePos(int nPos);
	public native void SetgEditIndex(int nIndex);
	public native byte[] SetgEditWordPosSize(int nSize);
	public native void SetgEditTextSize(int nSize);
	public native void SetgMediaInfoXP(int IndexOfMedia, int size);
	public native void SetgEditLayoutHeight(int EditHeight);
	public native char CharConvUnicodeToKukyu(byte[] szText);
	public native char CharConvKukyuToUnicode(byte[] szText);
	public native byte[] GetghEditText();
    public native int[] GetghEditRows();  
	public native int GetgEditPagePos();
	public native int GetgEditRowSize();

	public native void ChangeFindType(int nFindType);
	public native void ChangeFindDir(int nFindDir);
	public native void ChangeHelpType(int nHelpType);
	public native void ChangeWord(int nIndex);
	public native int GetgFindType();
	public native int GetgFindDir();
	public native int GetgcurZoom();
	public native void SetgcurZoom(int nZoom);
	public native void InputData(int listLeft, int listTop, int listRight, int listBottom, //List
			   					 int pageLeft, int pageTop, int pageRight, int pageBottom, //Page
			   					 int fullPageLeft, int fullPageTop, int fullPageRight, int fullPageBottom, //FullPage
			   					 int specListLeft, int specListTop, int specListRight, int specListBottom,
			   					 int specTreeLeft,  int specTreeTop, int specTreeRight, int specTreeBottom,
    							 int helpLeft, int helpTop, int helpRight, int helpBottom);
	
	public native void CreateEncyEngine(byte [] szPath);
	public native void SetFontMetricsInfo(int index, short[] Data, short height);
	public native void ChangeListTree(int nIndex);
	public native void GetListIndexFromTreeIndex(int nIndex);
	public native short GetghDispListTreeOfsubSize(int nIndex);
	public native short GetghDispListTreeOfsubStart(int nIndex);
	public native short GetghDispListTreeOfbOpen(int nIndex);
	public native short GetghDispListTreeOftreeIndex(int nIndex);
	public native short GetghDispListTreeOfwordIndex(int nIndex);
	public native short GetghDispListTreeOftreeID(int nIndex);
	public native byte[] GetghDispListTreeOfszWord(int nIndex);
	
    public native byte[] GetUndoRedoWord(int nIndex, int nRunIndex);

	public native boolean GetgFullPage();
	public native void SetgFullPage(boolean FullPage);
	public native int GethelpEditLayoutHeight();
	public native int GetgcurFontID();
	public native void SetgcurFontID(int nFont);
	public native int GetgcurFontSize();
	public native void SetgcurFontSize(int nFont);
	public native int PtInTopicOfInt(int x, int y);
	public native int GetgListMax();
	public native int GetgMainMax();
	public native int GetgSpecialMax();
	public native int GetgListCurPos();
	public native int GetgSpecialFindCurPos();
	public native int GetgListPagePos();
	public native int GetgListWords();
	public native int GetgSpecialFindPagePos();
	public native byte[] GetMainListWord(int nEditIndex, int lineCount, boolean bNext);
	public native byte[] GetDicInfohEditText();
	public native void SetghMainSearchIndex(int i);
	public native boolean IsghMainSearchIndex();
	public native void SetghListIndexINghMainAllIndex();
	public native void SetghListIndexINghSpecialAllIndex();
	public native void HelpInit();
	public native byte[] GethelphEditText();
	public native int GethelpEditRowSize();
	public native int GetHelpEditPageSize();
	public native int GethelpEditPagePos();
	public native void SethelpEditPagePos(int nPos);
	public native int[] GethelphEditRows();
	public native void SethelpEditRowSize(int nRowSize);

	public native int GetgListPageSize();
	public native int GetgSpecialFindWords();
	public native int GetgSpecialFindPageSize();
	public native void SetgSpecialFindPagePos(int nPos);
	public native int GetgfontInfoid();
	public native void SetgfontInfoid(int nId);
	public native int GetgfontInfosize();
	public native void SetgfontInfosize(int nSize);
	public native int GetgfontInfoitalic();
	public native void SetgfontInfoitalic(int nItalic);
	public native int GetgfontInfobold();
	public native void SetgfontInfobold(int bBold);
	public native int GetgfontInfodownRuby();
	public native void SetgfontInfodownRuby(int nDownRuby);
	public native int GetgfontInfoupRuby();
	public native void SetgfontInfoupRuby(int nUpRuby);
	public native int GetgfontInfowordTip();
	public native void SetgfontInfowordTip(int bToolTip);
	public native int GetgfontInfocolor();
	public native void SetgfontInfocolor(int nColor);
	public native int GetgfontInfotopic();
	public native void SetgfontInfotopic(int nTopic);
	public native void SetgListPagePos(int nPos);
	public native void SetgbSpecialTreeList(boolean bTree);
	public native boolean GetgbSpecialTreeList();
	public native void SetgListMax(int Listmax);
	public native void SetgSpecialFindWords(int num);
	public native void SetgListCurPos(int nPos);
	public native void SetgListWords(int nWords);
	public native void SetgListPageSize(int nPageSize);
	public native void SetgSpecialFindPageSize(int nPageSize);
	public native void SetgSpecialFindCurPos(int nPos);
	public native byte[] GetSpecialSortListWord(int nUndoRedo, int nCount);

	public native int GetgDicKind();

	public native int CalcRowJustifyOfjCommon(byte[] szText, int wIndex, int wPos, int xKoreanEnglish, int nWords, int nNodeInfoNums , int nFlags);
	public native int CalcRowJustifyOfjRemain(byte[] szText, int wIndex, int wPos, int xKoreanEnglish, int nWords, int nNodeInfoNums , int nFlags);
	public native boolean GetgbLostPos();
	public native void SetgbLostPos(boolean bLost);

	public native int CalcRowJustifyOfHelpOfjCommon(byte[] szText, int wIndex, int wPos, int xKoreanEnglish, int nWords, int nNodeInfoNums , int nFlags);
	public native int CalcRowJustifyOfHelpOfjRemain(byte[] szText, int wIndex, int wPos, int xKoreanEnglish, int nWords, int nNodeInfoNums , int nFlags);
	public native byte[] GetgmediaInfoOfpComment(int index);
	public native int GetgmediaInfoOfpCommentOfcodeSize(int index, int lineindex);
	public native int GetgmediaInfoOfpCommentOfcodePos(int index, int lineindex);
	public native byte[] GetgmediaInfoOfszData(int index);
	public native int GetgmediaInfoOfyp(int index);
	public native int GetgmediaInfoOfcommentSize(int index);
	public native short GetgmediaInfoOfcommentRows(int index);

	public native int GetgmediaInfoOfbitmapDataSize(int index);
	public native int GethelpmediaInfoOfbitmapDataSize(int index);
	
	public native short GetgmediaInfoOffHeight(int index);
	public native short GetgmediaInfoOffWidth(int index);
	public native boolean GetgmediaInfoOfbSelected(int index);
	public native short GetgmediaInfoOfhSep(int index);
	public native short GetgmediaInfoOfwSep(int index);
	
	public native short GetgmediaInfoOfcommentHeight(int index);
	public native byte[] GetgmediaInfoOfpBitmap(int index);
	public native byte[] GetgmediaInfoOfpFullBitmap(int index);		
	public native byte[] GetgmediaInfoOfszComment(int index);
	public native int GetgmediaInfoOfpCommentOfrowHeight(int index, int lineindex);
	public native int GetgmediaInfoOfpCommentOfrowWidth(int index, int lineindex);
	public native short GetgmediaInfoOfpCommentOffontHeight(int index, int lineindex);
	public native short GetgmediaInfoOfpCommentOffontAscent(int index, int lineindex);

	public native byte[] GethelpmediaInfoOfpBitmap(int index);

	public native int GetgmediaInfoOfxp(int index);

	public native int GetgsabdoSize();
	public native void SetgsabdoSize(int o);
	
	public native void SetgmediaSize(int o);
	public native int GetgmediaSize();
	
	public native int GethelpmediaInfoOfxp(int i);
	public native int GethelpmediaInfoOfyp(int i);
	public native int GethelpmediaSize();
	
	public native boolean IsghDispListTree();
	public native int GetgUndoRedoIndex();

	public native short GethelpmediaInfoOffHeight(int index);

	public native short GethelpmediaInfoOffWidth(int index);

	public native short GethelpmediaInfoOfhSep(int index);

	public native short GethelpmediaInfoOfwSep(int index);

	public native int GetgFindWords();

	public native int GetHelpPageRows(int i);

	public native int GetPageRows(int nRowPos);
	public native int GetRowStartPos(int nRowPos);
	public native int GetRowStartPosOfHelp(int nRowPos);
	public native int GetgMainSearchMax();
	public native short GetgmediaInfoOfbExtImage(int index);
	public native int GetgmediaInfoOfextSize(int index);
	public native int GetgmediaInfoOffullBitmapDataSize(int index);
	public native short GetgmediaInfoOfiWidth(int index);
	public native short GetgmediaInfoOfid(int index);
	public native short GetgmediaInfoOfindex(int index);
	public native short GetgmediaInfoOfmovieX(int index);
	public native short GetgmediaInfoOfmovieY(int index);
	public native byte[] GetgmediaInfoOfszIndex(int index);
	public native int Getgupruby();
	public native void Setgupruby(int nUpRuby);
	public native void ResizePageView();
	public native void SetgDicKind(int nDicKind);
	public native void SetgEditPageSize(int nSize);
	public native void SetgEditRowSize(int nRowSize);
	public native void SetgFindDir(int nFindDir);
	public native void SetgFindType(int nFindType);
	public native void SetgMainMax(int nMax);
	public native void SetgSpecialMax(int nMax);

	/**
	 * Waits in 100 ms steps on the calling thread until RecogThread has set stopExitFlag;
	 * interruptions are ignored.
	 */
	private void speechSleep() {
		while(stopExitFlag == false) {
 			 try {
    			 Thread.sleep(100);
     	     	 } catch (Exception e) {}
		}	
	}
}
