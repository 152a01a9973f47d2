/*
 * Holds two ad settings, a refresh time in seconds and an event count, for the whole app in a
 * single enum instance. update() first copies both values synchronously from the default
 * SharedPreferences, or uses the defaults of 60 and 12, so the getters have a value at once. It
 * then starts a background thread that downloads a Base64 text of key=value pairs joined by "&"
 * and decodes it. The file's values replace the fields and are persisted only when its "last"
 * stamp differs from the stamp stored by the previous accepted download.
 */
package com.galrelio.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.dornevex.buraco.lite.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public enum AppConfigurationManager {

    INSTANCE;

    private static final String CONFIGURATION_FILE_URL =
            "http://static.conf-host.example/mobile/conf/conf_android.bin";
    /**
     * Defaults apply when no value has been stored yet; the two *_KEY constants name the
     * SharedPreferences entries that persist the values between launches.
     */
    private static final int DEFAULT_AD_REFRESH_TIME_IN_SECONDS = 60;
    private static final String AD_REFRESH_TIME_KEY = "adRefreshTimeKey";
    private static final int DEFAULT_AD_NUM_EVENTS = 12;
    private static final String AD_NUM_EVENTS_KEY = "adNumEventsKey";
    private static final String LAST_FILE_MODIFICATION_DATE_KEY = "confLastDateKey";
    /**
     * Key inside the downloaded text whose value is compared with the stamp stored under
     * LAST_FILE_MODIFICATION_DATE_KEY.
     */
    private static final String CONF_KEY_LAST_MODIFICATION_DATE = "last";

    // Written by the download thread and read by the UI thread.
    private volatile int adRefreshTimeInSeconds = DEFAULT_AD_REFRESH_TIME_IN_SECONDS;
    private volatile int adNumEvents = DEFAULT_AD_NUM_EVENTS;

    /**
     * The stored values are loaded before the download thread starts, so the getters return them
     * until a newer file has been decoded on that thread.
     */
    public void update(Context context) {
        loadSavedParams(context);
        retrieveConfigurationFileFromWeb(context);
    }

    private void loadSavedParams(Context context) {
        adRefreshTimeInSeconds = PreferenceManager.getDefaultSharedPreferences(context).getInt(AD_REFRESH_TIME_KEY, DEFAULT_AD_REFRESH_TIME_IN_SECONDS);
        adNumEvents = PreferenceManager.getDefaultSharedPreferences(context).getInt(AD_NUM_EVENTS_KEY, DEFAULT_AD_NUM_EVENTS);
    }

    /**
     * Returns at once; the request, decoding and preference writes all happen on the new thread,
     * so update() never blocks its caller on the network.
     */
    private void retrieveConfigurationFileFromWeb(final Context context) {
        final DefaultHttpClient httpclient = new DefaultHttpClient();
        final HttpGet httpGet = new HttpGet(CONFIGURATION_FILE_URL);
        Thread t = new Thread() {
            public void run() {
                try {
                    ResponseHandler<String> responseHandler = new BasicResponseHandler() {
                        public String handleResponse(HttpResponse response)
                                throws HttpResponseException, IOException {
                            StatusLine statusLine = response.getStatusLine();
                            // Any status of 300 or above becomes an HttpResponseException, which
                            // reaches the catch below, so the fields and preferences stay as
                            // loaded.
                            if (statusLine.getStatusCode() >= 300) {
                                throw new HttpResponseException(
                                        statusLine.getStatusCode(),
                                        statusLine.getReasonPhrase());
                            }

                            HttpEntity entity = response.getEntity();
                            // A response without an entity yields a null body.
                            return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
                        }
                    };
                    String responseBody = httpclient.execute(httpGet, responseHandler);
                    // Decoding runs on this worker thread; a NumberFormatException from a bad
                    // number is also caught below and leaves earlier values unchanged.
                    decodeConfigurationFileContents(responseBody, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpclient.getConnectionManager().shutdown();
                }
            }
        };

        t.start();
    }

    /**
     * Keys are prefixed with the string resource application_id, so with an id "X" the file must
     * use "X_AD_TIME" and "X_AD_NUM_EVENTS".
     */
    private void decodeConfigurationFileContents(String responseBody, Context context) {
        // decoded content: <application_id>_AD_TIME=..&<application_id>_AD_NUM_EVENTS=..&last=..
        String app_id = context.getResources().getString(R.string.application_id);
        String ad_refresh_key = app_id + "_AD_TIME";
        String ad_num_events_key = app_id + "_AD_NUM_EVENTS";

        // -1 marks a value that the file did not supply; only values of 0 or more are applied
        // below.
        int localAdRefreshTimeInSeconds = -1;
        int localAdNumEvents = -1;
        String localLastFileModificationDate = null;
        boolean isNeededToUpdateFromConfigurationFile = false;

        // The body is Base64 text; the decoded bytes are turned into the string that is split into
        // pairs.
        responseBody = new String(Base64.decode(responseBody, Base64.DEFAULT));
        String[] pairs = responseBody.split("&");
        for (int i = 0; i < pairs.length; ++i) {
            String pair = pairs[i];
            // "X_AD_TIME=30" gives two parts and is used; "a=b=c" gives three parts and "a=" only
            // one, so both are skipped.
            String[] parts = pair.split("=");
            if (parts.length == 2) {
                String key = parts[0].trim();
                String value = parts[1].trim();
                // Once "last" matches the stored stamp the loop stops and the flag stays false, so
                // nothing is applied; if "last" is missing, nothing is applied either.
                if (key.equals(CONF_KEY_LAST_MODIFICATION_DATE)) {
                    localLastFileModificationDate = value;
                    String lastAppModificationDate =
                            PreferenceManager.getDefaultSharedPreferences(context).getString(LAST_FILE_MODIFICATION_DATE_KEY, null);
                    if (lastAppModificationDate == null
                            || !lastAppModificationDate.equals(localLastFileModificationDate)) {
                        isNeededToUpdateFromConfigurationFile = true;
                    } else {
                        break;
                    }
                } else if (key.equals(ad_refresh_key)) {
                    localAdRefreshTimeInSeconds = Integer.parseInt(value);
                } else if (key.equals(ad_num_events_key)) {
                    localAdNumEvents = Integer.parseInt(value);
                }
            }
        }

        // The volatile fields are updated before commit(), so the UI thread can see a new value
        // slightly before it is persisted.
        if (isNeededToUpdateFromConfigurationFile) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            if (localAdRefreshTimeInSeconds >= 0) {
                adRefreshTimeInSeconds = localAdRefreshTimeInSeconds;
                editor.putInt(AD_REFRESH_TIME_KEY, adRefreshTimeInSeconds);
            }
            if (localAdNumEvents >= 0) {
                adNumEvents = localAdNumEvents;
                editor.putInt(AD_NUM_EVENTS_KEY, adNumEvents);
            }
            // Storing the stamp makes the next launch skip a file that has not changed.
            editor.putString(LAST_FILE_MODIFICATION_DATE_KEY, localLastFileModificationDate);
            // commit() writes synchronously, which is acceptable here because this runs on the
            // download thread.
            editor.commit();
        }
    }

    public int getAdRefreshTimeInSeconds() {
        return adRefreshTimeInSeconds;
    }

    public int getAdNumEvents() {
        return adNumEvents;
    }

}
