/*
 * Holds application-wide settings as static members: a shared SecTFManager reference, base layout
 * coordinates and sizes for each screen region, font identifiers, and numeric codes for view,
 * search, dictionary, button and movie states. The final constants are fixed at compile time,
 * while the non-final layout ints and screen fields can be reassigned at run time by any class in
 * the package. Derived fields are computed once during class initialisation from fields declared
 * above them, so changing a base value later leaves them as they were. Views such as HelpRootView
 * multiply the base sizes by fWRate and fHRate to fit the device screen.
 */
package com.MelbeTix;

import kcc.sjy.SecTFManager;

public class Global
{
    /// Dic Manager
    public static SecTFManager tfManager = null;
    
    static final byte DECODER = 0x55;
    static final int EDITVIEW_SEP_LR    = 20;
    static final int EDITVIEW_SEP_T        = 15;
    static final int EDITVIEW_SEP_B        = 0;
    static final int EDITBOX_FONT_SIZE     = 21;
    static int TAB_X    = 0;
    /**
     * TAB_Y and TAB_W feed FULLPAGEVIEW_Y, PAGEVIEW_Y and FULLPAGEVIEW_LEFT further down; those
     * are read once at class initialisation, so assigning a new TAB_Y afterwards does not move the
     * page views.
     */
    static int TAB_Y    = 132;
    static int TAB_W    = 46;
    static int TAB_H    = 150;
    static int TAB_SPACE    = 0;
    static int HISDEL_W    = 128;
    static int HISDEL_H    = 45;
    static int MICBTN_Y    = 68;
    static int MICBTN_R = 80;
    static int MICBTN_W    = 67;
    static int MICBTN_H    = 54;
    static int MENUBTN_W    = (127);
    static int MENUBTN_H    = (60);
    static int SEARCHMENU_W    = 134;
    static int SEARCHMENU_H    = 40;
    /**
     * Stored as the computed value 235; the subtraction happens once when the class loads.
     */
    static int SEARCHMENUBACK_H    = (241-6);
    public static final int    TOPVIEW_EDITVIEW_SPACE    = 14;
    public static final int    TOPVIEW_TEXTDELBTN_SPACE   = 18;
    public static final int    TOPVIEW_MIC_SPACE   = 12;
    static int LISTVIEW_LEFT    = 0;
    public static final int    LISTVIEW_DIFFSPACE    = 110;
    /**
     * Starts equal to the final LISTVIEW_DIFFSPACE, 110, as does HISTORYLISTVIEW_TOP below; being
     * non-final copies, they can later be changed independently of it.
     */
    static int LISTVIEW_TOP    = LISTVIEW_DIFFSPACE;
    static int LISTVIEW_RIGHT    = 265;
    static int LISTVIEW_BOTTOM    = 400;

    static int HISTORYLISTVIEW_LEFT    = 0;
    static int HISTORYLISTVIEW_TOP    = LISTVIEW_DIFFSPACE;
    static int HISTORYLISTVIEW_RIGHT    = 265;
    static int HISTORYLISTVIEW_BOTTOM    = 440;

    public static final int    PAGEVIEW_DIFFSPACE    = 130;
    public static final int    MAINVIEW_T    = 20;
    /**
     * Region given by its edges rather than by origin and size: with these values the page view is
     * 783 - 280 = 503 wide and 440 - 110 = 330 high.
     */
    static int PAGEVIEW_LEFT    = 280;
    static int PAGEVIEW_TOP        = 110;
    static int PAGEVIEW_RIGHT    = 783;
    static int PAGEVIEW_BOTTOM    = 440;

    public static final int    FULLPAGEVIEW_DIFFSPACE    = 115;
    public static final int    FULLPAGE_T    = 5;
    /**
     * With the initial values this is 0 + 2*0 + 46 - 8 = 38, fixed at class initialisation from
     * LISTVIEW_LEFT, TAB_SPACE and TAB_W.
     */
    static int FULLPAGEVIEW_LEFT    = LISTVIEW_LEFT+2*TAB_SPACE+TAB_W-8;
    /**
     * 115 - 21 gives 94.
     */
    static int FULLPAGEVIEW_TOP    = FULLPAGEVIEW_DIFFSPACE-21;
    static int FULLPAGEVIEW_RIGHT    = 700;
    static int FULLPAGEVIEW_BOTTOM    = 440;

