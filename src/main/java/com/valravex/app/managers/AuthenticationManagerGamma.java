package com.valravex.app.managers;

import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiUser;

/**
 * Same entry points as AuthenticationManager, but login takes a password and registration needs no
 * email at the start.
 */
public class AuthenticationManagerGamma {

    public static void logIn(String password,CuzzAsyncClient.AsyncHandler asyncHandler) {
        ApiUser.logIn(password, asyncHandler);
    }

    /**
     * Sends all profile fields in one call; email is collected here instead of at
     * startRegistration.
     */
    public static void dataRegistration(String username, String password, String email, String gender, String dateOfBirth, CuzzAsyncClient.AsyncHandler asyncHandler) {
        ApiUser.dataRegistration(username, password,email,gender,dateOfBirth, asyncHandler);
    }

    public static void startRegistration(String countryCode, String phone, CuzzAsyncClient.AsyncHandler asyncHandler) {
        ApiUser.startRegistration(countryCode, phone, asyncHandler);
    }

}
