/*
 * Builds the survey form at run time from the survey_questions string array, with one label and
 * one answer field per question, and on Submit checks every field before handing the answers back.
 * onCreate fills the questions array and the answerFields list in step, so index i in both names
 * the same question. submit relies on that pairing when it feeds SurveyData and puts its JSON into
 * the result intent.
 */
package com.lantatia.perchecker.androidsurvey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatia.perchecker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the questions of survey_questions, each with an answer field. Submit returns the answers
 * as the "answers" extra, in the JSON of SurveyData; back returns no result.
 */
public class SurveyActivity extends AppCompatActivity {

    String[] questions;
    List<EditText> answerFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        LinearLayout questionList = (LinearLayout) findViewById(R.id.survey_questions);
        questions = getResources().getStringArray(R.array.survey_questions);
        // Adds a label and then its field, so the container's children alternate TextView and
        // EditText, one pair per question.
        for (String question : questions) {
            TextView questionView = new TextView(this);
            questionView.setText(question);
            questionList.addView(questionView);
            EditText answerField = new EditText(this);
            questionList.addView(answerField);
            answerFields.add(answerField);
        }

        findViewById(R.id.survey_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    void submit() {
        // All fields are checked before anything is written, so a refused submit leaves SurveyData
        // untouched; a field holding only spaces counts as empty after trim.
        for (EditText answerField : answerFields) {
            if (answerField.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.survey_empty_answer, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Answers are trimmed the same way as in the check, so " yes " is stored as "yes".
        SurveyData surveyData = SurveyData.getInstance();
        for (int i = 0; i < questions.length; i++) {
            surveyData.addAnswer(questions[i], answerFields.get(i).getText().toString().trim());
        }
        // The caller reads RESULT_OK and the JSON under "answers"; finish is what delivers it.
        Intent result = new Intent();
        result.putExtra("answers", surveyData.toJson());
        setResult(RESULT_OK, result);
        finish();
    }
}