    static int SPECLISTVIEW_LEFT    = 0;
    static int SPECLISTVIEW_TOP    = 0;
    static int SPECLISTVIEW_RIGHT    = 282;
    static int SPECLISTVIEW_BOTTOM    = 155;

    public static final int    SPECTREEVIEW_DIFFSPACE    = 120;
    static int SPECTREEVIEW_LEFT    = 0;
    static int SPECTREEVIEW_TOP    = 159;
    static int SPECTREEVIEW_RIGHT    = 282;
    static int SPECTREEVIEW_BOTTOM    = 358;

    public static final int    HELPVIEW_DIFFSPACE    = 20;
    public static final int    HELPVIEW_T    = 20;
    static int HELPVIEW_LEFT    = 280;
    static int HELPVIEW_TOP        = 65;
    static int HELPVIEW_RIGHT    = 780;
    static int HELPVIEW_BOTTOM    = 383;

    static final int    LISTROWCELL_H    = 32;
    static final int    LISTROW_TREE_X    = 10;
    static final int    LISTROWCELL_X    = 2;

///////////////////////////////////// Font Global Definition ////////////////////////////////////

    static final int    KLD_FONT_GIRISYA_N            = 23;
    /**
     * Together the KLD_FONT_ constants in this class use every integer from 0 to 48 exactly once,
     * so each names a distinct font slot and a new one needs an unused value such as 49.
     */
    static final int    KLD_FONT_GIRISYA_NI            = 24;
    static final int    KLD_FONT_GIRISYA_S            = 25;
    static final int    KLD_FONT_GIRISYA_SI            = 26;

    static final int    KLD_FONT_RUSSIAN_N            = 27;
    static final int    KLD_FONT_RUSSIAN_NI    = 28;
    static final int    KLD_FONT_RUSSIAN_S    = 29;
    static final int    KLD_FONT_RUSSIAN_SI    = 30;

    static final int    KLD_FONT_SYM_N        = 31;
    static final int    KLD_FONT_SYM_S        = 32;

    static final int    KLD_FONT_S            = 33;
    static final int    KLD_FONT_NUM_CHONGBONG        = 34;
    static final int    KLD_FONT_KOREACH            = 35;
    static final int    KLD_FONT_KOREACHAMO            = 36;



    static final int FONT_TEXT        = 1;    // 내용

    /**
     * DIC_SPECIAL and DIC_MAIN are 0 and 1, so DIC_MAX, 2, equals their count and can size an
     * array indexed by them.
     */
    static final short DIC_SPECIAL        = (0);
    static final short DIC_MAIN        = (1);
    static final int DIC_MAX            = (2);

    /**
     * Button states start at 1, while the movie states below start at 0 with MOVIE_STATE_NULL; the
     * two sets overlap numerically, so a value only has meaning together with the set it came
     * from.
     */
    static final short MBUTTON_STATE_FRONT    = (1);
    static final short MBUTTON_STATE_LOOP    = (2);
    static final short MBUTTON_STATE_PLAY    = (3);
    static final short MBUTTON_STATE_STOP    = (4);
    static final short MBUTTON_STATE_LAST    = (5);

    static final short MOVIE_STATE_NULL    = (0);
    static final short MOVIE_STATE_LOOP    = (1);
    static final short MOVIE_STATE_PLAY    = (2);
    static final short MOVIE_STATE_PAUSE    = (3);
    static final short MOVIE_STATE_STOP    = (4);

    /**
     * The media codes are not in the order of their names: MEDIA_PHOTO_P is 4, MEDIA_PHOTO_K is 5
     * and MEDIA_PHOTO_T is 11, and the values 1 to 11 are each used once.
     */
    static final int MEDIA_MATH_A = 1;    //단위 및 응용
    static final int MEDIA_MATH_K = 2;    //계산식과 법칙
    static final int MEDIA_MATH_S = 3;    //간편법 및 년대표
    static final int MEDIA_PHOTO_K = 5;    //김일성원수님
    static final int MEDIA_PHOTO_P = 4;    //당원수첩
    static final int MEDIA_PHOTO_S = 6;    //의복치레
    static final int MEDIA_PHOTO_T = 11;    //흐름카드
    static final int MEDIA_MAP = 7;    //지도
    static final int MEDIA_SCORE = 8;    //악보
    static final int MEDIA_SPECIAL = 9;    //특수사전
    static final int MEDIA_VIDEO = 10;    //동영상

