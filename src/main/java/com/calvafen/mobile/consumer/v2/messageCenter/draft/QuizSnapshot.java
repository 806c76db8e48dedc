/*
 * Pairs the options offered for each question with the user's saved answers and turns both back
 * into one JSON object. The flag passed to isEmpty chooses between two checks. toJson gives an
 * object holding style_profile and metadata without the results wrapper.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.draft;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the style profile response shaped like
 * "results": {
 *   "style_profile": {
 *      "q112345": {
 *          "selection": [
 *              "a112345",
 *              "a665545"
 *          ],
 *          "custom_data": {
 *              "text": "I love drums"
 *          }
 *      }
 *   },
 *   "metadata": {
 *      "q112345": [
 *          {
 *              "aId": "a112345",
 *              "aText": "Heck Yeah",
 *              "aImage": ""
 *          },
 *          {
 *              "aId": "a112346",
 *              "aText": "Sometimes",
 *              "aImage": ""
 *          }
 *      ],
 *      "q665544": [
 *          {
 *              "aId": "a665545",
 *              "aText": "Full Swings Only",
 *              "aImage": ""
 *          }
 *      ]
 *   }
 * }
 */
public class QuizSnapshot {

    private QuizOptions options;
    private QuizSession answers;

    public QuizSnapshot(QuizOptions options, QuizSession answers) {
        this.options = options;
        this.answers = answers;
    }

    public QuizOptions getOptions() {
        return options;
    }

    public QuizSession getAnswers() {
        return answers;
    }

    // returns true when nothing is stored
    public boolean isEmpty(boolean asDraft) {
        boolean isEmpty = true;
        if (!asDraft) {
            isEmpty = answers.getAnswers() == null || answers.getAnswers().isEmpty();
        } else {
            if (options != null && options.getSource() != null && answers != null && answers.getSource() != null) {
                try {
                    JSONObject psOptions = new JSONObject(options.getSource().toString());
                    JSONObject psAnswers = new JSONObject(answers.getSource().toString());
                    // Counts top-level keys, so a style_profile holding only QSTA has length 1 and
                    // makes the snapshot non-empty.
                    isEmpty = psOptions.length() == 0 && psAnswers.length() == 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return isEmpty;
    }

    /**
     * Builds the object with Gson, then parses it again into org.json; a parse failure gives an
     * empty object instead of an exception.
     */
    public JSONObject toJson() {
        JsonObject json = new JsonObject();
        if (answers != null) {
            json.add("style_profile", answers.toJson());
        }
        if (options != null) {
            json.add("metadata", options.toJson());
        }
        JSONObject answerSheet;
        try {
            answerSheet = new JSONObject(json.toString());
        } catch (JSONException e) {
            answerSheet = new JSONObject();
        }
        return answerSheet;
    }
}
