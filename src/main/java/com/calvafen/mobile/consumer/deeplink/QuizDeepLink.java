/*
 * Deep link for a quiz host, holding the settings that QuizLayoutActivity needs. It is built
 * either by parsing a URI's query and path, or from a bare layout ID with start-page defaults.
 * createIntent prefers a MainActivity tab that hosts this destination. Otherwise it passes every
 * setting to QuizLayoutActivity.createIntent.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.QuizLayoutActivity;

public class QuizDeepLink extends DeepLinkRoute {

    private final String layout;
    private final String title;
    private final String answerEntry;
    private final boolean unnumbered;
    private final boolean singleSelect;
    private final String quizName;
    private String quizId;
    private boolean start;
    private boolean singlePage;

    public QuizDeepLink(Uri uri) {
        final String resourceType = hostOf(uri);
        if (!resourceType.equalsIgnoreCase("quiz")) {
            throw new IllegalArgumentException("Resource type isn't layout");
        }
        layout = uri.getQueryParameter("layout");
        title = uri.getQueryParameter("title");
        // unnumbered is true only when the "n" parameter is "0"; a missing n leaves the quiz
        // numbered.
        unnumbered = "0".equalsIgnoreCase(uri.getQueryParameter("n"));
        answerEntry = uri.getQueryParameter("ae");
        quizName = uri.getQueryParameter("qname");
        quizId = uri.getQueryParameter("quizId");
        // singleSelect needs "s" equal to "1"; an absent s or any other value gives false.
        singleSelect = uri.getQueryParameter("s") != null && uri.getQueryParameter("s").equalsIgnoreCase("1");
        // The path picks the mode: "start" sets start, and "singlepage" sets singlePage. No path,
        // or any other path, leaves both false, so at most one of them is ever true.
        if (pathOf(uri) != null) {
            start = pathOf(uri).equalsIgnoreCase("start");
            if (!start) {
                singlePage = pathOf(uri).equalsIgnoreCase("singlepage");
            }
        }

    }

    /**
     * Builds a start-page quiz for a layout ID with an empty title, no answer entry or name, an
     * empty quiz ID and numbering switched off.
     */
    public QuizDeepLink(String layoutId) {
        this.layout = layoutId;
        title = "";
        unnumbered = true;
        this.start = true;
        this.singlePage = false;
        answerEntry = null;
        quizName = null;
        quizId = "";
        singleSelect = false;
    }

    @Override
    public Intent createIntent(Context context) {
        int tabIndex = MainActivity.tabIndexForDestination(this);
        Intent intent;

        if (tabIndex != -1) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("TabNumber", tabIndex);
        } else {
            intent = QuizLayoutActivity.createIntent(context, this.layout, title, start, singlePage, answerEntry, quizName, quizId, singleSelect);
        }

        return intent;
    }

    @Override
    protected String getRouteName() {
        return "quiz";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        // Inside MainActivity, the current tab ID must equal this layout ID. Anywhere else, only
        // an activity whose class is exactly QuizLayoutActivity matches.
        return activity instanceof MainActivity ? layout.equals(((MainActivity) activity).getCurrentTabId())
                : activity.getClass() == QuizLayoutActivity.class;
    }

    public String getLayout() {
        return layout;
    }

    public String getTitle() {
        return title;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    public String getAnswerEntry() {
        return answerEntry;
    }

    public String getQuizName() {
        return quizName;
    }

    public String getQuizId() {
        return quizId;
    }

}
