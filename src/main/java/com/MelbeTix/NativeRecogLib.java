/*
 * Declares the Java entry points of a JNI library. The static initializer loads kerecogjni when
 * the class is first initialised, and every method here is a static native implemented in it. The
 * class also keeps public static flags and a directory string that any caller may read or change.
 * Its int codes fall into two groups, with IPHONEWORD_ and SPEECH_ prefixes.
 */
package com.MelbeTix;

public class NativeRecogLib {
	
	public static final int IPHONEWORD_ALLDELETE = 0;
	public static final int IPHONEWORD_ADD		 = 1;
	public static final int IPHONEWORD_SAVE		 = 2;
	public static final int	SPEECH_EMPTY		 = 0;
	public static final int	SPEECH_START		 = 1;
	public static final int	SPEECH_DONE		 	 = 2;	
	public static final int	SPEECH_END		 	 = 3;	
	public static final int	SPEECH_NULL		 	 = 4;
	public static final int	SPEECH_ERROR		 = 5;
	
	public static boolean gbDBLoaded = false;
	public static boolean gbEngineBusy = false;
	
	public static String sdcardDir = new String();
	
	public static boolean bDialog = false;
	public static boolean bDeviceWrite = false;
	
	static {
		// If the library can't be found, UnsatisfiedLinkError is thrown and the class fails to
		// initialise, so no native method can run.
		System.loadLibrary( "kerecogjni" );
	}
	
	/**
	 * The parameter shadows the static sdcardDir field, so only the value passed in reaches native
	 * code.
	 */
	public native static int LoadDB( final String sdcardDir );
	public native static int FreeDB( );
	public native static String GetKoreaResult( final String keyin );
	public native static String GetVocabDB();
	
	public native static int DialDeviceWrite( final short[] inBuf, final int inCnt );
	public native static int DialDeviceProc( );
	public native static int DialOnlineProc( final short[] inBuf, final int inCnt );
	
	public native static int DialOnlineInit( );
	public native static int DialOnlineFree( );
	public native static String DialOnlineEnd( );
	
	public native static int DialContactsAdd( final String Name, final String Number, final int bMan, final int relationID);
	public native static int DialDictAdd( final String Word );
	public native static int DialDictSave( );
	public native static int DialDictDelete( final String Word );
	public native static int DialAllDelete( );
	public native static int DialAllAdd( final String Word );
	public native static int DialGenderMode( );
	public native static String DialStrRecog( final String inpinyin );
	public native static int DialWavRecog( final String inWaveFile, final String inPinyin );
	
	public native static int DialIsKoreanCode( final String keycode );
	public native static String DialStringPtob( final String keycode );
}
