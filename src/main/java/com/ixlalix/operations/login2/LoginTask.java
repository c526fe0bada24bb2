/*
 * Sends a form-encoded login or registration POST on a background thread and turns the reply into
 * a LoginResponse. With a license key, the key goes in a request header and clearSessions is sent
 * as true. Without one, the password goes in a header and the username plus the caller's
 * clearSessions flag go in the body. A 200 body is parsed as JSON, a 500 body becomes an error
 * message, and other codes, a malformed URL or an I/O failure become error responses.
 */
package com.ixlalix.operations.login2;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.utils.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class LoginTask extends AsyncTask<Void, Void, LoginResponse> {

    private final String TAG = LoginTask.class.getName();

    private boolean clearSessions;
    private String licenseKey;
    private String username;
    private String password;
    private String deviceId;
    private String deviceInfo;
    private String firebaseToken;

    /**
     * Connecting may take at most 10 s and each read 20 s; a timeout raises an IOException handled
     * below.
     */
    private final int connectTimeoutMillis = 10000;
    private final int readTimeoutMillis = 20000;

    public LoginTask(boolean clearSessions, String licenseKey, String username, String password, String deviceId, String deviceInfo, String firebaseToken) {
        this.clearSessions = clearSessions;
        this.licenseKey = licenseKey;
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
        this.deviceInfo = deviceInfo;
        // A null firebase token becomes an empty string, so the form sends an empty value.
        this.firebaseToken = StringUtil.isEmpty(firebaseToken) ? "" : firebaseToken;
    }

    @Override
    protected LoginResponse doInBackground(Void... params) {
        BufferedReader br = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        try {
            // The login URL is read from the AppManager singleton on every run.
            URL url = AppManager.getInstance().getLoginUrl();
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Operations Mobile Client");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept","application/json");
            String urlParams;
            if (!StringUtil.isEmpty(licenseKey)) {
               // Header values are URL-encoded in UTF-8, e.g. a space becomes "+".
               conn.setRequestProperty("licenseKey", URLEncoder.encode(licenseKey, "UTF-8"));
               // Registration sends no username and always asks the server to clear sessions.
               urlParams =  new Uri.Builder()
                       .appendQueryParameter("clearSessions", "true")
                       .appendQueryParameter("deviceId", deviceId)
                       .appendQueryParameter("deviceInfo", deviceInfo)
                       .appendQueryParameter("firebaseToken", firebaseToken)
                       .build().getEncodedQuery();
            } else {
                conn.setRequestProperty("password", URLEncoder.encode(password, "UTF-8"));
                // getEncodedQuery gives the percent-encoded a=b&c=d text that the form-urlencoded
                // content type expects.
                urlParams =  new Uri.Builder()
                        .appendQueryParameter("clearSessions", String.valueOf(clearSessions))
                        .appendQueryParameter("username", username)
                        .appendQueryParameter("deviceId", deviceId)
                        .appendQueryParameter("deviceInfo", deviceInfo)
                        .appendQueryParameter("firebaseToken", firebaseToken)
                        .build().getEncodedQuery();
            }
            // Output must be enabled and the timeouts set before getOutputStream, which opens the
            // connection itself; the later connect() is then ignored.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeoutMillis);
            conn.setReadTimeout(readTimeoutMillis);
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(urlParams);
            writer.flush();
            // Closing the writer also closes os and finishes the request body.
            writer.close();
            conn.connect();
            // getResponseCode waits for the server and reads the status line.
            final int responseCode = conn.getResponseCode();
            // 200 carries the login response, 500 an error body
            if (responseCode != 200 && responseCode != 500) {
                return new LoginResponse(null, "Error reading login response!");
            }
            // A 500 body is on the error stream, since getInputStream throws for error statuses.
            br = new BufferedReader(new InputStreamReader((responseCode == 200) ? conn.getInputStream() : conn.getErrorStream()));
            final StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                // Each line gets a trailing newline, so the joined text ends with one.
                sb.append(output + "\n");
            }
            // A 200 body fills the response fields through Gson; the 500 text gets a prefix and
            // always counts as failed.
            return (responseCode == 200) ?
                    new Gson().fromJson(sb.toString(), LoginResponse.class) :
                    new LoginResponse("Internal Server Error: " + sb.toString());
        } catch (MalformedURLException e) {
            return new LoginResponse(e.getMessage());
        } catch (IOException e) {
            // An I/O failure, timeouts included, calls nextCloudUrl on the app before its message
            // is returned.
            AppManager.getInstance().nextCloudUrl();
            return new LoginResponse(e.getMessage());
        } finally {
            // Each resource is closed on its own, so a failure closing one is printed and the rest
            // still close.
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (final Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Runs on the UI thread with doInBackground's result; LoginManager receives the same result
     * through get().
     */
    @Override
    protected void onPostExecute(LoginResponse loginResponse) {
        String message = "onPostExecute() - loginResponse=" + loginResponse;
    }
}
