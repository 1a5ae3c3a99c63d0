/*
 * Runs a three-screen app (start, speed selection, game) that listens to the microphone and pulses
 * the camera torch in time with the measured volume. Screens are plain sibling layouts whose
 * visibility is swapped. The logical position is kept in currentFragment, previousFragment and
 * action, so an ad's close listener can finish a move that an ad interrupted. Each volume callback
 * posts a burst of torch pulses to a background flash thread, scaled by the chosen speed in
 * currentTPS. The camera is opened in onCreate and onResume and released in onStop, under the same
 * flashHandler lock that the pulse loop holds. The two locked speeds are unlocked when a Unity ad
 * finishes without being skipped; the unlock is saved through dataKeeper and shown by initLocks.
 */
package com.garnetec.flashstrobetomusic;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AdsIcon;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talvenia.voicerecordingvisualizer.RecordingSampler;
import com.talvenia.voicerecordingvisualizer.VisualizerView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.IOException;

/**
 * Of the camera callbacks, only the SurfaceHolder ones do work; the picture, preview, autofocus
 * and shutter ones are empty and exist only to satisfy the interfaces.
 */
public class MainActivity extends AppCompatActivity implements OnSelect, View.OnTouchListener, View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.ShutterCallback {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Upper limit of simultaneous SoundPool streams; only the single click sound is ever loaded.
     */
    private static final int MAX_STREAMS = 5;
    /**
     * Preferences file that holds only mCountShowRaiting; isRated lives in the activity's own
     * getPreferences file, a separate store.
     */
    private static final String APP_PREFERENCES = "mysettings";
    /**
     * Both layout ids also serve as dialog identifiers: onUnityAdsFinish compares currentDialogId
     * against them to pick which speed to unlock.
     */
    private static final int FAST_DIALOG = R.layout.dialog_fast;
    private static final int SLOW_DIALOG = R.layout.dialog_slow;

    private String url = "https://games.example";
    SoundPool sp;
    int soundIdClick;


    public boolean isLoaded;
    /**
     * Logical screen name, one of "Start", "Select", "Game1", "Game2", "Game3", "Result" or
     * "null"; the ad close listeners read it to decide which switch to run.
     */
    private String currentFragment = "Start";
    private String previousFragment;
    /**
     * Either "Forward" or "Back", set just before an ad may appear, so onAdClosed knows which
     * direction the pending move takes.
     */
    private String action;
    /**
     * Static, so it survives activity recreation within the process; showMixInterstitial resets it
     * after it passes 1.
     */
    static int actionCounter = 0;
    Dialog fastDialog, slowDialog;

    SurfaceTexture dummy;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private SurfaceView preview;
    private boolean hasFlash;
    private boolean isRated;
    private SharedPreferences sPref;
    /**
     * Posts runnables to the "flash" HandlerThread; the Handler object is also the lock that keeps
     * onStop from releasing the camera during a pulse loop.
     */
    Handler flashHandler;
    UnityAdsListener unityAdsListener = new UnityAdsListener();
    AdsDialog dial;
    AdsDialog appacheADS;
    private String key;
    private int mCountShowRaiting;
    private SharedPreferences mSettings;
    /**
     * Shared ad gate counter: showADS and showGoogleADS show an ad only when it is above 1, and
     * callers treat a value of exactly 2 afterwards as "no ad shown, navigate now".
     */
    static int countADS = 0;
    static boolean isInnerAds;
    /**
     * Parity selects the network in showADS; it starts odd, so the first back-navigation ad tries
     * the inner ad first.
     */
    int ads = 1;
    private InterstitialAd mInterstitialAd;
    /**
     * Written by showADS and read right after by onBackPressed in the same call.
     */
    private boolean adsShown;
    DataKeeper dataKeeper;
    private AdsIcon appacheIcon;
    private ImageView adsIconImage;
    private Bitmap iconImage;
    private Handler h;
    private Runnable run;
    private boolean bitmapSet;
    private static String LOG_TAG = "EXAMPLE";
    TextView adsIconText;
    /**
     * Cached camera parameters; the pulse loop re-reads them from the camera after each pulse, and
     * they become stale once onStop releases the camera.
     */
    Camera.Parameters params;
    /**
     * Speed multiplier set by showElement: 1, 1.2 or 0.8.
     */
    float currentTPS;
    int currentDialogId;

