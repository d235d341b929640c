/*
 * Collects survey answers in one process-wide instance and turns them into a JSON object whose
 * keys keep the order of first answer.
 */
package com.lantatia.perchecker.androidsurvey;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

public class SurveyData {

    private volatile static SurveyData instance;
    private final LinkedHashMap<String, String> answers = new LinkedHashMap<>();

    private SurveyData() {

    }

    public void addAnswer(String question, String answer) {

        // Answering a question again replaces its answer but keeps its first position.
        this.answers.put(question, answer);
    }

    public String toJson() {

        return new Gson().toJson(this.answers, LinkedHashMap.class);
    }


    @Override
    public String toString() {
        return String.valueOf(this.answers);
    }

    public static SurveyData getInstance() {

        if (instance == null) {

            synchronized (SurveyData.class) {

                // Checked again under the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {

                    instance = new SurveyData();
                }
            }
        }

        return instance;
    }
}
