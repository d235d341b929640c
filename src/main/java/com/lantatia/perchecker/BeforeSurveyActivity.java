/*
 * Shows a screen whose button opens the survey form in the browser through an ACTION_VIEW intent,
 * and on creation logs a click of type 4 to the server.
 */
package com.lantatia.perchecker;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class BeforeSurveyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_survey);
        Button surveyButton = (Button)findViewById(R.id.button_survey);
        surveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = new Intent(Intent.ACTION_VIEW);
                launch.setData(Uri.parse("https://survey.example/jfe/form/SURVEY_FORM_ID"));
                startActivity(launch);
            }
        });
        sendClickLog(4);
    }
    public boolean sendClickLog(int type){
        Log.d("LOCALJSON", "before survey activity called! ");
        SurveyUploadTask surveyUploadTask = new SurveyUploadTask(this);
        // The server base comes from the server_url preference, with a built-in default; the task
        // targets its data-click/ path on the thread pool, with the type passed as a string second
        // argument.
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("server_url", "http://203.0.113.23:3000/");
        surveyUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{serverUrl + "data-click/", String.valueOf(type)});
        // Returns true as soon as the task is started, whatever the outcome of the upload.
        return true;
    }
}