    static final int SPECIAL_FRAME = 14; //뒤바닥크기

//////////////////////// Main GUI //////////////////////////////////////////////
    static final int TITLE_SEP = 40;
    static final int NODE_SEP = 17;
    static final int NODE_W = 12;
    static final int THUMB_COMMENT_T = 6;
    static final int THUMB_COMMENT_B = 12;
    static final int THUMB_TOP = 4;
    static final int THUMB_HSEP = 20;
    static final int THUMB_VSEP = 10;
    static final int SABDOHUMB_W = 150;
    static final int SABDOHUMB_H = 120;
    static final int SABDO_HSEP = 185;
    static final int SABDO_HSEP1 = 30;
    static final int SABDO_HSEP2 = 35;
    static final int SABDO_WSEP = 3;
    static final int SABDO_MIN = 5;
    static final int DEFAULT_FONT_SIZE = 22;
    static final int DEFAULT_LIST_FONT_SIZE = 18;

    /**
     * In base units the stacked regions meet edge to edge: the top view is 60 high, the middle
     * view starts at 60 and is 54 high, and the main background starts at 60 + 54 = 114 and, at
     * 606 high, ends at 720.
     */
    static int TOPVIEW_W    = 1024;
    static int TOPVIEW_H    = 60;

    static int MIDDLEVIEW_X    = 0;
    static int MIDDLEVIEW_Y    = 60;
    static int MIDDLEVIEW_W    = 1024;
    static int MIDDLEVIEW_H    = 54;

    static int LISTVIEW_X    = 65;
    static int LISTVIEW_Y    = 168;
    static int LISTVIEW_W    = 270;
    static int LISTVIEW_H    = 526;

    static int HISTORYVIEW_X    = 65;
    static int HISTORYVIEW_Y    = 168;
    static int HISTORYVIEW_W    = 270;
    static int HISTORYVIEW_H    = 545;

    static int SPECLISTVIEW_X    = 0;
    static int SPECLISTVIEW_Y    = 0;
    static int SPECLISTVIEW_W    = 270;
    static int SPECLISTVIEW_H    = 260;

    static int SPECTREEVIEW_X    = 0;
    static int SPECTREEVIEW_Y    = 260;
    static int SPECTREEVIEW_W    = 270;
    static int SPECTREEVIEW_H    = 260;

    static int FULLPAGEVIEW_X    = 46;
    /**
     * Computed once from TAB_Y: 132 + 25 = 157; PAGEVIEW_Y below is 132 + 33 = 165.
     */
    static int FULLPAGEVIEW_Y = TAB_Y + 25;
    static int FULLPAGEVIEW_W    = 954;
    static int FULLPAGEVIEW_H    = 562;

    static int PAGEVIEW_X    = 370;
    static int PAGEVIEW_Y = TAB_Y + 33;
    static int PAGEVIEW_W = 630;
    static int PAGEVIEW_H    = 548;

    static int MAINBACK_X = 0;
    static int MAINBACK_Y = 114;
    static int MAINBACK_W = 1024;
    static int MAINBACK_H = 606;

    /**
     * HelpRootView scales this background by fWRate and fHRate and adds 50 pixels to its height.
     */
    static int HELPBACK_X = 0;
    static int HELPBACK_Y = 200;
    static int HELPBACK_W = 1024;
    static int HELPBACK_H = 606;

    static int HELPVIEW_X    = 360;
    static int HELPVIEW_Y    = 30;
    static int HELPVIEW_W    = 640;
    static int HELPVIEW_H    = 597;


