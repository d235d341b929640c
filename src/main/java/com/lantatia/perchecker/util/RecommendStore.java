package com.lantatia.perchecker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantatia.perchecker.androidsurvey.SurveyActivity;

/**
 * Keeps the answered survey's payload (the "recommend data") in the default shared preferences and
 * opens the survey while none is saved.
 */
public class RecommendStore {

    static final String RECOMMEND_DATA = "recommend_data";

    // The survey opens at most once in an app process.
    private static boolean surveyStarted;

    public static void saveSurveyAnswers(Context context, String payload) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(RECOMMEND_DATA, payload).commit();
    }

    public static String readRecommendData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(RECOMMEND_DATA, null);
    }

    /**
     * Starts the survey screen for a result when no answers are saved and take_survey is on.
     */
    public static boolean fetchRecommendations(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (surveyStarted || readRecommendData(activity) != null || !prefs.getBoolean("take_survey", true)) {
            return false;
        }
        surveyStarted = true;
        activity.startActivityForResult(new Intent(activity, SurveyActivity.class), 1337);
        return true;
    }
}
