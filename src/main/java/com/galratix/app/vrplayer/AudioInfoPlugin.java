/*
 * Reports connected audio devices for one direction as a JSON string of the form {"errMessage":
 * ..., "info": [...]}, which Gson builds from AudioInfoResponse. The public getters choose outputs
 * or inputs. getJsonInfo then lists devices through AudioManager, skips built-in and telephony
 * ones, and names each type through getTypeName. Every path, including failures, returns JSON, and
 * errMessage is empty only when at least one device remains.
 */
package com.galratix.app.vrplayer;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AudioInfoPlugin {

    /**
     * Each message goes into errMessage, together with the device list as it stands when that path
     * returns.
     */
    static final String MES_NOT_GET_INFO_LESS_THAN_SDK22 = "Android5.1以下の端末のオーディオ情報の取得はできません。";
    static final String MES_NO_CONNECTED_DEVICE = "接続されているオーディオ機器が存在しません。";
    static final String MES_FAILURE_GET_DEVICE_INFO = "オーディオ機器情報の取得に失敗しました。";

    public static String getOutputJsonInfo(Context context) {
        return getJsonInfo(context, AudioManager.GET_DEVICES_OUTPUTS);
    }

    public static String getInputJsonInfo(Context context) {
        return getJsonInfo(context, AudioManager.GET_DEVICES_INPUTS);
    }

    static String getJsonInfo(Context context, int flag) {
        ArrayList<AudioInfo> infoList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            // AudioManager.getDevices exists only from API 23, so older releases get the first
            // message without any query.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return gson.toJson(new AudioInfoResponse(MES_NOT_GET_INFO_LESS_THAN_SDK22, infoList));
            } else {
                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                AudioDeviceInfo[] audioDevices = audioManager.getDevices(flag);

                // This check and the second one below give the same message, so having no devices
                // and having only filtered ones look alike. For example, a phone with just a
                // speaker, an earpiece and a mic ends the loop with an empty list.
                if (audioDevices.length < 1) {
                    return gson.toJson(new AudioInfoResponse(MES_NO_CONNECTED_DEVICE, infoList));
                }

                for (AudioDeviceInfo deviceInfo : audioDevices) {
                    int type = deviceInfo.getType();
                    if (type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                            || type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                            || type == AudioDeviceInfo.TYPE_TELEPHONY
                            || type == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                        continue; // 内蔵機器と通話用デバイスは除外する
                    }
                    // getProductName returns a CharSequence, hence the toString call. If anything
                    // in the loop throws, the failure response still carries the devices added
                    // before the exception.
                    infoList.add(new AudioInfo(deviceInfo.getProductName().toString(), getTypeName(type)));
                }

                if (infoList.size() < 1) {
                    return gson.toJson(new AudioInfoResponse(MES_NO_CONNECTED_DEVICE, infoList));
                }

                return gson.toJson(new AudioInfoResponse("", infoList));
            }
        } catch (Exception e) {
            // The exception text is logged to Crashlytics instead of being rethrown, so the caller
            // always receives JSON.
            FirebaseCrashlytics.getInstance().log(e.toString());
            return gson.toJson(new AudioInfoResponse(MES_FAILURE_GET_DEVICE_INFO, infoList));
        }
    }

    /**
     * Maps only the eight listed device types to their constant names; any other type, such as USB
     * or HDMI, becomes "TYPE_UNKNOWN".
     */
    private static String getTypeName(int typeId) {
        String typeName = "TYPE_UNKNOWN";
        switch(typeId) {
            case AudioDeviceInfo.TYPE_TV_TUNER:
                typeName = "TYPE_TV_TUNER";
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                typeName = "TYPE_WIRED_HEADPHONES";
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                typeName = "TYPE_WIRED_HEADSET";
                break;
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                typeName = "TYPE_LINE_ANALOG";
                break;
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                typeName = "TYPE_LINE_DIGITAL";
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                typeName = "TYPE_BLUETOOTH_SCO";
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                typeName = "TYPE_BLUETOOTH_A2DP";
                break;
            case AudioDeviceInfo.TYPE_FM_TUNER:
                typeName = "TYPE_FM_TUNER";
                break;
        }
        return typeName;
    }

    /**
     * Gson writes fields by name, so deviceName and type become the JSON keys of each entry.
     */
    static class AudioInfo {
        String deviceName;
        String type;

        AudioInfo(String deviceName, String type) {
            this.deviceName = deviceName;
            this.type = type;
        }
    }

    /**
     * errMessage and info are the two top-level JSON keys, and info is always a list, possibly
     * empty.
     */
    static class AudioInfoResponse {
        String errMessage;
        ArrayList<AudioInfo> info;

        AudioInfoResponse(String message, ArrayList<AudioInfo> info) {
            this.errMessage = message;
            this.info = info;
        }
    }

}
