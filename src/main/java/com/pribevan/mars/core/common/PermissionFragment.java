/*
 * Runs one permission request through a Fragment. onCreate reads a single permission or an array
 * from its arguments and starts the request, and onRequestPermissionsResult sorts the answers into
 * three lists and reports them. Success is all or nothing: the granted list is sent only when
 * every requested permission was granted. Otherwise the never-ask and denied lists are each sent
 * if not empty, and any grants in a partial result go unreported. IsNative must be set before the
 * result arrives, because it chooses the receiver.
 */
package com.pribevan.mars.core.common;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Requests the permissions given in the arguments under request code 1, as itself, so that Android
 * answers to onRequestPermissionsResult (Android 6.0 and above; below it permissions are granted at
 * install and there is nothing to ask). It reports results as
 * granted (1), never-ask (2) or denied (0), to PermissionManager when IsNative is set and to
 * MarsMain otherwise.
 */
public class PermissionFragment extends Fragment {
        /**
         * Package-private so code in this package can set it; it is read only when results arrive.
         */
        boolean IsNative = false;
        /**
         * These lists are rebuilt on each result callback, so they hold only the latest answer.
         */
        ArrayList<String> granted_permissions;
        ArrayList<String> never_ask_permissions;
        ArrayList<String> denied_permissions;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The single-permission key is checked first, so if both keys are present the array is
        // ignored.
        if (getArguments().containsKey("permission")) {
            String permission = getArguments().getString("permission");
            String[] permissions = new String[1];
            permissions[0] = permission;
            // Below API 23 nothing is requested, no result callback follows, and so no report is
            // sent.
            if (Build.VERSION.SDK_INT >= 23)
                requestPermissions(permissions, 1);
        } else if (getArguments().containsKey("permissions")) {
            String[] permissions = getArguments().getStringArray("permissions");
            if (permissions == null) {
                UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(permissions, 1);
            }
        }

    }
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:" + Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));
        granted_permissions = new ArrayList<>();
        never_ask_permissions = new ArrayList<>();
        denied_permissions = new ArrayList<>();
        switch (requestCode) {
            case 1:
                // Relies on grantResults having the same length and order as permissions.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :" + permission);
                        granted_permissions.add(permission);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        /**
                         * Android 6.0 and above only
                         */
                        if (Build.VERSION.SDK_INT >= 23)
                        {
                            // After a denial, a false rationale flag is treated as never-ask; a
                            // true one means a plain denial that can be asked again.
                            boolean showRationale = shouldShowRequestPermissionRationale(permission);
                            if (!showRationale)
                            {
                                never_ask_permissions.add(permission);
                            }
                            else
                            {
                                denied_permissions.add(permission);
                            }
                        }
                    }
                }
                // Example: if camera and microphone are requested and only camera is granted, the
                // count is 1 of 2, so this branch is skipped and the camera grant is not reported.
                if(granted_permissions.size() == permissions.length)
                {
                    //Allow
                    String[] grant_array = new String[granted_permissions.size()];
                    for(int i = 0; i < granted_permissions.size(); i++)
                    {
                        grant_array[i] = granted_permissions.get(i);
                    }
                    if(IsNative) {
                        PermissionManager.Instance().SendMessageToPermissionManager(1, grant_array);
                    }
                    else{
                        // MarsMain messages use "0" as the first argument and the result code as a
                        // string, matching the numeric codes sent to PermissionManager.
                        MarsMain.Instance().SendMessage("0", "1", grant_array);
                    }
                }
                else{
                    // Both the never-ask and the denied reports can go out for one request,
                    // never-ask first.
                    if(never_ask_permissions.size() > 0)
                    {
                        //never ask again
                        String[] never_ask_array = new String[never_ask_permissions.size()];
                        for(int i = 0; i < never_ask_permissions.size(); i++)
                        {
                            never_ask_array[i] = never_ask_permissions.get(i);
                        }
                        if(IsNative) {
                            PermissionManager.Instance().SendMessageToPermissionManager(2, never_ask_array);
                        }
                        else{
                            MarsMain.Instance().SendMessage("0", "2", never_ask_array);
                        }
                    }
                    if(denied_permissions.size() > 0){
                        //Deny
                        String[] denied_array = new String[denied_permissions.size()];
                        for(int i = 0; i < denied_permissions.size(); i++)
                        {
                            denied_array[i] = denied_permissions.get(i);
                        }
                        if(IsNative) {
                            PermissionManager.Instance().SendMessageToPermissionManager(0, denied_array);
                        }
                        else{
                            MarsMain.Instance().SendMessage("0", "0", denied_array);
                        }
                    }

                }
                break;
        }
    }

}
