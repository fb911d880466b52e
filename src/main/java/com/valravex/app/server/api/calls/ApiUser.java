/*
 * Sends the user registration, login and password-change requests to the server and keeps their
 * results on the device. Each static method fills a RequestParams and runs a CuzzAsyncClient or
 * SimpleCuzzClient with the caller's AsyncHandler. Where the response matters, an anonymous
 * subclass overrides doWork to read fields from the JSON data object and store them through
 * PreferencesManager. This makes the calls depend on each other: the registration token saved by
 * startRegistration is sent by every later registration step, and the username, password and
 * permanent password stored at registration or login are read back by the no-argument logIn. One
 * lazily created AuthenticationModel, shared by all methods, supplies the device, language and
 * location fields.
 */
package com.valravex.app.server.api.calls;

import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.SystemManager;
import com.valravex.app.model.AuthenticationModel;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.ChatServerAuth;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.CuzzAsyncClient.AsyncHandler;
import com.valravex.app.server.api.SimpleCuzzClient;
import com.valravex.app.utils.StringUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the model and every value these calls store are shared across the
 * whole process rather than held per instance.
 */
public class ApiUser {

    private static final String OS_NAME = "Android";
    /**
     * Shared by every request method and stays null until getAuthenticationModel first creates it.
     * Values set on it, such as prefix, phone number and email, remain for the life of the process
     * and are reused by later calls.
     */
    private static AuthenticationModel model = null;

