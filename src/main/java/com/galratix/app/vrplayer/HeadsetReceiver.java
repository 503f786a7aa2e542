/*
 * Forwards two broadcasts to the Unity object "ExternalDeviceManager" as messages with an empty
 * argument: a wired headset being plugged in and a Bluetooth ACL connection. Unplugging, any other
 * headset state and all other actions send no message.
 */
package com.galratix.app.vrplayer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class HeadsetReceiver extends BroadcastReceiver
{
    private static final String UNITY_GO_NAME_HEADSET_MANAGER = "ExternalDeviceManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case Intent.ACTION_HEADSET_PLUG:
                // 有線イヤホンの接続を通知
                int state = intent.getIntExtra("state", -1);
                switch(state) {
                    case 0:
                        break;
                    case 1:
                        UnityPlayer.UnitySendMessage(
                                UNITY_GO_NAME_HEADSET_MANAGER,
                                "OnAudioDeviceConnectedNative",
                                "");
                        break;
                }
                break;
            // Sent for any Bluetooth device that opens an ACL link, not only audio devices, since
            // the device type is not checked.
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // Bluetoothイヤホンの接続を通知
                UnityPlayer.UnitySendMessage(
                        UNITY_GO_NAME_HEADSET_MANAGER,
                        "OnBluetoothDeviceConnectedNative",
                        "");
                break;
        }
    }
}