    /**
     * HelpRootView draws the help buttons at HELPBTN_X without scaling and uses HELPBTN_SPACE as
     * the vertical gap between them around the middle of the screen, while HELPBTN_W and HELPBTN_H
     * are scaled by fWRate and fHRate.
     */
    static int HELPBTN_X    = 25;
    static int HELPBTN_SPACE    = 40;
    static int HELPBTN_W    = 340;
    static int HELPBTN_H    = 68;
    static int HELPBTN_Y    = 150;

    static int SEARCHBTN_X    = 410;
    static int SEARCHBTN_Y    = 71;
    static int SEARCHBTN_W    = 136;
    static int SEARCHBTN_H    = 38;

    static int TEXTDELBTN_X    = 436;
    static int TEXTDELBTN_Y    = 78;
    static int TEXTDELBTN_W    = 39;
    static int TEXTDELBTN_H    = 31;

    /**
     * These sound control codes, 31 to 34, share numbers with KLD_FONT_SYM_N through
     * KLD_FONT_NUM_CHONGBONG, so they are a separate set and cannot be told apart from font ids by
     * value.
     */
    static final int SOUND_BUTTON_PLAY = 31;
    static final int SOUND_BUTTON_STOP = 32;
    static final int SOUND_BACK_W = 54;
    static final int SOUND_BACK_H = 36;
    static final int SOUND_BACK_X = 0;
    static final int SOUND_BACK_Y = 55;

    static final int SOUND_PLAY_W = 40;
    static final int SOUND_PLAY_H = 29;
    static final int SOUND_PLAY_X = 1;
    static final int SOUND_PLAY_Y = 1;
    static final int SOUND_STOP_W = 40;
    static final int SOUND_STOP_H = 29;
    static final int SOUND_STOP_X = 27;
    /**
     * Shares SOUND_PLAY_Y, so the stop button stays level with the play button.
     */
    static final int SOUND_STOP_Y = SOUND_PLAY_Y;
    static final int SOUND_SLIDER = 33;
    static final int SOUND_SLIDER_W = 118;
    static final int SOUND_SLIDER_H = 19;
    static final int SOUND_SLIDER_X = 43;
    static final int SOUND_SLIDER_Y = 1;
    static final int SOUND_BALL = 34;
    static final int SOUND_BALL_W = 15;
    static final int SOUND_BALL_H = 19;


    static int EDITBOXLYT_W = 430;
    static int EDITBOXLYT_H = 38;
    static int EDITBOXLYT_X = 46;
    static int EDITBOXLYT_Y = 74;

    static int EDITBOX_W = 380;
    static int EDITBOX_H = 30;
    static int EDITBOX_X = 5;
    static int EDITBOX_Y = 5;

    static final int SEARCHEDIT_LEFT    = 5;
    static final int SEARCHEDIT_TOP    = 10;
    static final int SEARCHEDIT_RIGHT    = 294;
    static final int SEARCHEDIT_BOTTOM    = 50;

    static final int SPINNER_LEFT    = 298;
    static final int SPINNER_TOP    = 10;
    static final int SPINNER_RIGHT    = 438;
    static final int SPINNER_BOTTOM    = 45;

    static final int PREVBUTTON_LEFT    = 215;
    static final int PREVBUTTON_TOP    = 6;
    static final int PREVBUTTON_RIGHT    = 255;
    static final int PREVBUTTON_BOTTOM    = 46;

    static final int NEXTBUTTON_LEFT    = 255;
    static final int NEXTBUTTON_TOP    = 6;
    static final int NEXTBUTTON_RIGHT    = 295;
    static final int NEXTBUTTON_BOTTOM    = 46;

    static final int SEARCH_BUTTON_W    = 110;
    static final int SEARCH_BUTTON_H    = 36;
    static final int SEARCH_BUTTON_X    = 458;
    static final int SEARCH_BUTTON_Y    = 55;

    static final int BANNER_BUTTON_X    = 99;
    static final int BANNER_BUTTON_Y    = 47;
    static final int BANNER_RIGHT_MARGIN    = 20;

    static final int MIC_BUTTON_W    = 50;
    static final int MIC_BUTTON_H    = 40;

    static final int PLAY_PREVIEW_X = 0;
    static final int PLAY_PREVIEW_Y = 0;
    static final int PLAY_PREVIEW_W = 50;
    static final int PLAY_PREVIEW_H = 50;

