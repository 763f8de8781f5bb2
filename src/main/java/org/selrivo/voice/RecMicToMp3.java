package org.selrivo.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16 bit) on its own thread and writes it to an MP3 file.
 * The handler gets msg.what MSG_REC_STARTED, MSG_REC_STOPPED, or one of the error codes 2..8.
 */
public class RecMicToMp3 {
	public static final int MSG_REC_STARTED = 0;
	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	public static final int MSG_ERROR_CREATE_FILE = 3;
	public static final int MSG_ERROR_REC_START = 4;
	public static final int MSG_ERROR_AUDIO_RECORD = 5;
	public static final int MSG_ERROR_AUDIO_ENCODE = 6;
	public static final int MSG_ERROR_WRITE_FILE = 7;
	public static final int MSG_ERROR_CLOSE_FILE = 8;

	private static final int BITRATE = 32;

	private String mFilePath;
	private int mSampleRate;
	private volatile boolean mIsRecording = false;
	private volatile double mAmplitude = 0;
	private Handler mHandler;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	/** The peak of the last buffer read, 0..32767. */
	public double getAmplitude() {
		return mAmplitude;
	}

	public void stop() {
		mIsRecording = false;
	}

	public void start() {
		if (mIsRecording)
			return;
		mIsRecording = true;
		new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				record();
				mIsRecording = false;
			}
		}.start();
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize < 0) {
			send(MSG_ERROR_GET_MIN_BUFFERSIZE);
			return;
		}
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
		try {
			FileOutputStream output;
			try {
				output = new FileOutputStream(mFilePath);
			} catch (FileNotFoundException e) {
				send(MSG_ERROR_CREATE_FILE);
				return;
			}
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				send(MSG_ERROR_REC_START);
				return;
			}
			send(MSG_REC_STARTED);
			int error = encode(audioRecord, output);
			audioRecord.stop();
			try {
				output.close();
			} catch (IOException e) {
				if (error == 0)
					error = MSG_ERROR_CLOSE_FILE;
			}
			send(error != 0 ? error : MSG_REC_STOPPED);
		} finally {
			audioRecord.release();
		}
	}

	/** Reads and encodes until stop(); returns 0 or an error code. */
	private int encode(AudioRecord audioRecord, FileOutputStream output) {
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
				BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		short[] buffer = new short[mSampleRate / 10];
		byte[] pcm = new byte[buffer.length * 2];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			while (mIsRecording) {
				int count = audioRecord.read(buffer, 0, buffer.length);
				if (count < 0)
					return MSG_ERROR_AUDIO_RECORD;
				int peak = 0;
				for (int i = 0; i < count; i++) {
					peak = Math.max(peak, Math.abs(buffer[i]));
					pcm[i * 2] = (byte) buffer[i];
					pcm[i * 2 + 1] = (byte) (buffer[i] >> 8);
				}
				mAmplitude = peak;
				if (count == 0)
					continue;
				int encoded = encoder.encodeBuffer(pcm, 0, count * 2, mp3);
				if (encoded < 0)
					return MSG_ERROR_AUDIO_ENCODE;
				output.write(mp3, 0, encoded);
			}
			int flushed = encoder.encodeFinish(mp3);
			if (flushed < 0)
				return MSG_ERROR_AUDIO_ENCODE;
			output.write(mp3, 0, flushed);
			return 0;
		} catch (IOException e) {
			return MSG_ERROR_WRITE_FILE;
		} finally {
			encoder.close();
		}
	}

	private void send(int what) {
		if (mHandler != null)
			mHandler.sendEmptyMessage(what);
	}
}
