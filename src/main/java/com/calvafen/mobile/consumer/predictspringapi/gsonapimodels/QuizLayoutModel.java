/*
 * Holds quiz text styling and labels parsed by Gson, with defaults set in the no-argument
 * constructor and field initializers so that absent keys keep them. Every font defaults to an
 * empty LayoutTextModel except customOptionFont, which stays null unless customAnswerFont is sent.
 * The text getters fall back to Other and None Selected when their fields are null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class QuizLayoutModel {

    @SerializedName("answerFont")
    private LayoutTextModel answerFont = new LayoutTextModel();

    @SerializedName("noAnswerTextFont")
    private LayoutTextModel noAnswerFont = new LayoutTextModel();

    /**
     * JSON key customOptionFont fills customHeadingFont, while customAnswerFont below fills
     * customOptionFont; keep both mappings in mind when renaming.
     */
    @SerializedName("customOptionFont")
    private LayoutTextModel customHeadingFont = new LayoutTextModel();

    @SerializedName("customOptionText")
    private String customHeadingText;

    @SerializedName("customAnswerFont")
    private LayoutTextModel customOptionFont;

    @SerializedName("noAnswerText")
    private String noAnswerText;

    public QuizLayoutModel() {
        this.customHeadingFont = new LayoutTextModel();
        this.customHeadingText = "Other";
        this.noAnswerText = "None Selected";
    }

    public LayoutTextModel getAnswerFont() {
        return answerFont;
    }

    public LayoutTextModel getNoAnswerFont() {
        return noAnswerFont;
    }

    public LayoutTextModel getCustomHeadingFont() {
        return customHeadingFont;
    }

    public LayoutTextModel getCustomOptionFont() {
        return customOptionFont;
    }

    public String getCustomHeadingText() {
        return customHeadingText == null ? "Other" : customHeadingText;
    }

    public String getNoAnswerText() {
        return noAnswerText == null ? "None Selected" : noAnswerText;
    }


}