    /**
     * Reports whether a registration is under way. With a stored registration token it sends a GET
     * to user/registration. Without one it calls onSuccess(0) at once, on the caller's thread, and
     * makes no network request.
     */
    @Deprecated
    public static void registrationStep(AsyncHandler handler) {
        String token = PreferencesManager.getRegistrationToken();
        if (token != null) {
            RequestParams params = new RequestParams("token", token);

            new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "user/registration", params, handler) {
                @Override
                public Object doWork(ApiResponse response) throws JSONException {
                    // getInt throws JSONException if the data object lacks an integer "id".
                    return ((JSONObject) response.getData()).getInt("id");
                }
            }.execute();
        } else {
            // No registration in progress
            handler.onSuccess(0);
        }
    }

    /**
     * Deprecated variant that also takes an email. Prefix, phone and email go into the shared
     * model, and prefix and phone are written to preferences before the request is sent, so they
     * stay stored even when the server rejects it.
     */
    @Deprecated
    public static void startRegistration(final String prefix, String telephone, String email,
            AsyncHandler handler)
    {
        getAuthenticationModel().setPrefix(prefix);
        getAuthenticationModel().setPhoneNumber(telephone);
        getAuthenticationModel().setEmail(email);

        PreferencesManager.savePhonePrefix(prefix);
        PreferencesManager.savePhoneNumber(telephone);

        AuthenticationModel model = getAuthenticationModel();
        RequestParams params = new RequestParams();
        params.put("email", model.getEmail());
        params.put("prefix", model.getPrefix());
        params.put("phone_number", model.getPhoneNumber());
        params.put("os_name", model.getOsName());
        params.put("os_version", model.getOsVersion());
        params.put("brand", model.getBrand());
        params.put("model", model.getModel());
        params.put("gps_tracked", model.getGpsTracked());
        // Coordinates are sent only for GPS-tracked devices, as Double.toString text; a latitude
        // of 40.5, for example, is sent as "40.5".
        if (model.isGpsTracked()) {
            params.put("latitude", Double.toString(model.getLatitude()));
            params.put("longitude", Double.toString(model.getLongitude()));
        }
        params.put("language", model.getLanguage());
        params.put("notif_token", PreferencesManager.getGcmToken());
        params.put("version", "version");

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "user/registration/step/start", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // The saved token is the one that resendSms, confirmRegistration, sendUserEmail,
                // sendUserData and finishRegistration send back as "token". If "token" is missing,
                // getString throws and nothing is saved.
                String token = ((JSONObject) response.getData()).getString("token");
                PreferencesManager.saveRegistrationToken(token);
                return null;
            }
        }.execute();
    }

    /**
     * Creates the shared model on the first call and returns that same instance on every later
     * call.
     */
    private static AuthenticationModel getAuthenticationModel() {
        if (model == null) {
            model = new AuthenticationModel();
        }

        return model;
    }

    @Deprecated
    public static void resendSms(AsyncHandler handler) {
        // Resends the verification SMS for the registration identified by the stored token. There
        // is no doWork override, so nothing from the response is stored here.
        RequestParams params = new RequestParams("token", PreferencesManager.getRegistrationToken());
        new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, "user/registration/step/sms", params, handler)
                .execute();
    }

    /**
     * Deprecated step that sends the user-entered validation code together with the stored
     * registration token as a PUT.
     */
    @Deprecated
    public static void confirmRegistration(String validationCode, AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getRegistrationToken());
        params.put("code", validationCode);
        params.put("version", "version");
        new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, "user/registration/step/confirm", params, handler)
                .execute();
    }

    /**
     * Deprecated step that attaches an email to the registration identified by the stored token;
     * the email is not written to the shared model.
     */
    @Deprecated
    public static void sendUserEmail(String email, AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getRegistrationToken());
        params.put("email", email);
        new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, "user/registration/step/email", params, handler)
                .execute();
    }

    /**
     * Dates go through StringUtils.convertDateToServerFormat before sending, so callers pass the
     * birthday in the app's own format. Nothing from the response is stored.
     */
    public static void sendUserData(String displayName, String gender, String birthday,
            AsyncHandler handler)
    {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getRegistrationToken());
        params.put("display_name", displayName);
        params.put("gender", gender);
        params.put("date_of_birth", StringUtils.convertDateToServerFormat(birthday));
        params.put("version", "version");
        new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, "user/registration/step/data", params, handler)
                .execute();
    }

    /**
     * Username and password are saved locally before the request runs, so they remain stored even
     * if the server rejects this step.
     */
    @Deprecated
    public static void finishRegistration(String userName, String password, AsyncHandler handler) {
        PreferencesManager.saveUser(userName, password);
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getRegistrationToken());
        params.put("username", userName);
        params.put("password", password);
        params.put("version", "version");

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "user/registration/step/finish", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // On success, the session token and user id from the response become the stored
                // login state. A missing key throws JSONException before either value is saved.
                JSONObject data = ((JSONObject) response.getData());
                String sessionToken = data.getString("session_token");
                long userId = data.getLong("id");
                PreferencesManager.saveToken(sessionToken);
                PreferencesManager.saveUserId(userId);

                return null;
            }
        }.execute();
    }

    /**
     * The locally stored password changes only inside doWork, that is, after the server has
     * answered with data. The stored username is kept by reading it back with getUser.
     */
    public static void changePassword(final String newPassword, AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getRegistrationToken());
        params.put("password", newPassword);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "user/change_password", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                PreferencesManager.saveUser(PreferencesManager.getUser(), newPassword);
                return null;
            }
        }.execute();
    }

    /**
     * Current registration start, sent to the gamma endpoint. Compared with the deprecated
     * overload it sends no email but adds IMEI, SIM id, device id and carrier from the shared
     * model.
     */
    public static void startRegistration(final String prefix, final String telephone,
            AsyncHandler handler)
    {
        getAuthenticationModel().setPrefix(prefix);
        getAuthenticationModel().setPhoneNumber(telephone);

        PreferencesManager.savePhonePrefix(prefix);
        PreferencesManager.savePhoneNumber(telephone);

        AuthenticationModel model = getAuthenticationModel();
        RequestParams params = new RequestParams();
        params.put("phone_number", model.getPhoneNumber());
        params.put("prefix", model.getPrefix());
        params.put("os_name", model.getOsName());
        params.put("os_version", model.getOsVersion());
        params.put("brand", model.getBrand());
        params.put("model", model.getModel());
        params.put("gps_tracked", model.getGpsTracked());
        params.put("IMEI", model.getImei());
        params.put("SIM_id", model.getSimID());
        params.put("device_id", model.getDeviceID());
        params.put("carrier", model.getCarrier());

        // Latitude and longitude are added only when the model reports GPS tracking, as
        // Double.toString text.
        if (model.isGpsTracked()) {
            params.put("latitude", Double.toString(model.getLatitude()));
            params.put("longitude", Double.toString(model.getLongitude()));
        }
        params.put("language", model.getLanguage());
        params.put("notif_token", PreferencesManager.getGcmToken());
        params.put("version", "version");

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "user/registration/gamma/step/start", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // Besides the registration token, phone and prefix are saved again on success;
                // they were also saved before the request, so both paths leave the same values
                // stored.
                String token = ((JSONObject) response.getData()).getString("token");
                PreferencesManager.saveRegistrationToken(token);
                PreferencesManager.savePhoneNumber(telephone);
                PreferencesManager.savePhonePrefix(prefix);
                return null;
            }
        }.execute();
    }

    /**
     * Second gamma registration step, which creates the account and logs it in. Email is kept in
     * the shared model. Unlike sendUserData, date_of_birth is sent exactly as given, and "version"
     * is the app version converted to text by string concatenation.
     */
    public static void dataRegistration(final String username, final String password,
            String email, String gender, String date_of_birth, AsyncHandler handler)
    {
        getAuthenticationModel().setEmail(email);

        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getRegistrationToken());
        params.put("username", username);
        params.put("password", password);
        params.put("email", email);
        params.put("gender", gender);
        params.put("date_of_birth", date_of_birth);
        params.put("version", "" + PreferencesManager.getAppVersion());

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "user/registration/gamma/step/data", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {

                // Every key is read before anything is saved. A missing session_token, id or
                // auth_info throws JSONException and leaves the stored token, id and credentials
                // unchanged.
                String token = ((JSONObject) response.getData()).getString("session_token");
                long userid = ((JSONObject) response.getData()).getLong("id");

                // auth_info holds a JSON string, which Gson parses into a ChatServerAuth that is
                // handed to the SystemManager singleton.
                Gson gson = new Gson();
                SystemManager
                        .get()
                        .setmChatAuth(
                                gson.fromJson(
                                        ((JSONObject) response.getData()).getString("auth_info"),
                                        ChatServerAuth.class));

                PreferencesManager.saveToken(token);
                PreferencesManager.saveUserId(userid);
                // Storing username and password here lets the no-argument logIn authenticate later
                // without asking the user again.
                PreferencesManager.saveUser(username, password);
                return null;
            }
        }.execute();
    }

    /**
     * Password login that identifies the user by the stored phone number and prefix rather than by
     * username. The server returns the username, which is then stored together with this password.
     */
    public static void logIn(final String password, AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("phone_number", PreferencesManager.getPhoneNumber());
        params.put("prefix", PreferencesManager.getPhonePrefix());
        params.put("password", password);
        params.put("language", getAuthenticationModel().getLanguage());
        params.put("os_name", getAuthenticationModel().getOsName());
        params.put("os_version", getAuthenticationModel().getOsVersion());
        params.put("notif_token", PreferencesManager.getGcmToken());
        if (model.isGpsTracked()) {
            params.put("latitude", Double.toString(getAuthenticationModel().getLatitude()));
            params.put("longitude", Double.toString(getAuthenticationModel().getLongitude()));
        }
        params.put("brand", getAuthenticationModel().getBrand());
        params.put("model", getAuthenticationModel().getModel());

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "user/gamma/login", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {

                // All fields are read first, including the chat auth, so a missing key throws
                // before any preferences are overwritten.
                String token = ((JSONObject) response.getData()).getString("session_token");
                long userid = ((JSONObject) response.getData()).getLong("user_id");
                String username = ((JSONObject) response.getData()).getString("username");

                Gson gson = new Gson();
                SystemManager
                        .get()
                        .setmChatAuth(
                                gson.fromJson(
                                        ((JSONObject) response.getData()).getString("auth_info"),
                                        ChatServerAuth.class));

                PreferencesManager.saveToken(token);
                PreferencesManager.saveUserId(userid);
                PreferencesManager.saveUser(username, password);
                return null;
            }
        }.execute();
    }

    /**
     * Chooses the login path from stored state. With no permanent password stored it logs in with
     * the regular password through user/login, which hands back a permanent password. Once one is
     * stored, later calls use user/permanent/login instead.
     */
    public static void logIn(AsyncHandler handler) {

        if (PreferencesManager.getKeyPermPassword() == null) {
            logInAux(handler);
        } else {
            permLogInAux(handler);
        }
    }

    /**
     * Logs in with the stored username and the stored permanent password and sends the same device
     * fields as logInAux, including app_version.
     */
    private static void permLogInAux(final AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("username", PreferencesManager.getUser());
        params.put("password", PreferencesManager.getKeyPermPassword());
        params.put("language", getAuthenticationModel().getLanguage());
        params.put("os_name", getAuthenticationModel().getOsName());
        params.put("os_version", getAuthenticationModel().getOsVersion());
        params.put("notif_token", PreferencesManager.getGcmToken());
        if (model.isGpsTracked()) {
            params.put("latitude", Double.toString(getAuthenticationModel().getLatitude()));
            params.put("longitude", Double.toString(getAuthenticationModel().getLongitude()));
        }
        params.put("brand", getAuthenticationModel().getBrand());
        params.put("model", getAuthenticationModel().getModel());
        params.put("app_version", getAuthenticationModel().getAppVersion());

        // Wraps the caller's handler so that any failure clears the stored permanent password
        // before passing the error on. The next logIn() then falls back to logInAux with the
        // regular password. Successes pass through unchanged.
        AsyncHandler myHandler = new AsyncHandler() {

            @Override
            public void onSuccess(Object result) {
                handler.onSuccess(result);
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                PreferencesManager.savePermPassword(null);
                handler.onFailure(error);

            }
        };

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "user/permanent/login", params, myHandler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // The response carries the account's phone number, which replaces whatever phone
                // number is stored, along with the new session token and user id.
                JSONObject job = ((JSONObject) response.getData());
                String token = job.getString("session_token");
                long userid = job.getLong("user_id");
                String phone = job.getString("phone");

                /**
                 * chat server auth parsing module
                 */
                Gson gson = new Gson();
                SystemManager
                        .get()
                        .setmChatAuth(
                                gson.fromJson(job.getString("auth_info"),
                                        ChatServerAuth.class));

                PreferencesManager.saveToken(token);
                PreferencesManager.saveUserId(userid);
                PreferencesManager.savePhoneNumber(phone);
                return null;
            }
        }.execute();

    }

    /**
     * Regular login with the stored username and password. On success it also stores the permanent
     * password that later logIn() calls use.
     */
    private static void logInAux(AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("username", PreferencesManager.getUser());
        params.put("password", PreferencesManager.getPassword());
        params.put("language", getAuthenticationModel().getLanguage());
        params.put("os_name", getAuthenticationModel().getOsName());
        params.put("os_version", getAuthenticationModel().getOsVersion());
        params.put("notif_token", PreferencesManager.getGcmToken());
        if (model.isGpsTracked()) {
            params.put("latitude", Double.toString(getAuthenticationModel().getLatitude()));
            params.put("longitude", Double.toString(getAuthenticationModel().getLongitude()));
        }
        params.put("brand", getAuthenticationModel().getBrand());
        params.put("model", getAuthenticationModel().getModel());
        params.put("app_version", getAuthenticationModel().getAppVersion());

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "user/login", params, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                JSONObject job = ((JSONObject) response.getData());
                String token = job.getString("session_token");
                long userid = job.getLong("user_id");
                String phone = job.getString("phone");
                // perm_password is required. If it is missing, getString throws and none of the
                // saves below run, including the session token.
                String perm = job.getString("perm_password");

                /**
                 * chat server auth parsing module
                 */
                Gson gson = new Gson();
                SystemManager
                        .get()
                        .setmChatAuth(
                                gson.fromJson(job.getString("auth_info"), ChatServerAuth.class));

                // Once a permanent password is stored, every later logIn() goes through
                // permLogInAux until a failure there clears it.
                PreferencesManager.savePermPassword(perm);

                PreferencesManager.saveToken(token);
                PreferencesManager.saveUserId(userid);
                PreferencesManager.savePhoneNumber(phone);
                return null;
            }
        }.execute();
    }
}