    static final int MOVIE_X = 7;
    static final int MOVIE_Y = 7;
    static final int MOVIE_SPECIAL= 240;

    static final int MOVIE_BACK1_W= 264;
    static final int MOVIE_BACK1_H= 252;
    static final int MOVIE1_W= 250;
    static final int MOVIE1_H= 190;
    /**
     * The frame adds 14 to the width and 62 to the height: 250 + 14 = 264 and 190 + 62 = 252, the
     * same as MOVIE_BACK1_W and MOVIE_BACK1_H.
     */
    static final int MOVIE1_FW= MOVIE1_W + 14;
    static final int MOVIE1_FH= MOVIE1_H + 62;

    static final int MOVIE_BACK2_W= 199;
    static final int MOVIE_BACK2_H= 145;
    static final int MOVIE2_W= 185;
    static final int MOVIE2_H= 132;
    /**
     * The same margins give 185 + 14 = 199, equal to MOVIE_BACK2_W, and 132 + 62 = 194.
     */
    static final int MOVIE2_FW= MOVIE2_W + 14;
    static final int MOVIE2_FH= MOVIE2_H + 62;

    static final int MOVIE_BALL_W= 9;
    static final int MOVIE_BALL_H= 9;

    /**
     * 250 - 6 = 244; MOVIE2_SLIDER_W below works out the same way to 185 - 6 = 179.
     */
    static final int MOVIE1_SLIDER_W= MOVIE1_W - 6;
    static final int MOVIE1_SLIDER_H= 9;
    static final int MOVIE1_SLIDER_X= 10;
    static final int MOVIE1_SLIDER_Y= 205;

    static final int MOVIE2_SLIDER_W= MOVIE2_W - 6;
    static final int MOVIE2_SLIDER_H= 9;
    static final int MOVIE2_SLIDER_X= 10;
    static final int MOVIE2_SLIDER_Y= 147;

    static final int SFRM_L_H = 262;
    static final int SFRM_R_H = 262;
    static final int SFRM_B_W = 198;
    static final int SFRM_W = 198;
    static final int SFRM_WH = 14;

    static final int KLD_FONT_DEFAULT            = 0;

    /**
     * The style values are distinct powers of two, so they combine with bitwise OR and are tested
     * with AND; underline plus italic is 1 | 8 = 9.
     */
    static final int FONTSTYLE_UNDERLINE        = 1;        // Font UnderLine '가'.
    static final int FONTSTYLE_UPCHAR        = 2;        // Font up char    '가'    위첨자.
    static final int FONTSTYLE_DNCHAR        = 4;        // Font down char    '가'    아래첨자.
    static final int FONTSTYLE_ITALIC        = 8;        // Font Italic '가'.

    public static int HSCROLL_WIDTH = 2000;
    static final int KLD_FONT_KEYWORD_TEXT    = 45;
    static final int KLD_FONT_SUBKEY_TEXT    = 46;
    static final int KLD_FONT_COMMENT_TEXT    = 47;
    static final int KLD_FONT_CHINESE_TEXT    = 48;

    //// for Search state ////////
    public static final int SEARCH = 0;
    /**
     * These mode values skip 3, so SEARCH, HISTORY, HELP, SPEECH, SPECIAL and MAIN are 0, 1, 2, 4,
     * 5 and 6.
     */
    public static final int HISTORY = 1;
    public static final int HELP = 2;
    public static final int SPEECH = 4;
    public static final int SPECIAL = 5;
    public static final int MAIN = 6;

    public static final int SEARCH_STATE= 0;
    /**
     * Built from SEARCH: HISTORY_STATE is 1 and HELP_STATE 2, and below FULLPAGE_STATE is 3 and
     * HALFPAGE_STATE 4, declared out of numeric order.
     */
    public static final int HISTORY_STATE= SEARCH + 1;
    public static final int HELP_STATE= SEARCH + 2;
    public static final int HALFPAGE_STATE= SEARCH + 4;
    public static final int FULLPAGE_STATE= SEARCH + 3;

    ////////// for Search Method ////////////
    public static final int SEARCH_METHOD= HELP_STATE + 1;

