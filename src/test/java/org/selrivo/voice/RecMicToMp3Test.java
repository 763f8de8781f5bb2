/*
 * Checks that recording from a simulated microphone yields an MP3 file. A Robolectric shadow feeds
 * the recorder a sine tone, and the test starts the recorder and waits for a non-zero amplitude.
 * It then stops the recorder and drives the main looper until the stop message arrives. Finally it
 * checks the order of the messages, the level reached and the file's first bytes.
 */
package org.selrivo.voice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecMicToMp3Test {

	@After
	public void clearSource() {
		// The source is set through a static call on the shadow, so it is cleared after each test
		// to keep the tone from reaching later tests.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsATone() throws Exception {
		// The microphone hears a 440 Hz tone of amplitude 8000.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter lives across reads, so each buffer continues the wave where the
			// last one ended.
			long n = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, n++)
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
				return size;
			}
		});
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
		final ArrayList<Integer> whats = new ArrayList<Integer>();
		RecMicToMp3 rec = new RecMicToMp3(file.getPath(), 8000);
		rec.setHandle(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		});

		rec.start();
		assertTrue(rec.isRecording());
		// Polls for up to 250 × 20 ms, about five seconds, until the recording thread reports
		// sound.
		for (int i = 0; i < 250 && rec.getAmplitude() == 0; i++)
			Thread.sleep(20);
		Thread.sleep(300);
		rec.stop();
		for (int i = 0; i < 250 && !whats.contains(RecMicToMp3.MSG_REC_STOPPED); i++) {
			Thread.sleep(20);
			// The handler runs on the main looper, which Robolectric only drains when idle() is
			// called, so the stop message arrives only through this loop.
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(RecMicToMp3.MSG_REC_STARTED, (int) whats.get(0));
		assertEquals(RecMicToMp3.MSG_REC_STOPPED, (int) whats.get(1));
		// The peak of the fed tone is 8000, so any level above 7000 shows the samples came through
		// nearly intact.
		assertTrue(rec.getAmplitude() > 7000);
		byte[] head = new byte[2];
		FileInputStream in = new FileInputStream(file);
		in.read(head);
		in.close();
		assertTrue(file.length() > 1000);
		// An MPEG audio frame starts with eleven set bits.
		assertTrue((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
	}
}
