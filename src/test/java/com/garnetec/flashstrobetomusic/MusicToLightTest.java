/*
 * Checks that microphone volume drives camera-torch pulses, that the sampler's volume math is
 * right, and that the visualizers draw from their layout attributes. A Camera shadow logs each
 * flash mode set, and a fake AudioRecord source makes the microphone give a fixed amplitude.
 * torchPulses runs real recording on the sampler's timer thread and then drains the flash
 * handler's looper to count pulses. Native graphics mode makes view drawing produce real pixels
 * for the bitmap checks.
 */
package com.garnetec.flashstrobetomusic;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talvenia.voicerecordingvisualizer.RecordingSampler;
import com.talvenia.voicerecordingvisualizer.VisualizerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.garnetec.flashstrobetomusic.MainScreenTest.assertImage;
import static com.garnetec.flashstrobetomusic.MainScreenTest.click;
import static com.garnetec.flashstrobetomusic.MainScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicToLightTest.FlashLog.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicToLightTest {

    /** Records each flash mode that the app sets on the camera. */
    @Implements(Camera.class)
    public static class FlashLog extends ShadowCamera {
        /**
         * Synchronized because flash modes are set off the main thread while the test reads and
         * clears the list.
         */
        static final List<String> modes = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // Logs the mode before the shadow applies the parameters, so every call is kept in
            // order.
            modes.add(parameters.getFlashMode());
            super.setParameters(parameters);
        }
    }

    /** The microphone: every sample at +/- amplitude, only the first half of each read filled. */
    static void microphone(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                // Alternating signs keep every absolute value equal to the amplitude.
                for (int i = 0; i < size / 2; i++) {
                    audioData[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                // Returning half the size means the sampler averages only the filled half, so the
                // mean is exactly the amplitude: 17152 / 256 = 67.
                return size / 2;
            }
        });
    }

    @Before
    public void setUp() {
        // countADS 0 keeps interstitials from coming between screens, and each test starts with an
        // empty flash log and a device with a flash.
        MainActivity.countADS = 0;
        FlashLog.modes.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** Records for a while, then runs the pulses that the volume listener posted. */
    private static int torchPulses(MainActivity activity) throws InterruptedException {
        // Drains pulses left from earlier steps before clearing the log, so only this recording is
        // counted.
        shadowOf(activity.flashHandler.getLooper()).idle();
        FlashLog.modes.clear();
        click(activity, R.id.btn_start_game);
        // Real time for the timer thread to take samples; the looper idles cannot advance it.
        Thread.sleep(350);
        click(activity, R.id.btn_start_game);
        idle();
        shadowOf(activity.flashHandler.getLooper()).idle();
        // Every torch-on is paired with an off, so exactly half of the logged modes are OFF.
        assertEquals(FlashLog.modes.size() / 2, Collections.frequency(FlashLog.modes, Camera.Parameters.FLASH_MODE_OFF));
        return Collections.frequency(FlashLog.modes, Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Test
    public void loudMusicPulsesTheTorchWhileRecordingAndSilenceDoesNot() throws Exception {
        // 17152 / 256 = 67.
        microphone(17152); // volume 67: 3 pulses at the normal rate
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        click(activity, R.id.btn_start);
        click(activity, R.id.btn_types_1);

        // The pulses run off the main thread, which stays free for the screen.
        activity.calculateVolumeListener.onCalculateVolume(67);
        // The listener posts its pulses to the flash handler's looper, so the main looper has no
        // work left.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        click(activity, R.id.btn_start_game);
        assertTrue(activity.recordingSampler.isRecording());
        // The start button shows btn_start_1 while recording and btn_start after the second click.
        assertImage(activity, R.id.btn_start_game, R.drawable.btn_start_1);
        click(activity, R.id.btn_start_game);
        assertImage(activity, R.id.btn_start_game, R.drawable.btn_start);

        int pulses = torchPulses(activity);
        assertTrue(pulses > 0);
        // Each volume-67 sample gives 3 pulses in normal mode, so the total is a multiple of 3.
        assertEquals(0, pulses % 3);
        // The torch ends off after the last pulse.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, FlashLog.modes.get(FlashLog.modes.size() - 1));

        microphone(0);
        assertEquals(0, torchPulses(activity));

        // The camera is released in onStop: no pulses until onResume opens it again.
        microphone(17152);
        controller.pause().stop();
        assertEquals(0, torchPulses(activity));
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder();
        // surfaceCreated and surfaceChanged are called here while the camera is released.
        activity.surfaceCreated(holder); // a surface without a camera is left alone
        activity.surfaceChanged(holder, 0, 1, 1);
        controller.restart().resume();
        // Resume reopens the camera, so pulses come back.
        assertTrue(torchPulses(activity) > 0);

        // The microphone is stopped while the app is away and started again on its return.
        click(activity, R.id.btn_start_game);
        controller.pause().stop();
        // Stopping the activity stops the microphone, and resuming restarts it; the last click
        // ends the recording.
        assertFalse(activity.recordingSampler.isRecording());
        controller.restart().resume();
        assertTrue(activity.recordingSampler.isRecording());
        click(activity, R.id.btn_start_game);
    }

    @Test
    public void pulsesFollowTheModeRateAndNeedAFlash() throws Exception {
        microphone(17152); // volume 67: 4 pulses when fast
        MainActivity activity = MainScreenTest.launch();
        // Saving "true" under "1.2" unlocks mode 2 without watching a video.
        activity.dataKeeper.saveText("1.2", "true");
        click(activity, R.id.btn_start);
        click(activity, R.id.btn_types_2);
        int pulses = torchPulses(activity);
        assertTrue(pulses > 0);
        // Fast mode gives 4 pulses per volume-67 sample, so the total is a multiple of 4.
        assertEquals(0, pulses % 4);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        activity = MainScreenTest.launch();
        click(activity, R.id.btn_start);
        click(activity, R.id.btn_types_1);
        // Without a flash feature, no flash mode is set even while recording.
        assertEquals(0, torchPulses(activity));
    }

    @Test
    public void samplerHandsTheMeanAbsoluteAmplitudeOnTheEightBitScale() throws Exception {
        microphone(12800);
        final LinkedBlockingQueue<Integer> volumes = new LinkedBlockingQueue<>();
        RecordingSampler sampler = new RecordingSampler();
        sampler.setVolumeListener(new RecordingSampler.CalculateVolumeListener() {
            @Override
            public void onCalculateVolume(int volume) {
                volumes.add(volume);
            }
        });
        sampler.startRecording();
        // 12800 / 256 = 50; poll waits up to 2 s for the first tick on the timer thread.
        assertEquals(Integer.valueOf(50), volumes.poll(2, TimeUnit.SECONDS));
        sampler.stopRecording();
    }

    @Test
    public void visualizersDrawWithTheirLayoutAttributes() {
        MainActivity activity = MainScreenTest.launch();
        // visualizer1: 20 columns, yellow, from the bottom, fading bars.
        Bitmap bitmap = draw(activity.visualizerView1, 32, 64);
        // Columns are 12 px wide with a 2.4 px gap. Newest (64): x 228 to 237.6, y 50 to 100, full
        // yellow.
        assertEquals(0xFFFFFF00, bitmap.getPixel(232, 90));
        assertEquals(0, bitmap.getPixel(232, 10));
        // The oldest column starts at 216, so x 210 is in an empty slot.
        assertEquals(0, bitmap.getPixel(210, 90));
        // Volume 32 spans y 75 to 100 at x 216 to 225.6 with half alpha, 255 / 2 = 127 (0x7F).
        assertEquals(0x7F, bitmap.getPixel(220, 90) >>> 24, 2);
        // visualizer2: 30 columns, red, from both edges, as pixel blocks.
        bitmap = draw(activity.visualizerView2, 32, 64);
        // Columns are 8 px wide with 6.4 px blocks; volume 64 is centred from y 25 to 75, and x
        // 234 lies in the newest column, which starts at 232. y 50 falls in the block from 49 to
        // 55.4.
        assertEquals(0xFFFF4040, bitmap.getPixel(234, 50));
        assertEquals(0, bitmap.getPixel(234, 97)); // pixel blocks leave a gap
        // y 97 and y 5 are both outside the centred span from 25 to 75.
        assertEquals(0, bitmap.getPixel(234, 5));
        // visualizer3: 12 columns, blue, from the top, bars.
        bitmap = draw(activity.visualizerView3, 64);
        // Columns are 20 px wide; the only column, volume 64, spans x 220 to 236 and y 0 to 50
        // from the top.
        assertEquals(0xFF40C0FF, bitmap.getPixel(222, 10));
        assertEquals(0, bitmap.getPixel(222, 90));
        assertEquals(0, bitmap.getPixel(212, 10));
    }

    private static Bitmap draw(VisualizerView view, int... volumes) {
        view.setVisibility(View.VISIBLE);
        // Measuring and laying out sets the view's size to 240 by 100, which onDraw uses for its
        // column sizes.
        view.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 240, 100);
        for (int volume : volumes) {
            view.receive(volume);
        }
        Bitmap bitmap = Bitmap.createBitmap(240, 100, Bitmap.Config.ARGB_8888);
        // Draws straight into the bitmap, not through the posted invalidate.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
