/*
 * Posts a survey result to a server in the background. The task is started with the endpoint URL
 * and the survey result string. The body is SurveyJson's payload plus the stored public IP and the
 * result. It records whether the upload succeeded under "send_survey_result" in the default shared
 * preferences. The HTTP status code, or -1 on any exception, is passed on the main thread to
 * onUploadResult for subclasses to override.
 */
package com.lantatia.perchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lantatia.perchecker.util.SurveyJson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SurveyUploadTask extends AsyncTask {

    private Context context;
    static String TAG = "SURVEY";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    // Here we store the context. Context is the application context
    public SurveyUploadTask(Context context) {
        // Only the application context is kept, so a running task holds no reference to the
        // activity that started it.
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = prefs.edit();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Object... urls) {
        // Expects two strings: index 0 is the endpoint URL and index 1 is the survey result placed
        // in the payload.
        return uploadSurvey((String[]) urls);
    }

    @Override
    protected void onPostExecute(Object response) {
        onUploadResult((Integer) response);
    }

    protected Integer uploadSurvey(String...urls) {
        int result;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urls[0]);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("content-type", "text/plain; charset=utf-8");

            Log.d(TAG, "Survey TASK IN EXECING!");

            // If building the JSON fails, buildPayload returns an empty string, and the request is
            // still sent with that empty body.
            String payload = buildPayload(urls[1]);

            Log.d(TAG, payload);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(payload);
            wr.flush();
            wr.close();

            // HttpURLConnection throws from getInputStream for error statuses such as 404 or 500.
            // Those cases go to the catch block and produce -1 instead of the status code.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            int cp;
            while ((cp = reader.read()) >= 0) {
                sb.append((char) cp);
            }

            String resultText = sb.toString();
            Log.d(TAG, resultText);

            // Any status of 300 or above counts as failure. For example, 200 stores true, while a
            // status in the 300s stores false and is still returned.
            if (urlConnection.getResponseCode() >= 300) {
                Log.d(TAG, String.valueOf(urlConnection.getResponseCode()));
                editor.putBoolean("send_survey_result", false);
                editor.commit();
            } else {
                Log.d(TAG, String.valueOf(urlConnection.getResponseCode()));
                editor.putBoolean("send_survey_result", true);
                editor.commit();
            }

            result = urlConnection.getResponseCode();
        } catch (Exception ex) {
            editor.putBoolean("send_survey_result", false);
            editor.commit();
            ex.printStackTrace();
            result = -1;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result;
    }

    public String buildPayload(String surveyRes) {
        try {
            JSONObject payload = SurveyJson.createPayload();
            // If no public IP has been saved, the literal string "null" is sent.
            payload.put("publicIP", prefs.getString("publicIP", "null"));
            payload.put("result", surveyRes);
            return payload.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Does nothing by default. Subclasses override it to react to the status code or -1 on the
     * main thread.
     */
    protected void onUploadResult(Integer result) {};
}
