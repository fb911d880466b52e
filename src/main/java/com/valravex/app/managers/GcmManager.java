/*
 * Checks that the device has Google Play Services and a push registration token for the current
 * app build. checkPlayServices is the entry point. When services are missing, it shows a toast
 * and, if an activity was given, the Play Services error dialog. When they are present, it reads
 * the stored token and, if none is valid, registers in the background and stores the new token
 * together with the app version code.
 */
package com.valravex.app.managers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.valravex.app.utils.AsyncTaskCompat;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmManager {

    private static final String TAG = GcmManager.class.getSimpleName();
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging mGcm;
    private Activity mActivity;

    public GcmManager(Activity activity) {
        mActivity = activity;
        mGcm = GoogleCloudMessaging.getInstance(activity);
    }

    /**
     * Reads the versionCode of this app's own package and turns a lookup failure into a
     * RuntimeException.
     */
    private static int getAppVersion(Context context) {
        
    	try {
		    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    throw new RuntimeException("Could not get package name: " + e);
		}
    }

    /**
     * Returns an empty string both when no token is stored and when the stored version differs
     * from the current one. For example, a token saved under version 12 is ignored once
     * versionCode is 13, which forces a new registration after each update.
     */
    private String getRegistrationId() {
    	String registrationId = PreferencesManager.getGcmToken();

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, the registration ID is discarded.
    	int registeredVersion = PreferencesManager.getAppVersion();
        final int currentVersion = getAppVersion(ContextManager.get());

        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * register blocks on the network, so it runs in an AsyncTask. On any exception nothing is
     * saved, so the next checkPlayServices call tries again.
     */
    private void registerInBackground() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (mGcm == null) mGcm = GoogleCloudMessaging.getInstance(ContextManager.get());
                    String regid = mGcm.register(SENDER_ID);
                    storeRegistrationId(ContextManager.get(), regid);
                } catch (Exception ex) {
                    LogD.e(TAG, ex.getMessage(), ex);
                }
                return null;
            }

        };

        AsyncTaskCompat.execute(task);
    }

    /**
     * Token and version code are saved together, so getRegistrationId can later tell whether the
     * token belongs to this build.
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);

        PreferencesManager.saveGcmtoken(regId);
        PreferencesManager.saveAppVersion(appVersion);
    }

    /**
     * Returns true once services are available, even while registration is still running. Returns
     * false when services are missing, whether or not the user can recover.
     */
    public boolean checkPlayServices() {

        boolean result = false;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ContextManager.get());

    
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                ToastUtils.show("Necesitas instalar Google Play Services");
				try {
					
					if (mActivity != null){
						// The dialog is built only when an activity was given to the constructor;
						// any Throwable from building or showing it is only logged.
						GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
								PLAY_SERVICES_RESOLUTION_REQUEST).show();
		            }
				} catch (Throwable e) {
					Log.i(TAG, "This device is not supported, please upgrade Google Play Services.");
				}
				
            } else {
                Log.i(TAG, "This device is not supported.");
            }
        } else {
            String regid = getRegistrationId();

            if (regid.isEmpty()) {
                registerInBackground();
            }

            result = true;
        }


        return result;
    }
}
