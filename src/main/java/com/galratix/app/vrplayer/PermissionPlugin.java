/*
 * Static helpers for the notification permission: they check whether it is granted and whether a
 * rationale should be shown, and queue it for one batched runtime request.
 */
package com.galratix.app.vrplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionPlugin {
    /**
     * Pending permission names shared by all callers; adding the same name twice keeps both
     * entries.
     */
    private static ArrayList<String> requestPermissions = new ArrayList<>();
    public static boolean hasNotificationPermission(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean isNotificationRejected(Activity activity){
        // shouldShowRequestPermissionRationale returns true after the user has declined once, so
        // true here reflects an earlier denial.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }
    public static void addNotificationPermissionToRequestList(){
        requestPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
    }
    /**
     * Results arrive in the activity's onRequestPermissionsResult with code
     * REQUEST_MULTI_PERMISSIONS; an empty list sends nothing.
     */
    public static void requestPermissions(Activity activity){
        if (!requestPermissions.isEmpty()){
            // The list is cleared afterwards, so each addition is requested once.
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[0]), CustomUnityPlayerActivity.REQUEST_MULTI_PERMISSIONS);
            requestPermissions.clear();
        }
    }
}
