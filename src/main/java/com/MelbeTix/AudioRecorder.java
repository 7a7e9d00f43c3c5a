/*
 * Records 16-bit PCM from the microphone on its own thread and reports back to a Handler. The
 * constructor fixes 22050 Hz mono, builds a path under external storage and creates its folder.
 * run calls recordProcess and turns any exception into a MY_MESSAGE that carries the exception
 * text. The caller must call setRecording(true) before the thread starts, because the read loop
 * runs only while that flag is set and ends when another thread clears it.
 */
package com.MelbeTix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/*실시간으로 음성자료를 입력하는 클라스*/
public class AudioRecorder implements Runnable
{
	/**
	 * Handler message codes: progress carries a 0 to 100 Integer, record stop carries 0, and
	 * message carries error text.
	 */
	private static final int MY_MESSAGE = 4;
	private static final int MY_PROGRESS = 1;
	private static final int MY_RECORDSTOP = 2;

	private final String path;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; /*음성파일형식*/
	private int frequency; /*음성자료의 주파수*/
	private int channelConfiguration; /*채널*/
	private volatile boolean isRecording = false; /*음성자료를 입력하고있는가 알려주는 변수*/
	Handler handle;
	short[] tempBuffer;

	public AudioRecorder(Handler h, String f) throws IOException
	{
		setFrequency(22050);
		setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);		
		handle = h;
		path = sanitizePath(f);

		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED))	{
			throw new IOException("SD Card is not mounted.  It is " + state+ ".");
		}
		File directory = new File(path).getParentFile();
		if (!directory.exists() && !directory.mkdirs())	{
			throw new IOException("Path to file could not be created.");
		}
	}

	private String sanitizePath(String path)
	{
		if (!path.startsWith("/"))		{
			path = "/" + path;
		}
		// The check covers the whole path, so "a.b/voice" gets no extension while "rec/voice"
		// becomes "/rec/voice.pcm" under the storage root.
		if (!path.contains(".")) {
			path += ".pcm";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()+ path;
	}

	public int getAudioEncoding()
	{
		return audioEncoding;
	}

	public int getChannelConfiguration()
	{
		return channelConfiguration;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public boolean isRecording()
	{
		return isRecording;
	}

	/*입력된 자료의 량으로부터 진행바의 위치를 계산하는 함수*/
	public void getprogpos(int in_nDataLength)
	{
		int i;
		int n = 512;
		int nMean = 0;
		int nMaxVoice = 15000;
		int nPos = 0;
		// At most the first 512 samples are averaged, and a negative read result skips the loop
		// and gives position 0.
		if (in_nDataLength < n) n = in_nDataLength;

		for (i = 0; i < n; i++) {
			nMean = nMean + Math.abs(tempBuffer[i] - 0);
		}
		if (n != 0) {
			nMean = nMean / n;
		}

		// The mean absolute amplitude is scaled so that 15000 counts as full: a mean of 7500 gives
		// 50, and 30000 gives 200, which is capped to 100.
		nPos = nMean * 100 / nMaxVoice;
		if(nPos >= 100) nPos = 100;	
		Message msg = handle.obtainMessage(MY_PROGRESS, Integer.valueOf(nPos));
		handle.sendMessage(msg);
	}

	@Override
	public void run()
	{
		try
		{
			recordProcess(); //음성자료기록 진행
		}
		catch (Exception e)
		{
			Message msg = handle.obtainMessage(MY_MESSAGE,e.getMessage());
			handle.sendMessage(msg);
		}
	}

	/*음성자료기록 함수*/
	public void recordProcess() throws IOException, InterruptedException
	{
		int bsize = 0;
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		int buffersize = AudioRecord.getMinBufferSize(getFrequency(),
				getChannelConfiguration(), getAudioEncoding());

		AudioRecord audiorecord = new AudioRecord( //록음정보정의
				MediaRecorder.AudioSource.MIC, getFrequency(),
				getChannelConfiguration(), getAudioEncoding(), buffersize);

		File f = new File(path);
		if (f.exists())	{
			f.delete();
		}

		f.createNewFile();
		// getMinBufferSize counts bytes and each 16-bit sample takes two, so 2048 bytes become
		// 1024 shorts.
		buffersize = buffersize / 2;
		tempBuffer = new short[buffersize];

		Log.e("MelbeTix","recordProcess--start");
		audiorecord.startRecording(); //록음 시작
		while (isRecording)
		{
			bsize = audiorecord.read(tempBuffer, 0, buffersize);

			if(NativeRecogLib.bDialog == false) {  
				getprogpos(bsize);	/*진행바의 위치 계산*/	

				// The flag is true only for the duration of the write call, and samples read while
				// bDialog is true are dropped.
				NativeRecogLib.bDeviceWrite = true;			
				NativeRecogLib.DialDeviceWrite(tempBuffer, bsize);
				NativeRecogLib.bDeviceWrite = false;
			}
		}
 
		audiorecord.stop();	/*자료입력 멈춤*/
		audiorecord.release(); 
		setRecording(false);
	 	
		Message msg = handle.obtainMessage(MY_RECORDSTOP,Integer.valueOf( 0));
		handle.sendMessage(msg);
		
		Log.e("MelbeTix","recordProcess--end");
	}

	public void setChannelConfiguration(int channelConfiguration)
	{
		this.channelConfiguration = channelConfiguration;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

	public void setRecording(boolean isRecording)
	{
		this.isRecording = isRecording;
	}
}