    RecordingSampler recordingSampler;
    /**
     * Set by onStop when it had to interrupt sampling, so onResume can restart it.
     */
    boolean resumeRecording;
    VisualizerView visualizerView1, visualizerView2, visualizerView3;
    RecordingSampler.CalculateVolumeListener calculateVolumeListener = new RecordingSampler.CalculateVolumeListener() {
        @Override
        public void onCalculateVolume(int volume) {
            Log.e(TAG, "VOLUME: " + volume);
            // Pulse count is volume / 20 × currentTPS, truncated. Example: volume 40 at speed 1.2
            // gives 40/20×1.2 = 2.4, so 2 pulses of 10 ms; volume 10 at speed 1 gives 0.5, so 0
            // and no flash.
            turnOnFlash(10, (int)(volume/20f*currentTPS));
            // The cast applies before the multiply, so 2 pulses log as 2×15/1000 = 0.03.
            Log.e(TAG, "TIME: " + (int)(volume/20f*currentTPS) * 15 / 1000f);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so these flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the layout to portrait, so the three screen layouts only need one orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mCountShowRaiting = mSettings.getInt("mCountShowRaiting", 0);

        // Banner ad; emulators receive test ads through the builder below.
        AdView mAdView = (AdView) findViewById(R.id.adVi);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // All emulators
                .build();
        mAdView.loadAd(adRequest);



        // isRated is read from the activity's private preferences, the same file that
        // onDialogRatingSelected writes.
        sPref = getPreferences(MODE_PRIVATE);
        isRated = sPref.getBoolean("isRated", false);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mCountShowRaiting = mSettings.getInt("mCountShowRaiting", 0);

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.banner_inter));
        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Replays the move recorded before the ad appeared; without this, a shown ad would
            // leave the user on the old screen.
            @Override
            public void onAdClosed() {

                // Load the next fullscreen interstitial
                requestNewInterstitial();

                // Do an action on move "Forward"
                if (action.equals("Forward")) {
                    if (currentFragment.equals("Select") && previousFragment.equals("Start")) {
                        switchStartToTypes(); // move from main screen to types
                    }

                    if (currentFragment.equals("Game1") && previousFragment.equals("Select")) {

                        // showElement runs the gate again. After an ad, countADS is 1;
                        // showGoogleADS raises it to 2 without showing anything, and the countADS
                        // == 2 test then switches to the game screen.
                        showElement(1f); // move from types screen to game screen
                    }

                    if (currentFragment.equals("Game2") && previousFragment.equals("Select")) {

                        showElement(1.2f); // move from types screen to game screen
                    }

                    if (currentFragment.equals("Game3") && previousFragment.equals("Select")) {

                        showElement(.8f); // move from types screen to game screen
                    }
                }

                // Do an action on move "Back"
                if (action.equals("Back")) {
                    // Recording is stopped before leaving the game screen, so no volume callbacks
                    // keep flashing the torch while the types screen is shown.
                    if (currentFragment.equals("Select") && (previousFragment.equals("Game1") || previousFragment.equals("Game2") || previousFragment.equals("Game3"))) {
                        if (recordingSampler.isRecording()){
                            recordingSampler.stopRecording();
                        }
                        switchGameToTypes();
                    } // backward action - move from game to types

                    if (currentFragment.equals("Start") && previousFragment.equals("Select")) {
                        switchTypesToStart(); // backward action - move from types to main
                    }
                }
            }
        });

        // request new interstitial ad
        requestNewInterstitial();

        // Ads Inner
        appacheADS = new AdsDialog();
        // Only onAdClosed acts, and only for "Back", because appacheADS is shown only from
        // showADS, which only onBackPressed calls.
        appacheADS.setListener(new AppAcheAdsListener() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

                // Load the next fullscreen interstitial
                requestNewAppacheADS();

                if (action.equals("Back")) {
                    if (currentFragment.equals("Select") && (previousFragment.equals("Game1") || previousFragment.equals("Game2") || previousFragment.equals("Game3"))) {
                        if (recordingSampler.isRecording()){
                            recordingSampler.stopRecording();
                        }
                        switchGameToTypes();
                    } // backward action - move from game to types

                    if (currentFragment.equals("Start") && previousFragment.equals("Select")) {
                        switchTypesToStart(); // backward action - move from types to main
                    }
                }
            }
        });

        // request new interstitial ad
        requestNewAppacheADS();

        // DataKeeper
        dataKeeper = new DataKeeper(this);


        // Flash
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        // Pulse loops sleep between torch changes, so they run on this dedicated looper thread
        // instead of the main thread; onDestroy quits it.
        HandlerThread flashThread = new HandlerThread("flash");
        flashThread.start();
        flashHandler = new Handler(flashThread.getLooper());

        // Init ADS and dialogs and sound
        initAd();
        // Order matters: dataKeeper must exist before initLocks reads it, and sp is created before
        // the click listeners that play it.
        initDialogs();
        initSound();
        initListeners();
        initLocks();


        // Initiate recording
        visualizerView1 = (VisualizerView) findViewById(R.id.visualizer1);
        visualizerView2 = (VisualizerView) findViewById(R.id.visualizer2);
        visualizerView3 = (VisualizerView) findViewById(R.id.visualizer3);
        // One sampler feeds all three visualizers; showElement keeps only the one matching the
        // chosen speed visible.
        recordingSampler = new RecordingSampler();
        recordingSampler.setVolumeListener(calculateVolumeListener);
        recordingSampler.setSamplingInterval(100);
        recordingSampler.link(visualizerView1);
        recordingSampler.link(visualizerView2);
        recordingSampler.link(visualizerView3);


        // ICONS
        adsIconImage = (ImageView) findViewById(R.id.imageViewIcon);
        adsIconText = (TextView) findViewById(R.id.textViewIcon);
        appacheIcon = new AdsIcon();
        // Loading starts first; iconInitialize then polls until the image can be shown.
        requestNewAppacheIcon();
        iconInitialize();
        adsIconImage.setOnTouchListener(this);


        //Icon Animation
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(adsIconImage, "scaleX", 1f, 1.1f);
        scaleDown.setDuration(1000);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(adsIconImage, "scaleY", 1f, 1.1f);
        scaleDown2.setDuration(1000);
        scaleDown2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown2.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet scaleDown3 = new AnimatorSet();
        scaleDown3.play(scaleDown).with(scaleDown2);
        scaleDown3.setDuration(1000);
        scaleDown3.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleDown3.start();


        // Init camera preview
        dummy = new SurfaceTexture(0);
        preview = (SurfaceView) findViewById(R.id.surfaceView);
        // Camera failures are caught, so camera may stay null; every flash and surface path checks
        // for null before use.
        try {
            surfaceHolder = preview.getHolder();
            // setType is ignored on API 11 and later, where the buffer type is set automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            surfaceHolder.addCallback(this);
            camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
            params = camera.getParameters();
            camera.startPreview();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setPreviewDisplay failing at runtime is ignored, but startPreview is still attempted
     * afterwards. Without a camera (it failed to open) the surface is left alone.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Preview is stopped and restarted so it is rebound to the surface in its new size or
        // format.
        if (camera == null) return;
        camera.stopPreview();
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onShutter() {

    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {

    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }




    /**
     * Request new IconAds
     */
    private void requestNewAppacheIcon() {
        appacheIcon.LoadAd("APPACHE_ADS_KEY_PLACEHOLDER", this.getApplicationContext());
    }

    /**
     * Activates click on icon ad
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer-index bits, so a down or up event from a second finger still
        // matches.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.imageViewIcon:
                        // Click sound plays on press; the ad opens on release.
                        sp.play(soundIdClick, 1, 1, 0, 0, 1);
                        break;
                    default:
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.imageViewIcon:
                        ShowIcon();

                        break;
                    default:

                }
                break;
        }
        // Returning true consumes the whole gesture, which is needed for this view to receive the
        // ACTION_UP after its ACTION_DOWN.
        return true;
    }

    /**
     * Does nothing if the icon ad has not finished loading.
     */
    private void ShowIcon() {
        if (appacheIcon.isLoaded()) {
            appacheIcon.show(getSupportFragmentManager(), "tag");
        }
    }

    /**
     * Sets bitmap into the ImageView
     */
    private void iconInitialize() {
        // Polls every 500 ms until stopped, copying the icon ad image into the view once it has
        // loaded. bitmapSet is set but the polling keeps going. onStop and onDestroy remove the
        // posted runnable, and a new call removes the one posted before.
        if (h != null)
            h.removeCallbacks(run);
        // Created on the calling (main) thread's looper; the callback refuses all messages, so the
        // handler only runs posted runnables, which lets the runnable touch the views.
        h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                return false;
            }
        });
        run = new Runnable() {
            @Override
            public void run() {
                if (appacheIcon.isLoaded()) {
                    iconImage = appacheIcon.getImage();
                    if (iconImage != null) {
                        adsIconImage.setImageBitmap(iconImage);
                        bitmapSet = true;
                        adsIconText.setVisibility(View.VISIBLE);
                    }
                }
                // Reschedules itself unconditionally; removeCallbacks in onStop, onDestroy or the
                // next iconInitialize call is the only way this loop stops.
                h.postDelayed(this, 500);
            }
        };
        h.post(run);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (h != null)
            h.removeCallbacks(run);
        // Quitting the looper drops any pulse runnables not yet started.
        flashHandler.getLooper().quit();
        // SoundPool holds native resources until released.
        sp.release();
    }

    /**
     * Request new AppacheADS
     */
    private void requestNewAppacheADS() {
        appacheADS.LoadAd("APPACHE_ADS_KEY_PLACEHOLDER", this.getApplicationContext());
    }

    /**
     * Back-navigation ad gate. An ad is attempted only when countADS is above 1, then the counter
     * is reset. Because countADS++ follows, it is 1 after a show, so the next show needs at least
     * two more calls. Even values of ads show Google only. Odd values try the inner ad first, then
     * Google. If the chosen ad is not loaded, adsShown stays false and onBackPressed moves back one
     * screen at once.
     */
    public void showADS() {
//set counter in  SharedPreference
        if (mCountShowRaiting >= 0) {
            // Every ad check counts toward the rating prompt; switchGameToTypes shows the prompt
            // once this passes 3 and resets it to 0.
            mCountShowRaiting++;
            SharedPreferences.Editor e = mSettings.edit();
            e.putInt("mCountShowRaiting", mCountShowRaiting);
            e.apply();
        }

        adsShown = false;
        if (countADS > 1) {
            if (ads % 2 == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    adsShown = true;
                }
            } else {
                if (appacheADS.isLoaded()) {
                    appacheADS.show(getSupportFragmentManager(), "tag");
                    adsShown = true;
                } else if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    adsShown = true;
                }
            }
            countADS = 0;
            // Advances the network choice only when the gate opened, whether or not an ad was
            // actually loaded.
            ads++;
        }
        countADS++;
    }

    /**
     * Request new GoogleADS
     */
    private void requestNewInterstitial() {
        // The new load runs in the background; isLoaded stays false until it completes, so the
        // gates fall through to immediate navigation meanwhile.
        AdRequest adRequestI = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequestI);
    }

    /**
     * Shows Google Ads
     */
    public void showGoogleADS() {

        //set counter in  SharedPreference
        if (mCountShowRaiting >= 0) {
            mCountShowRaiting++;
            SharedPreferences.Editor e = mSettings.edit();
            e.putInt("mCountShowRaiting", mCountShowRaiting);
            e.apply();
        }

        // Trace from a fresh start: btn_start raises countADS to 1, this raises it to 2 and the
        // caller switches screens. The next button raises it to 3, an ad shows, countADS resets to
        // 0 then becomes 1, and the caller waits for onAdClosed. Unlike showADS, it leaves
        // adsShown untouched.
        if (mInterstitialAd.isLoaded() && countADS > 1) {
            mInterstitialAd.show();
            countADS = 0;
        }
        countADS++;
    }

    /**
     * Fires count torch pulses, each held for delay ms, one after another. flashHandler runs on
     * its own thread, so the loop keeps that thread busy for about count × delay ms and not the
     * main thread; onStop releases the camera only between loops. A count of zero or less does
     * nothing. The flash is also skipped when the camera is released, there are no parameters, or
     * the device has no flash.
     */
    private void turnOnFlash(final int delay, final int count) {
        // Checked again inside the loop, since the camera may be released between posting and
        // running.
        if (camera != null && params != null && hasFlash) {
            try {
                flashHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int c= count;
                        // Holding the lock across the whole burst means onStop blocks until the
                        // burst ends, so the camera cannot be released between setParameters
                        // calls.
                        synchronized (flashHandler) {
                            while (c>0 && camera != null && params != null && hasFlash) {
                                c--;
                                // The torch mode is applied, and the preview is restarted each
                                // pulse.
                                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(params);
                                camera.startPreview();

                                try {
                                    Thread.sleep(delay);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Parameters are re-read from the camera before switching off, so
                                // params reflects the camera's current state.
                                params = camera.getParameters();
                                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                                camera.setParameters(params);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reopens only after onStop has set camera to null; if opening fails, the message is logged
     * and camera stays null, which disables the flash.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The camera is reopened here because onStop releases it. Camera.open() takes the default
     * camera, while onCreate asks for the back camera. Sampling that onStop stopped starts again,
     * unless an ad's close has left the game screen meanwhile.
     */
    @Override
    protected void onResume() {
        getCamera();
        iconInitialize();
        if (resumeRecording && findViewById(R.id.screen_game).getVisibility() == View.VISIBLE) {
            recordingSampler.startRecording();
        }
        resumeRecording = false;
        super.onResume();
    }

    /**
     * Releasing the camera and the microphone lets other apps use them while this one is not
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Same lock as the pulse loop, so release waits for a running burst.
        synchronized (flashHandler) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        if (h != null)
            h.removeCallbacks(run);
        // resumeRecording is set only when sampling was active, so onResume does not start
        // sampling the user had left off.
        if (recordingSampler.isRecording()) {
            recordingSampler.stopRecording();
            resumeRecording = true;
        }
    }



    // check locks for Slow and Fast mode
    void initLocks(){
        // Keys are String.valueOf of the speed floats, "0.8" and "1.2"; onUnityAdsFinish and
        // showElement build the same keys, so all three must stay in sync.
        if (dataKeeper.loadText(String.valueOf(.8f)).equals("true")) {
            ((ImageView)findViewById(R.id.lock_3)).setImageResource(R.mipmap.empty);
        }
        if (dataKeeper.loadText(String.valueOf(1.2f)).equals("true")) {
            ((ImageView)findViewById(R.id.lock_2)).setImageResource(R.mipmap.empty);
        }

    }

    //--Code 4iNITIALIZE THINGS  ------------------------------------------------------------------------
    private void initSound() {
        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        // SoundPool.load is asynchronous, so a play right after startup may be silent until
        // loading finishes.
        soundIdClick = sp.load(this, R.raw.click_2, 1);
    }

    private void initAd() {
        UnityAds.initialize(this, getString(R.string.unity_id), unityAdsListener);
        dial = new AdsDialog();
        // dial is the inner ad that showMixInterstitial shows.
        dial.LoadAd("APPACHE_INNER_ADS_KEY_PLACEHOLDER", this);
    }

    /**
     * Shows a short notice instead of the ad when Unity Ads is not ready.
     */
    public void showUnityAd() {
        if (UnityAds.isReady()) {
            UnityAds.show(this);
        } else {
            Toast toast_text = Toast.makeText(getApplicationContext(), getString(R.string.not_download), Toast.LENGTH_SHORT);
            toast_text.show();
        }
    }

    private void initDialogs() {
        slowDialog = new Dialog();
        fastDialog = new Dialog();
        slowDialog.initDialog(MainActivity.this, R.layout.dialog_slow);
        fastDialog.initDialog(MainActivity.this, R.layout.dialog_fast);
        slowDialog.setStyle(Dialog.STYLE_NO_FRAME, slowDialog.getTheme());
        fastDialog.setStyle(Dialog.STYLE_NO_FRAME, fastDialog.getTheme());
        slowDialog.setStyle(Dialog.STYLE_NO_TITLE, slowDialog.getTheme());
        fastDialog.setStyle(Dialog.STYLE_NO_TITLE, fastDialog.getTheme());
    }


    /**
     * Tries the store app link first and falls back to the web link when no activity handles it.
     */
    private void moreGames() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.market_app))));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.market_web))));
        }
    }

    private void initListeners() {
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_types_1).setOnClickListener(this);
        findViewById(R.id.btn_types_2).setOnClickListener(this);
        findViewById(R.id.btn_types_3).setOnClickListener(this);
        findViewById(R.id.btn_start_game).setOnClickListener(this);
        findViewById(R.id.imageViewRate).setOnClickListener(this);

    }


    //--Code 5  BACK BUTTON ACTIONS  ------------------------------------------------------------------------

    @Override
    public void onBackPressed() {

        // Counted on every back press, including those that end up navigating at once.
        ++actionCounter;

        // Back-navigation ads are considered only on the game and types screens, never on the
        // start screen.
        if (findViewById(R.id.screen_game).getVisibility() == View.VISIBLE) {
            showADS();
        } else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
            showADS();

        }

        // Navigates at once when no ad will appear: showADS (not called on the start screen) showed
        // none, the gate just reset (countADS == 2 is not reached then), there is no network, or
        // no ad is loaded. Otherwise it only records the move, and the ad's onAdClosed listener
        // performs the screen switch. On the start screen this path leaves the app the default way.
        boolean startScreen = findViewById(R.id.screen_start).getVisibility() == View.VISIBLE;
        if ((!adsShown && !startScreen) || countADS == 2 || !isNetworkConnected() || (!mInterstitialAd.isLoaded() && !appacheADS.isLoaded())) {
            if (findViewById(R.id.screen_game).getVisibility() == View.VISIBLE) {
                if (recordingSampler.isRecording()){
                    recordingSampler.stopRecording();
                }
                // Navigation happens here directly, so no ad listener needs to match this
                // previousFragment value.
                currentFragment = "Select";
                previousFragment = "Game";
                switchGameToTypes();
            } else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
                currentFragment = "Start";
                previousFragment = "Select";
                switchTypesToStart();
            } else {
                super.onBackPressed();
            }
                return;

        } else {
            // Records the move; the screen switch itself runs in the ad's onAdClosed.
            action = "Back";
            // Reached on the start screen only when a network is present, an ad is loaded and
            // countADS is not 2; the process is then ended.
            if (currentFragment.equals("Start")) {
                currentFragment = "null";
                previousFragment = "Start";
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
            // Each branch sets currentFragment to a value that only an earlier branch tests, so at
            // most one of these transitions applies per press.
            if (currentFragment.equals("Select")) {
                currentFragment = "Start";
                previousFragment = "Select";
            }

            if (currentFragment.equals("Game1")) {
                currentFragment = "Select";
                previousFragment = "Game1";
            }

            if (currentFragment.equals("Game2")) {
                currentFragment = "Select";
                previousFragment = "Game2";
            }

            if (currentFragment.equals("Game3")) {
                currentFragment = "Select";
                previousFragment = "Game3";
            }

            if (currentFragment.equals("Result")) {
                currentFragment = "Select";
                previousFragment = "Result";
            }
        }
    }


    // SWITCHING FRAGMENTS

    void switchStartToTypes() {
        // Screens are hidden with INVISIBLE rather than GONE, so hidden layouts keep their space.
        findViewById(R.id.screen_types).setVisibility(View.VISIBLE);
        findViewById(R.id.screen_start).setVisibility(View.INVISIBLE);
        findViewById(R.id.screen_game).setVisibility(View.INVISIBLE);

    }

    void switchTypesToStart() {
        findViewById(R.id.screen_types).setVisibility(View.INVISIBLE);
        findViewById(R.id.screen_start).setVisibility(View.VISIBLE);
        findViewById(R.id.screen_game).setVisibility(View.INVISIBLE);
    }

    void switchTypesToGame() {
        findViewById(R.id.screen_start).setVisibility(View.INVISIBLE);
        findViewById(R.id.screen_types).setVisibility(View.INVISIBLE);
        findViewById(R.id.screen_game).setVisibility(View.VISIBLE);

    }

    void switchGameToTypes() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Rating prompt appears at most once per threshold crossing and never after the user rated
        // or opted out.
        if (mCountShowRaiting > 3 && !isRated) {
            mCountShowRaiting = 0;
            SharedPreferences.Editor e = mSettings.edit();
            e.putInt("mCountShowRaiting", mCountShowRaiting);
            e.apply();
            DialogRaitingFragment dialogRaitingFragment = new DialogRaitingFragment();
            // commitAllowingStateLoss lets this run from an ad-close callback even after the
            // activity state has been saved.
            fragmentTransaction.add(R.id.main, dialogRaitingFragment, "dialog_rating");
            fragmentTransaction.commitAllowingStateLoss();
        }

        findViewById(R.id.screen_start).setVisibility(View.INVISIBLE);
        findViewById(R.id.screen_types).setVisibility(View.VISIBLE);
        findViewById(R.id.screen_game).setVisibility(View.INVISIBLE);

    }

    private void showElement(float timesPerSecond) {
        currentTPS = timesPerSecond;
        // Float equality holds because callers pass the same literals. Example: showElement(1.2f)
        // while the key "1.2" is not "true" opens fastDialog and stays on the types screen.
        if (currentTPS != 1f && !dataKeeper.loadText(String.valueOf(timesPerSecond)).equals("true")) {
            if (currentTPS == 1.2f) {
                fastDialog.show(getFragmentManager(), "FD");
                // Remembered so the Unity finish callback unlocks the speed whose dialog was
                // shown.
                currentDialogId= FAST_DIALOG;
            } else if (currentTPS == .8f) {
                slowDialog.show(getFragmentManager(), "SD");
                currentDialogId= SLOW_DIALOG;
            }
        } else {
            if (timesPerSecond == 1f) {
                visualizerView1.setVisibility(View.VISIBLE);
                visualizerView2.setVisibility(View.GONE);
                visualizerView3.setVisibility(View.GONE);
            } else if (timesPerSecond == 1.2f) {
                visualizerView1.setVisibility(View.GONE);
                visualizerView2.setVisibility(View.VISIBLE);
                visualizerView3.setVisibility(View.GONE);
            } else {
                visualizerView1.setVisibility(View.GONE);
                visualizerView2.setVisibility(View.GONE);
                visualizerView3.setVisibility(View.VISIBLE);
            }
            // Same gate as btn_start: the screen switches here only when no ad was shown;
            // otherwise onAdClosed calls showElement again.
            showGoogleADS();
            if (countADS == 2 || !isNetworkConnected() || !mInterstitialAd.isLoaded()) {
                switchTypesToGame(); // move from types screen to game screen
            }
        }
    }

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Any finish other than SKIPPED unlocks. If no unlock dialog was ever shown,
            // currentDialogId is 0 and the else branch unlocks the 1.2 speed.
            if (finishState != UnityAds.FinishState.SKIPPED) {
                if (currentDialogId== SLOW_DIALOG) {
                    dataKeeper.saveText(String.valueOf(.8f), "true");
                } else {
                    dataKeeper.saveText(String.valueOf(1.2f), "true");
                }
                // Refreshes the lock icons at once so the unlocked speed shows as available.
                initLocks();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }



    //RATE DIALOG ------------------------
    @Override
    public void onDialogRatingSelected(int selectedButton) {
        // Only button codes 1, 2 and 4 are handled; any other value leaves the dialog in place.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (selectedButton) {
            case 1: // rate now
                sPref = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putBoolean("isRated", true);
                // commit writes synchronously, so the flag is stored before the store page opens.
                ed.commit();
                isRated = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Removes the dialog by the tag used when it was added in rate and
                // switchGameToTypes.
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_rating"));
                fragmentTransaction.commitAllowingStateLoss();
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                break;

            case 2: // dismiss
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_rating"));
                fragmentTransaction.commitAllowingStateLoss();
                break;

            case 4: // don't ask again
                sPref = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor ed1 = sPref.edit();
                ed1.putBoolean("isRated", true);
                ed1.commit();
                isRated = true;
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_rating"));
                fragmentTransaction.commitAllowingStateLoss();
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
   }

    /**
     * Fires on every third call overall; on a back action with isInnerAds set and dial loaded it
     * shows dial and clears the flag, otherwise it sets the flag so a later eligible call can show
     * the inner ad.
     */
    void showMixInterstitial(boolean isOnBack) {

        if (actionCounter > 1) {
            actionCounter = 0;
            if (isOnBack && isInnerAds && dial.isLoaded()) {
                dial.show(getSupportFragmentManager(), "tag");
                isInnerAds = false;
                Log.e(TAG, "show inner");
            } else {
                isInnerAds = true;
                Log.e(TAG, "show google");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every button plays the click and raises countADS and actionCounter, so any tap moves the
        // ad gates closer to opening.
        switch (v.getId()) {
            case R.id.btn_start: {
                actionCounter++;
                countADS++;
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                previousFragment = "Start";
                currentFragment = "Select";
                action = "Forward";

                showGoogleADS();
                // Same post-check as showElement: countADS == 2 means the gate stayed shut and the
                // move happens now.
                if (countADS == 2 || !isNetworkConnected() || !mInterstitialAd.isLoaded()) {
                    switchStartToTypes();
                }
                break;
            }

            case R.id.btn_more: {
                actionCounter++;
                countADS++;
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                moreGames();
                break;
            }
            case R.id.imageViewRate: {
                actionCounter++;
                countADS++;
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                rate();
                break;
            }
            case R.id.btn_types_1: {
                actionCounter++;
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                countADS++;
                previousFragment = "Select";
                currentFragment = "Game1";
                action = "Forward";

                showElement(1f);

                break;
            }
            case R.id.btn_types_2: {
                actionCounter++;
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                countADS++;
                previousFragment = "Select";
                currentFragment = "Game2";
                action = "Forward";

                showElement(1.2f);

                break;
            }
            case R.id.btn_types_3: {
                actionCounter++;
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                countADS++;
                previousFragment = "Select";
                currentFragment = "Game3";
                action = "Forward";

                showElement(.8f);

                break;
            }
            // Toggles sampling; while it runs, each volume callback triggers torch pulses, and the
            // button image shows the current state.
            case R.id.btn_start_game: {
                countADS++;
                actionCounter++;
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                if (recordingSampler.isRecording()) {
                    recordingSampler.stopRecording();
                    ((ImageView) findViewById(R.id.btn_start_game)).setImageResource(R.drawable.btn_start);
                } else {

                    Log.e(TAG, "start record");
                    recordingSampler.startRecording();
                    ((ImageView) findViewById(R.id.btn_start_game)).setImageResource(R.drawable.btn_start_1);
                }
                break;
            }
        }
    }

    /**
     * Uses the same "dialog_rating" tag, so onDialogRatingSelected can find and remove it.
     */
    public void rate() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        DialogRaitingFragment dialogRaitingFragment = new DialogRaitingFragment();
        fragmentTransaction.add(R.id.main, dialogRaitingFragment, "dialog_rating");
        fragmentTransaction.commitAllowingStateLoss();
    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treats any active network entry as online, without checking whether it is actually
        // connected.
        return cm.getActiveNetworkInfo() != null;
    }

}
