package com.valravex.app.managers;

import android.app.Activity;

import com.valravex.app.model.DeviceContact;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiUser;
import com.torravio.android.utils.logging.LogD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AuthenticationManager {

	private static final String TAG = AuthenticationManager.class
			.getSimpleName();

	/**
	 * Logged in means a stored token exists; isLogged only checks that it is non-null, not that it
	 * is still valid.
	 */
	public static void logIn(CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.logIn(asyncHandler);
	}

	public static boolean isLogged() {
		return PreferencesManager.getToken() != null;
	}

	public static void getCurrentRegistrationStep(CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.registrationStep(asyncHandler);
	}

	public static void startRegistration(String countryCode, String phone,
			String email, CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.startRegistration(countryCode, phone, email, asyncHandler);
	}

	public static void resendSms(CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.resendSms(asyncHandler);
	}

	public static void confirmRegistration(String smsCode,
			CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.confirmRegistration(smsCode, asyncHandler);
	}

	public static void sendUserData(String name, String gender,
			String birthday, CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.sendUserData(name, gender, birthday, asyncHandler);
	}

	public static void finishRegistration(String username, String password,
			CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.finishRegistration(username, password, asyncHandler);
	}

	public static void sendUserEmail(String email, CuzzAsyncClient.AsyncHandler asyncHandler) {
		ApiUser.sendUserEmail(email, asyncHandler);
	}

	public static boolean isTutorialShown() {
		return PreferencesManager.isTutorialShown();
	}

	/**
	 * The contacts are read and flattened, and the JSON array goes in the request beside the
	 * token.
	 */
	public static void postLogin(Activity activity, final CuzzAsyncClient.AsyncHandler asyncHandler){

        // May be null when no one is logged in; a null value is still passed to the request
        // params.
        String token= PreferencesManager.getToken();
        ArrayList<DeviceContact> deviceCont=DeviceContactsManager.getDeviceContacts(activity);
        JSONArray jsonArray=new JSONArray();

        // Flattens every stored number of every contact into one array. For example, 2 contacts
        // with 3 and 1 numbers give 4 entries, in contact order.
        for (int i=0;i<deviceCont.size();i++) {
            for (int j = 0; j < deviceCont.get(i).getCountNumbers(); j++) {
                jsonArray.put(deviceCont.get(i).getNumber(j).first);
            }
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("token", token);
        requestParams.put("contacts", jsonArray.toString());

        // Only whether a token exists is logged, never its value.
        LogD.d(TAG, "token present: " + (token != null));
        LogD.d(TAG, "contacts " + jsonArray.toString());


        // Calls user/post_login; doWork returns the response's data unchanged to asyncHandler.
        CuzzAsyncClient cuzzAsyncClient = new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT,
                "user/post_login", requestParams, asyncHandler) {
            @Override
            public Object doWork(ApiResponse apiResponse) throws JSONException {
                return apiResponse.getData();
            }
        };

        cuzzAsyncClient.execute();
	}

}
