/*
 * Runs a recording thread that reads mono 16-bit PCM from the microphone and feeds it to the
 * jump3r LAME encoder. The MP3 frames are appended to a file until stop() clears a shared volatile
 * flag. start spawns the thread, and record opens the recorder and the file and reports through
 * the optional handler. encode runs the read loop and updates the amplitude that other threads
 * poll, and initLame wires the encoder. A run that gets going sends MSG_REC_STARTED, then either
 * MSG_REC_STOPPED or one error code.
 */
package org.selrivo.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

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
	private static final int QUALITY_MIDDLE = 5;

	private String mFilePath;
	private int mSampleRate;
	/**
	 * Volatile because stop() and isRecording run on the caller's thread, while the recording
	 * thread reads and clears the flag.
	 */
	private volatile boolean mIsRecording = false;
	/**
	 * Written by the recording thread after each buffer and read through getAmplitude from other
	 * threads.
	 */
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
				// Cleared after record returns on every path, so isRecording turns false even
				// after an error and start can run again.
				mIsRecording = false;
			}
		}.start();
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A negative size means the device does not support this rate or format.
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
			// encode returns only after stop() or an error, so the recorder is stopped and the
			// file closed only then.
			int error = encode(audioRecord, output);
			audioRecord.stop();
			try {
				output.close();
			} catch (IOException e) {
				// An earlier error is kept; a close failure is reported only when everything else
				// succeeded.
				if (error == 0)
					error = MSG_ERROR_CLOSE_FILE;
			}
			send(error != 0 ? error : MSG_REC_STOPPED);
		} finally {
			// release frees the microphone on every path, including the early returns above.
			audioRecord.release();
		}
	}

	/** Reads and encodes until stop(); returns 0 or an error code. */
	private int encode(AudioRecord audioRecord, FileOutputStream output) {
		Lame lame = new Lame();
		LameGlobalFlags flags = initLame(lame, mSampleRate);
		if (flags == null)
			return MSG_ERROR_AUDIO_ENCODE;
		// One tenth of a second per read: 800 samples at 8000 Hz.
		short[] buffer = new short[mSampleRate / 10];
		int[] pcm = new int[buffer.length];
		// 1.25 bytes per sample plus 7200, e.g. 8200 bytes for 800 samples; the final flush reuses
		// the same buffer.
		byte[] mp3 = new byte[buffer.length * 5 / 4 + 7200];
		try {
			while (mIsRecording) {
				int count = audioRecord.read(buffer, 0, buffer.length);
				if (count < 0)
					return MSG_ERROR_AUDIO_RECORD;
				int peak = 0;
				// The buffer's peak becomes the value getAmplitude reports.
				for (int i = 0; i < count; i++) {
					peak = Math.max(peak, Math.abs(buffer[i]));
					// Shifting left by 16 moves each 16-bit sample into the top of an int, the
					// full-scale range that lame_encode_buffer_int takes.
					pcm[i] = buffer[i] << 16;
				}
				mAmplitude = peak;
				// An empty read still resets the amplitude to 0 but encodes nothing.
				if (count == 0)
					continue;
				// The same array fills both channel arguments, since the encoder was set to one
				// channel.
				int encoded = lame.lame_encode_buffer_int(flags, pcm, pcm, count, mp3, 0, mp3.length);
				if (encoded < 0)
					return MSG_ERROR_AUDIO_ENCODE;
				output.write(mp3, 0, encoded);
			}
			// After stop, the flush writes out the frames the encoder still holds; without it the
			// tail of the recording would be lost.
			int flushed = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
			if (flushed < 0)
				return MSG_ERROR_AUDIO_ENCODE;
			output.write(mp3, 0, flushed);
			return 0;
		} catch (IOException e) {
			return MSG_ERROR_WRITE_FILE;
		} finally {
			// lame_close runs on every exit, including error returns and write failures.
			lame.lame_close(flags);
		}
	}

	/**
	 * Wires jump3r's encoder modules the way its javax.sound based LameEncoder does (that package is
	 * missing on Android) and sets up mono 16 bit CBR; null if LAME refuses the parameters.
	 */
	private static LameGlobalFlags initLame(Lame lame, int sampleRate) {
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		MPGLib mpg = new MPGLib();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		LameGlobalFlags flags = lame.lame_init();
		flags.num_channels = 1;
		flags.in_samplerate = sampleRate;
		flags.mode = MPEGMode.MONO;
		flags.brate = BITRATE;
		flags.quality = QUALITY_MIDDLE;
		// No ID3 tag is written, so the file holds only audio frames.
		flags.write_id3tag_automatic = false;
		return lame.lame_init_params(flags) < 0 ? null : flags;
	}

	private void send(int what) {
		// Without a handler the recording still runs; its events are simply not reported.
		if (mHandler != null)
			mHandler.sendEmptyMessage(what);
	}
}
