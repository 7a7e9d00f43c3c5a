/*
 * Runs speech search from end to end against Microphone, a source placed in Robolectric's
 * AudioRecord shadow, which feeds silence until speaking is set and then feeds a PCM file's
 * samples at real-time pace. A test launches with launchWith, taps the mic, waits for the wait
 * dialog to close and then sets speaking. runFor then advances real time and the main looper
 * together until the search box or a dialog shows the result. runFor also records the loudest
 * meter value it sees, and the @After hook stops any recording still running.
 */
package com.MelbeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Speech search through the microphone, the recorder and the recognizer stand-in. */
public class SpeechTest extends AppRunner {

	/**
	 * The device's microphone at the pace of 22050 Hz: silence, and the samples given once the
	 * user speaks.
	 */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Played in order once speaking is set and never replayed.
		 */
		final short[] speech;
		/**
		 * Set by the test thread; volatile, so a read on another thread sees the change.
		 */
		volatile boolean speaking;
		/**
		 * Index of the next sample to hand out; past the end, only zeros follow.
		 */
		int pos;

		Microphone(short[] speech) {
			this.speech = speech;
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// Fills size samples with speech while speaking is set and samples remain, and with 0
			// otherwise.
			for (int i = 0; i < size; i++) data[offset + i] = speaking && pos < speech.length ? speech[pos++] : 0;
			try {
				// Sleeps as long as the samples would last at 22050 Hz (2205 samples block for 100
				// ms), so reads keep real-time pace.
				Thread.sleep(size * 1000L / 22050);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see the interruption.
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	Microphone mic;
	VUMeter meter;
	/**
	 * Highest nProgVal seen by runFor, used to show that the meter moved.
	 */
	int loudest;

	static short[] recording(String name) throws Exception {
		// The file is raw 16-bit little-endian PCM; asShortBuffer keeps that byte order, and an
		// odd last byte is dropped by the division.
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get("src/test/resources/speech", name))).order(ByteOrder.LITTLE_ENDIAN);
		short[] s = new short[b.remaining() / 2];
		b.asShortBuffer().get(s);
		return s;
	}

	void tap(int id) {
		main.findViewById(id).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
	}

	/** Runs the app's threads and its main looper for up to ms, until done says so. */
	void runFor(long ms, java.util.function.BooleanSupplier done) throws Exception {
		// Steps 20 ms at a time: the real sleep lets the app's threads run, and idleFor moves the
		// looper clock by the same amount. done is checked before each step, so 8000 ms means at
		// most 400 steps.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			loudest = Math.max(loudest, meter.nProgVal);
		}
	}

	/** Taps the mic; once the wait dialog has closed, the user speaks. */
	Dialog speakAfterTheWait() throws Exception {
		tap(R.id.mic_open);
		// Right after the tap, the wait dialog is the latest dialog and the meter is already
		// visible.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals(View.VISIBLE, meter.getVisibility());
		// Speech starts only after the dialog closes, or after 3 s at most, so the recording
		// begins with silence.
		runFor(3000, () -> !wait.isShowing());
		mic.speaking = true;
		return wait;
	}

	MainActivity launchWith(short[] speech) {
		// The source is set before launch so that the activity's recorder reads from this
		// microphone.
		ShadowAudioRecord.setSource(mic = new Microphone(speech));
		launch();
		meter = main.findViewById(R.id.uvMeter);
		return main;
	}

	@After
	public void stopRecording() {
		// main is still null if a test failed before launching.
		if (main != null) main.stopRecording();
	}

	// A spoken word: the wait dialog shows, the meter moves, the end of speech stops the
	// recording, and the word is put in the search box and searched.
	@Test
	public void spokenWordIsSearched() throws Exception {
		launchWith(recording("haneul.pcm"));
		assertFalse(speakAfterTheWait().isShowing());
		// Waits for the search box to fill rather than for a fixed time.
		runFor(8000, () -> MainActivity.mSearchText.getText().length() > 0);

		assertEquals("하늘", MainActivity.mSearchText.getText().toString());
		assertTrue(loudest > 0);
		// The end of speech has cleared bRecord, and the meter is hidden again.
		assertFalse(main.bRecord);
		assertEquals(View.INVISIBLE, meter.getVisibility());
		assertEquals(1, main.GetgListWords());
		assertEquals("하늘", word(main.GetUndoRedoWord(1, main.GetgEditIndex())));
	}

	// Words that sound alike open a choice list; the word picked is searched.
	@Test
	public void nearWordsOpenAChoice() throws Exception {
		// A second file with the same samples as 하늘.pcm, named 하늘소, makes two words fit the spoken
		// sound, which leads to the choice list.
		Files.copy(Paths.get(CARD.getPath(), "MelbeTix/SR/하늘.pcm"), Paths.get(CARD.getPath(), "MelbeTix/SR/하늘소.pcm"));
		launchWith(recording("haneul.pcm"));
		speakAfterTheWait();
		// Waits until the progress dialog has given way to the next dialog.
		runFor(8000, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, choice.getListView().getCount());
		// The test does not fix the list order, so the index of 하늘 is looked up before clicking.
		shadowOf(choice).clickOnItem(choice.getListView().getAdapter().getItem(0).equals("하늘") ? 0 : 1);
		assertEquals("하늘", MainActivity.mSearchText.getText().toString());
	}

	// Silence is never taken for speech: the stop button ends the recording by hand and the
	// no-result dialog shows; "again" records anew.
	@Test
	public void silenceGivesNoResult() throws Exception {
		launchWith(new short[0]);
		tap(R.id.mic_open);
		// The condition is always false, so the full 1.5 s runs, and silence alone leaves bRecord
		// set.
		runFor(1500, () -> false);
		assertTrue(main.bRecord);
		tap(R.id.mic_stop);
		runFor(3000, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog noResult = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.msg_result), shadowOf(noResult).getTitle().toString());
		assertEquals("", MainActivity.mSearchText.getText().toString());

		// The positive button records again; the looper has to run before bRecord turns true.
		noResult.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.bRecord);
	}
}
