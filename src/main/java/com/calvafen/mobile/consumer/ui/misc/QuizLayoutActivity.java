package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

/**
 * A style quiz layout (LandingLayoutFragment in quiz mode): start or single-page flow, the
 * analytics event and quiz name (channel), and the quiz id its answers are filed under.
 */
public class QuizLayoutActivity extends AbstractStyledActivity {
    private static final String EXTRA_LAYOUT = "layout";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_START = "start";
    private static final String EXTRA_SINGLE_PAGE = "singlePage";
    private static final String EXTRA_EVENT = "ae";
    private static final String EXTRA_QUIZ_NAME = "qname";
    private static final String EXTRA_QUIZ_ID = "quizId";

    /**
     * singleSelect is accepted as the quiz link passes it; no quiz code reads it.
     */
    public static Intent createIntent(Context context, String layout, String title, boolean start, boolean singlePage,
                                      String event, String quizName, String quizId, boolean singleSelect) {
        // singleSelect is not stored, so every other argument reaches the fragment as an extra.
        return new Intent(context, QuizLayoutActivity.class)
                .putExtra(EXTRA_LAYOUT, layout)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_START, start)
                .putExtra(EXTRA_SINGLE_PAGE, singlePage)
                .putExtra(EXTRA_EVENT, event)
                .putExtra(EXTRA_QUIZ_NAME, quizName)
                .putExtra(EXTRA_QUIZ_ID, quizId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // After recreation the fragment manager restores the existing quiz fragment, and a new
        // replace would reset the quiz's progress.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host, LandingLayoutFragment.newQuizInstance(
                            intent.getStringExtra(EXTRA_LAYOUT), intent.getStringExtra(EXTRA_TITLE),
                            intent.getBooleanExtra(EXTRA_START, false), intent.getBooleanExtra(EXTRA_SINGLE_PAGE, false),
                            intent.getStringExtra(EXTRA_EVENT), intent.getStringExtra(EXTRA_QUIZ_NAME),
                            intent.getStringExtra(EXTRA_QUIZ_ID)))
                    .commit();
        }
    }

    @Override
    protected String getTitleText() {
        // This is null when the quiz link passed no title.
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    /**
     * The layout fragment names the screen after its layout.
     */
    @Override
    protected String getScreenName() {
        return null;
    }
}
