package com.calvafen.mobile.consumer.layout;

import android.webkit.WebView;

import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizAnswer;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.form.FormHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a rendered layout holds that its screen acts on: web views (paused and resumed with the
 * screen), images (the loading bar waits for them), form fields, the quiz answers its option
 * cells edit, and whether it shows account data that goes stale.
 */
public class LayoutViews {
    /**
     * The getters return these collections themselves, not copies, so a builder registers a view
     * by adding to what a getter returns.
     */
    private final List<WebView> webViews = new ArrayList<>();
    private final List<NetworkImageView> imageViews = new ArrayList<>();
    private final List<FormHost> formFields = new ArrayList<>();
    private final Map<String, QuizAnswer> quizAnswers = new HashMap<>();
    /**
     * Starts false, and nothing here sets it back once it is marked.
     */
    private boolean dirty = false;

    public List<WebView> getWebViews() {
        return webViews;
    }

    public List<NetworkImageView> getImageViews() {
        return imageViews;
    }

    public List<FormHost> getFormFields() {
        return formFields;
    }

    /** The quiz answers by question id. */
    public Map<String, QuizAnswer> getQuizAnswers() {
        return quizAnswers;
    }

    /** True when the layout shows account or wishlist data, so it must be rebuilt when that changes. */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Package-private, so only code in this package can flag a layout.
     */
    void markDirty() {
        dirty = true;
    }
}
