/*
 * Lists the Bluetooth devices paired with the default adapter as a JSON string that Gson builds
 * from BTInfoResponse, holding an errMessage and an info list. getJsonInfo reads each bonded
 * device's name, bond state and class, and the two helpers turn the state and the major class into
 * names. Every outcome, including exceptions, comes back as JSON instead of being thrown, and
 * errMessage is empty only when the list has entries.
 */
package com.galratix.app.vrplayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothInfoPlugin {

    static final String MES_NO_CONNECTED_DEVICE = "接続されているBluetooth機器が存在しません。";
    static final String MES_FAILURE_GET_DEVICE_INFO = "Bluetooth機器情報の取得に失敗しました。";

    public static String getJsonInfo() {
        ArrayList<BTInfo> infoList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            // If the adapter is null, the next line throws and the catch turns that into the
            // failure message.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getBondedDevices returns paired devices whether or not they are currently connected.
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();

            if (bluetoothDevices.size() < 1) {
                return gson.toJson(new BTInfoResponse(MES_NO_CONNECTED_DEVICE, infoList));
            }

            // The major class names the category, while the full device-class integer is stored
            // unchanged as minorType.
            for (BluetoothDevice device : bluetoothDevices) {
                infoList.add(new BTInfo(device.getName(),
                        getStateName(device.getBondState()),
                        getMajorType(device.getBluetoothClass().getMajorDeviceClass()),
                        device.getBluetoothClass().getDeviceClass()));
            }

            if (infoList.size() < 1) {
                return gson.toJson(new BTInfoResponse(MES_NO_CONNECTED_DEVICE, infoList));
            }

            return gson.toJson(new BTInfoResponse("", infoList));
        } catch (Exception e) {
            // The exception is logged to Crashlytics while the caller still gets JSON, and any
            // devices added before the failure stay in the returned list.
            FirebaseCrashlytics.getInstance().log(e.toString());
            return gson.toJson(new BTInfoResponse(MES_FAILURE_GET_DEVICE_INFO, infoList));
        }
    }

    /**
     * Maps the three bond-state constants to lowercase names, and any other value yields
     * "unknown"; devices taken from getBondedDevices normally give "bonded".
     */
    private static String getStateName(int state) {
        String stateName = "unknown";

        switch (state) {
            case BluetoothDevice.BOND_NONE:
                stateName = "none";
                break;
            case BluetoothDevice.BOND_BONDING:
                stateName = "bonding";
                break;
            case BluetoothDevice.BOND_BONDED:
                stateName = "bonded";
                break;
        }

        return stateName;
    }

    /**
     * Covers eleven major classes, and any value not listed returns "unknown".
     */
    private static String getMajorType(int type) {
        String majorType = "unknown";
        switch (type) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                majorType = "AUDIO_VIDEO";
                break;
            case BluetoothClass.Device.Major.COMPUTER:
                majorType = "COMPUTER";
                break;
            case BluetoothClass.Device.Major.HEALTH:
                majorType = "HEALTH";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                majorType = "IMAGING";
                break;
            case BluetoothClass.Device.Major.MISC:
                majorType = "MISC";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                majorType = "NETWORKING";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                majorType = "PERIPHERAL";
                break;
            case BluetoothClass.Device.Major.PHONE:
                majorType = "PHONE";
                break;
            case BluetoothClass.Device.Major.TOY:
                majorType = "TOY";
                break;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                majorType = "UNCATEGORIZED";
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                majorType = "WEARABLE";
                break;
        }

        return majorType;
    }

    /**
     * Gson serializes this field by field and skips null fields by default, so a device whose name
     * is null has no deviceName key.
     */
    static class BTInfo {
        String deviceName;
        String state;
        String majorType;
        int minorType;

        BTInfo(String deviceName, String state, String majorType, int minorType) {
            this.deviceName = deviceName;
            this.state = state;
            this.majorType = majorType;
            this.minorType = minorType;
        }
    }

    /**
     * The envelope has the same shape as the audio report, errMessage plus info.
     */
    static class BTInfoResponse {
        String errMessage;
        ArrayList<BTInfo> info;

        BTInfoResponse(String message, ArrayList<BTInfo> info) {
            this.errMessage = message;
            this.info = info;
        }
    }
}
