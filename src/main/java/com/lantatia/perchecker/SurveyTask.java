/*
 * Posts the stored recommendation data to a URL on a background thread and records whether the
 * post succeeded as the boolean preference send_survey_result. It then hands the HTTP status to
 * onResult on the UI thread. execute passes its URL strings to doInBackground, which calls
 * sendSurvey. sendSurvey builds the body through buildPayload and returns either the response code
 * or -1. onResult does nothing here, so a subclass overrides it to react to the result.
 */
package com.lantatia.perchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lantatia.perchecker.util.RecommendStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class SurveyTask extends AsyncTask<String, Void, Integer> {

    static String surveyTag = "SURVEY";
    /**
     * Holds the application context rather than the passed one, so a running task keeps no
     * Activity alive; buildPayload reads from it.
     */
    private Context appContext;
    SharedPreferences prefs;
    /**
     * One editor is made in the constructor and reused; every write below commits at once.
     */
    SharedPreferences.Editor prefsEditor;
    // Do the long-running work in here
    protected Integer doInBackground(String... params) {
        return sendSurvey(params);
    }

    // This is called when doInBackground() is finished
    protected void onPostExecute(Integer result) {
        onResult(result);
    }

    public SurveyTask(Context context){
        super();
        this.appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        prefsEditor = prefs.edit();
    }

    protected void onPreExecute() {}

    /**
     * Only urls[0] is read. An empty argument list throws inside the try block and ends as -1.
     */
    protected Integer sendSurvey(final String... urls){
        HttpURLConnection conn = null;
        try {
            final URL url = new URL(urls[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("content-type", "text/plain; charset=utf-8");
            Log.d(surveyTag, "Survey TASK IN EXECING!");

            final String payload = buildPayload();
            Log.d(surveyTag, payload);
            final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(payload);
            wr.flush();
            wr.close();

            // Opening the input stream completes the request. The whole reply is read into sb only
            // to be logged.
            final BufferedReader br = new BufferedReader( new InputStreamReader(conn.getInputStream(), "UTF-8"));

            StringBuilder sb = new StringBuilder();
            for (int ch; (ch = br.read()) >= 0; sb.append((char) ch)) {
                // get string from server
            }

            Log.d(surveyTag, sb.toString());

            // Codes of 300 and above count as failure, so only codes below 300 store true.
            if (conn.getResponseCode() >= 300){
                Log.d(surveyTag, String.valueOf(conn.getResponseCode()));
                prefsEditor.putBoolean("send_survey_result", false);
                prefsEditor.commit();
            } else {
                Log.d(surveyTag, String.valueOf(conn.getResponseCode()));
                prefsEditor.putBoolean("send_survey_result", true);
                prefsEditor.commit();
            }

            return conn.getResponseCode();

        } catch (Exception e) {
            prefsEditor.putBoolean("send_survey_result", false);
            prefsEditor.commit();
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return -1; // exception
    }

    public String buildPayload(){
        return RecommendStore.readRecommendData(this.appContext);
    }

    protected void onResult(Integer result){ }

}