    /**
     * SEARCH_METHOD just above is HELP_STATE + 1 = 3. Each value in this chain is one more than
     * the last, running from SEARCH_MENU 0 to SEARCH_TEXT 5, so inserting one in the middle shifts
     * every later value.
     */
    public static final int SEARCH_MENU= 0;
    public static final int SEARCH_FRONT= SEARCH_MENU + 1;
    public static final int SEARCH_BACK= SEARCH_FRONT + 1;
    public static final int SEARCH_MIDST= SEARCH_BACK + 1;
    public static final int SEARCH_EQUAL= SEARCH_MIDST + 1;
    public static final int SEARCH_TEXT= SEARCH_EQUAL + 1;

    ////////// for Dic state ////////////
    public static final int DIC_MANUAL = 0;
    /**
     * HelpRootView uses these two codes both as its view state and as CheckTouchPos results, with
     * -1 meaning no change.
     */
    public static final int DIC_INFO = DIC_MANUAL+1;

    // 활성탐색 방식.
    static final int FIND_FRONT        = 0;
    /**
     * The find modes run 0 to 3, one less than the matching SEARCH_ values, e.g. FIND_MIDST 2
     * against SEARCH_MIDST 3, so converting between the two sets needs that offset.
     */
    static final int FIND_BACK        = 1;
    static final int FIND_MIDST        = 2;
    static final int FIND_EQUAL    = 3;

    // 활성편집 방식.
    static final int FIND_WORD        = 0;    //단어탐색
    /**
     * FIND_WORD and FIND_TEXT reuse 0 and 1 from the find modes above, so the two groups cannot be
     * told apart by value alone.
     */
    static final int FIND_TEXT        = 1;    //내용탐색

    static final int KLD_FONT_TIMES_N            = 15;
    static final int KLD_FONT_TIMES_NB            = 16;
    static final int KLD_FONT_TIMES_NI            = 17;
    static final int KLD_FONT_TIMES_NBI            = 18;
    static final int KLD_FONT_TIMES_S            = 19;
    static final int KLD_FONT_TIMES_SB            = 20;
    static final int KLD_FONT_TIMES_SI            = 21;
    static final int KLD_FONT_TIMES_SBI            = 22;
    static final int KLD_FONT_UNIVERS            = 37;
    static final int KLD_FONT_VERDANA            = 38;
    static final int KLD_FONT_ARIAL            = 39;
    static final int KLD_FONT_BOOKMAN            = 44;

    //// Font Symbol ////////
    static final int KLD_FONT_TITLE            = 1;
    static final int KLD_FONT_TITLE_SUB0    = 2;
    static final int KLD_FONT_TITLE_SUB1    = 3;
    static final int KLD_FONT_TITLE_SUB2    = 4;
    static final int KLD_FONT_TITLE_SUB3    = 5;
    static final int KLD_FONT_TITLE_SUB4    = 6;
    static final int KLD_FONT_TITLE_SUB5    = 7;
    static final int KLD_FONT_MYONGZO        = 8;
    static final int KLD_FONT_CHONGBONG_M    = 9;
    static final int KLD_FONT_CHONGBONG_S    = 10;
    static final int KLD_FONT_CHONGBONG_SI    = 11;
    static final int KLD_FONT_SYMBOL_N        = 40;
    static final int KLD_FONT_SYMBOL_NI        = 41;
    static final int KLD_FONT_SYMBOL_S        = 42;
    static final int KLD_FONT_SYMBOL_SI        = 43;
    static final int KLD_FONT_DEFAULT_B    = 12;
    static final int KLD_FONT_DEFAULT_I    = 13;
    static final int KLD_FONT_DEFAULT_BI    = 14;

    /**
     * Width and height scale factors that start at 0; HelpRootView multiplies base sizes by them,
     * so until they hold real ratios every scaled size computes to 0. With fWRate 1.25, a base
     * width of 340 becomes (int)425.0 = 425.
     */
    public static float fWRate = 0;
    public static float fHRate = 0;

    /**
     * Start at 0; HelpRootView centres its buttons on ScreenHeight, so it must be set before the
     * first draw or the upper button lands at a negative y.
     */
    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;
}
