/*
 * Parses one question object from the server's JSON into fixed strings and a list of options.
 * Optional text fields become empty strings when they are missing, but a missing options array
 * makes the constructor throw. Because the class implements Serializable, videoFile, which is a
 * File, is serialized along with the rest.
 */
package com.dradatro.app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
    /**
     * optString yields an empty string for a missing key, so callers test getVideo().isEmpty() to
     * find questions without a video.
     */
    private final String question, ansOption, queType, quePre, queSuf, note, image, endImage, video, points;
    private final ArrayList<String> options = new ArrayList<>();
    // Null until the video has been downloaded.
    public File videoFile;

    public Question(JSONObject json) throws JSONException {
        question = json.optString("question");
        ansOption = json.optString("ansOption");
        queType = json.optString("queType");
        quePre = json.optString("quePre");
        queSuf = json.optString("queSuf");
        note = json.optString("note");
        image = json.optString("image");
        endImage = json.optString("endImage");
        video = json.optString("video");
        points = json.optString("points");
        // getJSONArray throws JSONException when options is missing. MainActivity treats that as a
        // failed load of the whole list.
        JSONArray array = json.getJSONArray("options");
        for (int i = 0; i < array.length(); i++) {
            options.add(array.getString(i));
        }
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Returns the live list, so a caller that changes it changes the question.
     */
    public ArrayList<String> getOptions() {
        return options;
    }

    public String getAnsOption() {
        return ansOption;
    }

    public String getQueType() {
        return queType;
    }

    public String getQuePre() {
        return quePre;
    }

    public String getQueSuf() {
        return queSuf;
    }

    public String getNote() {
        return note;
    }

    public String getImage() {
        return image;
    }

    public String getEndImage() {
        return endImage;
    }

    public String getVideo() {
        return video;
    }

    public String getPoints() {
        return points;
    }
}
