/*
 * Hosts the Unity player and bridges Android events into it. onCreate may force GLES 2.0 through
 * the launch intent before the base activity starts. It then stores the player and application
 * context in statics, blocks screenshots and recording, registers receivers for media mount/eject
 * and headset or Bluetooth connection, and initializes LoginManager; onDestroy cancels the app's
 * notifications and unregisters both receivers. Media keys, deep-link URIs and notification
 * permission results are forwarded to named GameObjects with UnityPlayer.UnitySendMessage. The
 * static passcode methods post full-screen views onto the main thread and read the statics, so
 * they work only after onCreate has run.
 */
package com.galratix.app.vrplayer;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
    private SDCardReceiver mSDCardReceiver = null;
    private HeadsetReceiver monitorHeadsetReceiver = null;

    /**
     * Both statics are set in onCreate and never cleared, so they stay null until the first
     * activity is created and afterwards hold the latest one.
     */
    private static UnityPlayer mCustomUnityPlayer;
    private static Context mContext;

    /**
     * GameObject names passed to UnitySendMessage; each must match an object in the running Unity
     * scene or the message is not delivered.
     */
    private static final String UNITY_GO_NAME_SCHEME_MANAGER = "SchemeManager";
    private static final String UNITY_GO_NAME_REMOTE_CONTROLLER_MANAGER = "RemoteControllerManager";
    private static final String UNITY_GO_NAME_PERMISSION_MANAGER = "PermissionManager";

    /**
     * Only permission results carrying this request code are handled in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_MULTI_PERMISSIONS = 101;

    public static UnityPlayer getUnityPlayer() {
        return mCustomUnityPlayer;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The extra is put on the intent before super.onCreate so the base activity finds it when
        // it reads the intent to start the player.
        if (GlesMode.IsGlesMode20(getApplicationContext(), this)) {
            getIntent().putExtra("unity", "-force-gles20");
        }

        super.onCreate(bundle);

        // The application context, not the activity, is what the passcode views receive through
        // this static.
        mContext = getApplicationContext();

        // Customized unity player
        mCustomUnityPlayer = mUnityPlayer;

        // FLAG_SECURE: 画面のキャプチャ・録画を防ぐ
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //SDCardReceiver
        mSDCardReceiver = new SDCardReceiver();
        // The media broadcasts carry a file: URI for the mount point, and an intent with data only
        // matches a filter that declares its scheme, so without addDataScheme these would never
        // arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(mSDCardReceiver, filter);
      
        //HeadsetReceivers
        monitorHeadsetReceiver = new HeadsetReceiver();
        // Headset and ACL broadcasts carry no data URI, so this filter declares no scheme.
        IntentFilter hfilter = new IntentFilter();
        hfilter.addAction(Intent.ACTION_HEADSET_PLUG);
        hfilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(monitorHeadsetReceiver, hfilter);
      
        //LoginManager
        LoginManager.init(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Removes every notification this app has posted when the activity goes away.
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Each receiver was registered exactly once in onCreate; unregistering one that is not
        // registered throws IllegalArgumentException, so these calls rely on onCreate having
        // completed.
        unregisterReceiver(monitorHeadsetReceiver);
        unregisterReceiver(mSDCardReceiver);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The deep link is sent on each resume while it is present; clearing the data afterwards
        // keeps a later resume with the same intent from sending the URL again.
        Uri uri = getIntent().getData();
        if (uri != null) {
            UnityPlayer.UnitySendMessage(UNITY_GO_NAME_SCHEME_MANAGER, "OnOpenUrl", uri.toString());
            getIntent().setData(null);
        }
    }

    /**
     * Can be called from any thread, because the view is built and added later on the main thread.
     * The try only covers posting; an exception thrown inside the posted block is not caught here.
     */
    public static void showPassCodeLockView(String currentPasscode) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            mainHandler.post(() -> {
                // MATCH_PARENT in both directions makes the overlay cover the whole player.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                PassCodeLockView passCodeLockView = new PassCodeLockView(mContext, currentPasscode);
                passCodeLockView.setLayoutParams(params);
                getUnityPlayer().addViewToPlayer(passCodeLockView, false);
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public static void showPassCodeSettingView(boolean isConfigured) {
        // Uses an empty string when no current passcode is given.
        showPassCodeSettingView(isConfigured, "");
    }

    /**
     * Same flow as showPassCodeLockView, except that the setting view is told whether a passcode
     * is already configured and what the current one is.
     */
    public static void showPassCodeSettingView(boolean isConfigured, String currentPasscode) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            mainHandler.post(() -> {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                PassCodeSettingView passCodeSettingView = new PassCodeSettingView(mContext, isConfigured, currentPasscode);
                passCodeSettingView.setLayoutParams(params);
                getUnityPlayer().addViewToPlayer(passCodeSettingView, false);
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
   
    /**
     * Only ACTION_DOWN sends a message, so each press is reported once, not again on release.
     * Every event still goes to super, so volume and other keys keep their normal handling. Keys
     * that are not listed send their code as text; for example, KEYCODE_BACK sends "4".
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK: {
                    UnityPlayer.UnitySendMessage(UNITY_GO_NAME_REMOTE_CONTROLLER_MANAGER, "OnRemoteControlPlayPauseNative", "");
                    break;
                }
                case KeyEvent.KEYCODE_VOLUME_MUTE: {
                    onClickMute();
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    UnityPlayer.UnitySendMessage(UNITY_GO_NAME_REMOTE_CONTROLLER_MANAGER, "OnRemoteControlNextSkipNative", "");
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    UnityPlayer.UnitySendMessage(UNITY_GO_NAME_REMOTE_CONTROLLER_MANAGER, "OnRemoteControlPrevSkipNative", "");
                    break;
                }
                default: {
                    // 他のキーが押された時にログ送る用
                    UnityPlayer.UnitySendMessage(UNITY_GO_NAME_REMOTE_CONTROLLER_MANAGER, "OnRemoteControlSendKeyEventLogNative", String.valueOf(event.getKeyCode()));
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Toggles mute on the music stream. On API 23 and later it reads the mute state and adjusts
     * with the volume UI shown. Earlier versions mute when the volume is non-zero and unmute when
     * it is 0; for example, volume 7 gives setStreamMute(..., true).
     */
    private void onClickMute() {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (manager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (manager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                manager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_UNMUTE,
                        AudioManager.FLAG_SHOW_UI
                );
            } else {
                manager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_MUTE,
                        AudioManager.FLAG_SHOW_UI
                );
            }
        } else {
            manager.setStreamMute(
                    AudioManager.STREAM_MUSIC,
                    manager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0
            );
        }
    }

    /**
     * Other request codes are ignored, and so are the empty result arrays Android delivers when a
     * request is interrupted. Of the returned permissions, only POST_NOTIFICATIONS is reported, as
     * the string "true" or "false".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_MULTI_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                     switch(permissions[i]){
                         case Manifest.permission.POST_NOTIFICATIONS:
                             boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                             UnityPlayer.UnitySendMessage(UNITY_GO_NAME_PERMISSION_MANAGER, "OnNotificationPermissionResultNative", isGranted ? "true" : "false");
                             break;
                         default:
                             break;
                     }
                }
            }
        }
    }
}
