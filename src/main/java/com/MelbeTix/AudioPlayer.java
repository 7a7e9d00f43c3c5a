/*
 * Plays one audio file through a single MediaPlayer and mirrors the player's state in a short
 * field. open hands the file descriptor to the player and prepares it; play, pause and stop drive
 * the player and update the field; completion falls back to stop. Only the completion listener is
 * registered, and the other callbacks have empty bodies. stop resets the player, so open must run
 * again before play.
 */
package com.MelbeTix;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioPlayer implements SurfaceHolder.Callback, 
MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener{

	private MediaPlayer mMediaPlayer;
	/**
	 * Values set in this class: MOVIE_STATE_STOP after prepare or stop, MOVIE_STATE_PLAY after
	 * start, MOVIE_STATE_PAUSE after pause.
	 * setPlayState stores any value.
	 */
	short m_MovieState;
	private RandomAccessFile DfrFile;
	public AudioPlayer()
	{
		mMediaPlayer = new MediaPlayer();	
		mMediaPlayer.setOnCompletionListener(this);
	}
	/**
	 * Only an empty path returns false. The state becomes MOVIE_STATE_STOP only if prepare()
	 * finishes without throwing.
	 */
	boolean open(String strPath) 
	{
		if ("".equals(strPath)) {
			return false;
		}
		try {
			DfrFile = new RandomAccessFile(strPath, "r");
		} catch (IOException eFileNotFound) {
			eFileNotFound.printStackTrace();
		}

		try {
			mMediaPlayer.setDataSource(DfrFile.getFD());
			// prepare() runs synchronously, so the player is ready to start once open returns and
			// onPrepared is not needed.
			mMediaPlayer.prepare();
			m_MovieState = Global.MOVIE_STATE_STOP;
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		// The player keeps its own descriptor, so the file is closed here.
		try {
			DfrFile.close();
		} catch (Exception e2) {
		}
		
		return true;
	}
	
	void play()
	{
		try {
	            mMediaPlayer.start();
				m_MovieState = Global.MOVIE_STATE_PLAY;
	        } catch (Exception e) {
	            Log.e("ENCY", "error: " + e.getMessage(), e);
	        }
	}
	
	void stop()
	{
		try {            
			mMediaPlayer.stop();
			mMediaPlayer.seekTo(0);
			// reset takes the player back to its idle state and drops the data source that open
			// set.
			mMediaPlayer.reset();
			m_MovieState = Global.MOVIE_STATE_STOP;
	    } catch (Exception e) {
		            
	    }
	}
	
	void pause()
	{
		try {            
			mMediaPlayer.pause();
			m_MovieState = Global.MOVIE_STATE_PAUSE;
	    } catch (Exception e) {
		            
	    }
	}
	
	/**
	 * Asks the player directly, unlike getPlayState, which returns the stored field and is left
	 * unchanged when a call above throws.
	 */
	public boolean isPlay() {
		return mMediaPlayer.isPlaying();		 
	}
	 
	public short getPlayState() {
		return m_MovieState;		 
	}
	 
	public void setPlayState(short state) {
		m_MovieState = state;		 
	}
	   
    /**
     * Releases the native player and nulls the field, so any later call that uses mMediaPlayer
     * outside a try block, such as isPlay, throws NullPointerException.
     */
    protected void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
	 
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Going through stop resets the player, so playing again after the end also needs a new
		// open.
		stop();
		mMediaPlayer.seekTo(0);
		m_MovieState = Global.MOVIE_STATE_STOP;		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
