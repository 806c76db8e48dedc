/*
 * Indexes the options offered for each quiz question, first by question id and then by option id.
 * The constructor parses a metadata object whose keys are question ids and whose values are arrays
 * of option objects. addOption and removeOption edit the index afterwards, and toJson rebuilds the
 * metadata shape from it. The metadata passed in is kept as source, and QuizSnapshot.isEmpty
 * inspects it.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.draft;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizOptions {

    /**
     * Stays null after the no-arg constructor or for null metadata, and later edits to the index
     * do not change it.
     */
    private JsonObject source;
    private Map<String, HashMap<String, QuizOption>> optionsByQuestion = new HashMap<>();

    public QuizOptions() { }

    public QuizOptions(JsonObject metaData) {
        if (metaData != null) {
            source = metaData;
            try {
                // Goes through a string to switch from Gson's tree to org.json for parsing.
                JSONObject questions = new JSONObject(source.toString());
                Iterator<String> iterator = questions.keys();
                while (iterator.hasNext()) {
                    String aQuestion = iterator.next();
                    JSONArray options = questions.getJSONArray(aQuestion);
                    HashMap<String, QuizOption> map = new HashMap<>();
                    for (int index = 0; index < options.length(); index++) {
                        JSONObject obj = options.getJSONObject(index);
                        QuizOption nextOption = new QuizOption(obj.getString("aId"), obj.getString("aText"), obj.getString("aImage"), aQuestion);
                        map.put(nextOption.getId(), nextOption);
                    }
                    optionsByQuestion.put(aQuestion, map);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public JsonObject getSource() {
        return source;
    }

    public JsonObject toJson() {
        JsonObject metaData = new JsonObject();
        for (HashMap<String, QuizOption> data : optionsByQuestion.values()) {
            JsonArray options = new JsonArray();
            String qId = "";
            for (QuizOption option : data.values()) {
                options.add(option.toJson());
                // The output key comes from the first option's own question id, not from the map
                // key, and an empty inner map is skipped.
                qId = qId.isEmpty() ? option.getQuestionId() : qId;
            }
            if (!qId.isEmpty()) {
                metaData.add(qId, options);
            }
        }
        return metaData;
    }

    public Map<String, HashMap<String, QuizOption>> getOptionsByQuestion() {
        return optionsByQuestion;
    }

    public void removeOption(String qId, String optionId) {
        if (optionsByQuestion.containsKey(qId)) {
            HashMap<String, QuizOption> options = optionsByQuestion.get(qId);
            if (options.containsKey(optionId)) {
                options.remove(optionId);
            }
            // Drops the question once its last option is removed, so no empty inner map is left
            // behind.
            if (options.isEmpty()) {
                optionsByQuestion.remove(qId);
            }
        }
    }

    public void addOption(String qid, QuizOption option) {
        HashMap<String, QuizOption> options;
        if (!optionsByQuestion.containsKey(qid)) {
            options = new HashMap<>();
        } else {
            options = optionsByQuestion.get(qid);
        }
        options.put(option.getId(), option);

        optionsByQuestion.put(qid, options);
    }
}
