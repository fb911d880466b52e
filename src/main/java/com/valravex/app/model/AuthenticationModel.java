/*
 * Takes a snapshot of device and account details when it is constructed. It reads the last known
 * location, the stored phone prefix and number, the first account email, the IMEI, the Android ID,
 * the SIM serial, the carrier and the app version. Build and locale values come from field
 * initializers. Each value is read once, so a new instance is needed to see changes. Most lookups
 * turn a null result into an empty string, and generateModelInfo turns one fresh snapshot into a
 * readable text report.
 */
package com.valravex.app.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.utils.ConnectivityUtils;
import com.torravio.android.utils.location.LocationUtils;
import com.torravio.android.utils.state.ContextManager;

import java.util.Locale;
import java.util.regex.Pattern;

public class AuthenticationModel {
    private String email;
    private String prefix;
    private String phoneNumber;

    private String osName = "Android";
    /**
     * Field initializers run before the constructor body, so the OS, brand, model and language
     * values are fixed when the object is created.
     */
    private String osVersion = Build.VERSION.RELEASE;

    private String brand = Build.BRAND;
    private String carrier;
    private String primaryEmail;
    private String deviceID;
    private String simID;
    /**
     * Holds "true" or "false" as text; isGpsTracked tests for "true" and getGpsTracked turns it
     * into "1" or "0".
     */
    private String gpsTracked;
    /**
     * Latitude and longitude stay 0.0 when there is no last known location.
     */
    private double latitude;
    private double longitude;
    private String imei;
    private String app_version;
    private String language = Locale.getDefault().getLanguage();

    private String model = Build.MODEL;

    public AuthenticationModel() {
        Location location = LocationUtils.getLastKnownLocation();

        if (location != null) {
            gpsTracked = "true";
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            gpsTracked = "false";
        }

        // Read from stored preferences when the object is built. The setters can overwrite them
        // afterwards.
        prefix = PreferencesManager.getPhonePrefix();
        phoneNumber = PreferencesManager.getPhoneNumber();

        primaryEmail = _getPrimaryEmail();
        imei = _getImei();
        deviceID = _getDeviceID();
        simID = _getSimID();

        carrier = _getCarrier();
        app_version = _getAppVersion();
    }

    /**
     * Returns "N/D" when the package lookup throws NameNotFoundException.
     */
    private String _getAppVersion() {
        String version = "N/D";

        try {
            PackageInfo pInfo = ContextManager.get().getPackageManager().getPackageInfo(ContextManager.get().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    private String _getSimID() {
        TelephonyManager telemamanger = (TelephonyManager) ContextManager.get().getSystemService(Context.TELEPHONY_SERVICE);
        String getSimSerialNumber = telemamanger.getSimSerialNumber();

        // A null serial becomes an empty string, so callers never get null here.
        if (getSimSerialNumber == null) {
            getSimSerialNumber = "";
        }

        return getSimSerialNumber;
    }

    /**
     * Unlike the other lookups, the Android ID is returned exactly as the platform gives it, with
     * no empty-string fallback.
     */
    private String _getDeviceID() {
        return Settings.Secure.getString(ContextManager.get().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the name of the first account that matches the platform email pattern, in the order
     * AccountManager lists them. If no account matches or there are no accounts, it returns an
     * empty string.
     */
    private String _getPrimaryEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(ContextManager.get()).getAccounts();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;

                if (possibleEmail != null && possibleEmail.length() > 0) {
                    return possibleEmail;
                }
            }
        }

        return "";
    }

    private String _getImei() {
        String res = "";

        TelephonyManager tm = (TelephonyManager) ContextManager.get().getSystemService(Context.TELEPHONY_SERVICE);

        // If the telephony service is missing, the result stays an empty string instead of
        // failing.
        if (tm != null) {
            res = tm.getDeviceId();

            if (res == null) {
                res = "";
            }
        }

        return res;
    }

    private String _getCarrier() {
        TelephonyManager manager = (TelephonyManager) ContextManager.get().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();

        if (carrierName == null) {
            carrierName = "";
        }

        return carrierName;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getSimID() {
        return simID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getImei() {
        return imei;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    /**
     * Example: a stored "true" gives "1" and anything else gives "0", which is the form used in
     * the report.
     */
    public String getGpsTracked() {
        return isGpsTracked() ? "1" : "0";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isGpsTracked() {
        return gpsTracked.equals("true");
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Builds a newline-separated report from a new instance, so each call repeats every lookup.
     * Connection state and type are read from ConnectivityUtils at call time, not from the model.
     */
    public static String generateModelInfo() {
        AuthenticationModel model = new AuthenticationModel();
        String res = "";

        res += "BRAND: " + model.getBrand() + "\n";
        res += "CARRIER: " + model.getCarrier() + "\n";
        res += "PRIMARY EMAIL: " + model.getPrimaryEmail() + "\n";
        res += "DEVICE ID: " + model.getDeviceID() + "\n";
        res += "SIM ID: " + model.getSimID() + "\n";
        res += "GPS TRACKED: " + model.getGpsTracked() + "\n";
        res += "GPS POS: lat " + model.getLatitude() + ", lon " + model.getLongitude() + "\n";
        res += "CONNECTED: " + (ConnectivityUtils.isConnected(ContextManager.get()) ? "YES" : "NO") + "\n";
        res += "CONNECTION TYPE: " + ConnectivityUtils.getConnectionName(ContextManager.get()) + "\n";
        res += "IMEI: " + model.getImei() + "\n";
        res += "LANGUAGE: " + model.getLanguage() + "\n";
        res += "MODEL: " + model.getModel() + "\n";
        res += "OS NAME: " + model.getOsName() + "\n";
        res += "OS VERSION: " + model.getOsVersion() + "\n";

        return res;
    }

    public String getAppVersion() {
        return app_version;
    }
}
