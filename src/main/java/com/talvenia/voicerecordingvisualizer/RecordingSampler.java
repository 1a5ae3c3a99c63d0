/*
 * Reads 16-bit mono microphone audio on a Timer thread at a fixed rate and turns each read into
 * one volume on a 0..128 scale. It then pushes that volume to every linked view and to the
 * listener. startRecording creates the recorder and timer that stopRecording stops and releases,
 * so stopRecording needs a prior start. Sampling begins at once, so a volume computed before link
 * or setVolumeListener reaches nobody.
 */
package com.talvenia.voicerecordingvisualizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples the microphone every sampling interval and hands the volume of what it read to each
 * linked VisualizerView and to the volume listener, on the sampler's own thread.
 */
public class RecordingSampler {

    private static final int RECORDING_SAMPLE_RATE = 44100;

    private AudioRecord mAudioRecord;
    private boolean mIsRecording;
    private Timer mTimer;
    private int mSamplingInterval = 100;
    private CalculateVolumeListener mVolumeListener;
    private final List<VisualizerView> mVisualizerViews = new ArrayList<>();

    public interface CalculateVolumeListener {
        void onCalculateVolume(int volume);
    }

    public void link(VisualizerView visualizerView) {
        mVisualizerViews.add(visualizerView);
    }

    public void setVolumeListener(CalculateVolumeListener volumeListener) {
        mVolumeListener = volumeListener;
    }

    /**
     * Only read when startRecording schedules the timer, so a change takes effect at the next
     * start, not on a running timer.
     */
    public void setSamplingInterval(int samplingInterval) {
        mSamplingInterval = samplingInterval;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public synchronized void startRecording() {
        int bufSize = AudioRecord.getMinBufferSize(RECORDING_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDING_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
        mAudioRecord.startRecording();
        mIsRecording = true;
        // getMinBufferSize counts bytes and each 16-bit sample takes two, so this array holds
        // exactly one minimum buffer of samples.
        final short[] buffer = new short[bufSize / 2];
        mTimer = new Timer();
        // Delay 0 makes the first read happen at once; after that the task runs every
        // mSamplingInterval milliseconds.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sample(buffer);
            }
        }, 0, mSamplingInterval);
    }

    private synchronized void sample(short[] buffer) {
        // sample and stopRecording lock the same object, so once stop has cleared this flag no
        // later tick reads from the released recorder.
        if (!mIsRecording) {
            return;
        }
        int read = mAudioRecord.read(buffer, 0, buffer.length);
        // A zero or negative count (an error code) is skipped, which also keeps the division below
        // from dividing by zero.
        if (read <= 0) {
            return;
        }
        // Mean absolute amplitude, brought from 16-bit samples to 8-bit PCM's 0..128 scale.
        long sum = 0;
        for (int i = 0; i < read; i++) {
            sum += Math.abs(buffer[i]);
        }
        // Example: every sample at plus or minus 12800 gives a mean of 12800, and 12800 / 256 =
        // 50; the largest magnitude, 32768, maps to 128. The sum is a long, so adding many samples
        // cannot overflow.
        int volume = (int) (sum / read / 256);
        for (VisualizerView visualizerView : mVisualizerViews) {
            visualizerView.receive(volume);
        }
        if (mVolumeListener != null) {
            mVolumeListener.onCalculateVolume(volume);
        }
    }

    public synchronized void stopRecording() {
        // The flag is cleared first, under the lock, so a tick waiting on the lock returns before
        // touching the recorder.
        mIsRecording = false;
        mTimer.cancel();
        mAudioRecord.stop();
        mAudioRecord.release();
    }
}
