/*
 * Robolectric tests that launch CustomUnityPlayerActivity through a UnityHost before each test and
 * drive the device plugins with command strings passed to host.exec, the way Unity calls them.
 * Each test then checks the returned values, the messages collected by Unity.messages(), log lines
 * found by Unity.logged, or the state of shadowed Android services such as sensors, audio,
 * Bluetooth and permissions. DownloadUtil's cached directory path is cleared before each launch,
 * so a path cached by one test cannot reach the next.
 */
package com.galratix.app.vrplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.galratix.app.vrplayer.common.DownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Set;

/** Jobs 14, 15 and 18 to 24: the small device-side plugins, called as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {
    /**
     * JUnit creates one test-class instance per test method, so each test gets its own host and
     * launched activity.
     */
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() {
        // sdCardEjectMakesTheStoragePathsBeReadAgain shows that DownloadUtil keeps a path between
        // calls, so without this clear one test's path would carry into another.
        DownloadUtil.clearDirPath();
        host.launch(CustomUnityPlayerActivity.class, null);
    }

    /**
     * The launched activity serves as the Context for system services and broadcasts.
     */
    private Context context() {
        return host.activity();
    }

    @Test
    public void capacityWithoutACard() throws Exception {
        // With no card, the free space of the data directory in GiB (bytes divided by 1024^3) must
        // match within 0.01, external storage reports unusable, and its capacity comes back as
        // -1.0f.
        assertEquals(android.os.Environment.getDataDirectory().getFreeSpace() / Math.pow(1024, 3),
                (Float) host.exec("CapacityPlugin.GetAvailableCapacityGB"), 0.01);
        assertEquals(false, host.exec("CapacityPlugin.CanUseExternalStorage"));
        assertEquals(-1.0f, host.exec("CapacityPlugin.GetAvailableExternalCapacityGB"));
    }

    @Test
    public void sdCardEjectMakesTheStoragePathsBeReadAgain() {
        File old = new File("/storage/ejected");
        // A wrapper context whose getExternalFilesDir returns /storage/ejected seeds the path; the
        // next call with the plain context still gets that file, proving the path is kept rather
        // than read again.
        DownloadUtil.getDownloadDirPath(new ContextWrapper(context()) {
            @Override
            public File getExternalFilesDir(String type) {
                return old;
            }
        }, DownloadUtil.DownloadDest.INTERNAL.ordinal());
        assertEquals(old, DownloadUtil.getDownloadDirPath(context(), DownloadUtil.DownloadDest.INTERNAL.ordinal()));

        // After an ACTION_MEDIA_EJECT for that path and host.settle(), the path must come from the
        // real context's external files dir again.
        context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(old)));
        host.settle();
        assertEquals(context().getExternalFilesDir(null), DownloadUtil.getDownloadDirPath(context(), DownloadUtil.DownloadDest.INTERNAL.ordinal()));
    }

    @Test
    public void resumePointIsKeptPerContentAndPart() throws Exception {
        // A second set for the same content id and part replaces the first; another part or
        // another content id has no stored point and reads as 0.
        host.exec("PlayerResumePlugin.setResumePoint cid_001 2 93.5");
        host.exec("PlayerResumePlugin.setResumePoint cid_001 2 120.25");
        assertEquals(120.25f, host.exec("PlayerResumePlugin.getResumePoint cid_001 2"));
        assertEquals(0f, host.exec("PlayerResumePlugin.getResumePoint cid_001 3"));
        assertEquals(0f, host.exec("PlayerResumePlugin.getResumePoint cid_002 2"));
    }

    @Test
    public void gyroscopeRatesFollowSensorEventsUntilStopped() throws Exception {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope is added to the shadow SensorManager before the plugin is created and
        // started, so a sensor exists for it.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        // The commands beginning with a dot are addressed to the GyroscopeSensor created here.
        host.exec("new GyroscopeSensor");
        host.exec(".start");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0.1f, -0.2f, 0.3f}).build());
        assertArrayEquals(new float[]{0.1f, -0.2f, 0.3f}, (float[]) host.exec(".getAngularVelocity"), 0f);
        host.exec(".stop");
        // An event sent after stop must not change the reading: the earlier rates 0.1, -0.2, 0.3
        // are still returned, not 9, 9, 9.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{9f, 9f, 9f}).build());
        assertArrayEquals(new float[]{0.1f, -0.2f, 0.3f}, (float[]) host.exec(".getAngularVelocity"), 0f);
    }

    @Test
    public void glesModeIsAppliedAtTheNextStart() throws Exception {
        assertEquals(false, host.exec("GlesMode.IsGlesMode20"));
        // The GLES 2.0 setting reads back at once but shows up only in a second host launched
        // afterwards, whose activity intent must carry the unity extra -force-gles20.
        host.exec("GlesMode.SetGlesMode20 true");
        assertEquals(true, host.exec("GlesMode.IsGlesMode20"));

        UnityHost next = new UnityHost();
        next.launch(CustomUnityPlayerActivity.class, null);
        assertEquals("-force-gles20", next.activity().getIntent().getStringExtra("unity"));
    }

    @Test
    public void deviceInfoReportsScreenLanguageAudioAndBluetooth() throws Exception {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        // The expected value is the longer physical side in millimetres: pixels over dpi gives
        // inches, times 25.4; for example 1920 px at 480 dpi is 4 inches, or 101.6 mm, with the
        // plugin allowed to differ by up to 1.
        float longest = Math.max(metrics.heightPixels / metrics.ydpi, metrics.widthPixels / metrics.xdpi) * 25.4f;
        assertEquals(longest, (Float) host.exec("DeviceScreenSizesPlugin.getDeviceScreenHeight"), 1f);
        assertEquals("en_US", host.exec("DeviceInfoPlugin.getLanguage"));

        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        // A built-in speaker alone yields the no-connected-device message with an empty info
        // array; wired headphones yield an empty error and one TYPE_WIRED_HEADPHONES entry, whose
        // deviceName is not fixed, so a regular expression checks it.
        shadowOf(audio).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        assertEquals("{\"errMessage\":\"" + AudioInfoPlugin.MES_NO_CONNECTED_DEVICE + "\",\"info\":[]}", host.exec("AudioInfoPlugin.getOutputJsonInfo"));
        shadowOf(audio).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        assertTrue(((String) host.exec("AudioInfoPlugin.getOutputJsonInfo")).matches("\\{\"errMessage\":\"\",\"info\":\\[\\{\"deviceName\":\".*\",\"type\":\"TYPE_WIRED_HEADPHONES\"}]}"));

        // With BLUETOOTH_CONNECT granted and no bonded devices yet, the plugin reports its
        // no-connected-device message.
        shadowOf((android.app.Application) context().getApplicationContext()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("{\"errMessage\":\"" + BluetoothInfoPlugin.MES_NO_CONNECTED_DEVICE + "\",\"info\":[]}", host.exec("BluetoothInfoPlugin.getJsonInfo"));
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ShadowBluetoothDevice shadow = org.robolectric.shadow.api.Shadow.extract(headset);
        shadow.setName("Headset");
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        // ReflectionHelpers calls the int constructor of BluetoothClass for
        // AUDIO_VIDEO_HEADPHONES; the JSON then gives majorType AUDIO_VIDEO and the raw device
        // class as minorType.
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(headset));
        assertEquals("{\"errMessage\":\"\",\"info\":[{\"deviceName\":\"Headset\",\"state\":\"bonded\",\"majorType\":\"AUDIO_VIDEO\",\"minorType\":"
                + BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES + "}]}", host.exec("BluetoothInfoPlugin.getJsonInfo"));
    }

    @Test
    public void headsetPlugAndBluetoothConnectReachUnity() {
        // An unplug (state 0) and a plug (state 1) are both broadcast, yet only one audio message
        // is expected, so only the plug reaches Unity; the ACL connection adds the Bluetooth
        // message.
        context().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        context().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        context().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        host.settle();
        assertEquals(List.of("ExternalDeviceManager.OnAudioDeviceConnectedNative()",
                "ExternalDeviceManager.OnBluetoothDeviceConnectedNative()"), Unity.messages());
    }

    @Test
    public void notificationPermissionIsRequestedAndItsResultForwarded() throws Exception {
        // Requesting must ask for POST_NOTIFICATIONS alone, with REQUEST_MULTI_PERMISSIONS as the
        // request code.
        assertEquals(false, host.exec("PermissionPlugin.hasNotificationPermission"));
        host.exec("PermissionPlugin.addNotificationPermissionToRequestList");
        host.exec("PermissionPlugin.requestPermissions");
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(host.activity()).getLastRequestedPermission().requestedPermissions);
        assertEquals(CustomUnityPlayerActivity.REQUEST_MULTI_PERMISSIONS, shadowOf(host.activity()).getLastRequestedPermission().requestCode);

        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        // Three results arrive for request code 101: denied, an empty grant array and granted;
        // only false then true are expected, so the empty result sends nothing.
        host.activity().onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED});
        host.activity().onRequestPermissionsResult(101, asked, new int[0]);
        host.activity().onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("PermissionManager.OnNotificationPermissionResultNative(false)",
                "PermissionManager.OnNotificationPermissionResultNative(true)"), Unity.messages());
    }

    @Test
    public void latencyTracesReachPerformanceWithTheirAttributes() throws Exception {
        // The second stop has no open playback trace, and exactly two stop lines are expected
        // under the Performance tag, so it logs nothing; each stop line carries the channel and
        // control types given at start.
        host.exec("LatencyTracer.startTraceLatencyPlayback vod play");
        host.exec("LatencyTracer.stopTraceLatencyPlayback");
        host.exec("LatencyTracer.stopTraceLatencyPlayback");
        host.exec("LatencyTracer.startTraceLatencyGetStreamUrl live start");
        host.exec("LatencyTracer.stopTraceLatencyGetStreamUrl");
        assertEquals(2, org.robolectric.shadows.ShadowLog.getLogsForTag("Performance").stream().filter(l -> l.msg.startsWith("stop ")).count());
        assertTrue(Unity.logged("Performance", "stop latency_playback {channel_type=vod, control_type=play}"));
        assertTrue(Unity.logged("Performance", "stop latency_get_stream_url {channel_type=live, control_type=start}"));
    }
}
