/*
 * Opens the style quiz from the home screen's quiz cell or the startquiz link, picks answers,
 * saves, and reads the saved response back from the backend one question at a time. A second tap
 * clears an answer, a multi-choice question keeps every pick, free text is saved as otherText, and
 * reopening shows the saved picks at full opacity and the others dimmed to 0.6. When signed out,
 * saving shows the must-login error, stays on the quiz and stores nothing.
 */
package com.calvafen.mobile.consumer.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calvafen.mobile.consumer.AppDriver;
import com.calvafen.mobile.consumer.Ui;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.QuizLayoutActivity;
import com.google.gson.JsonArray;
import com.gpshopper.charlotterusse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The style quiz from the home screen's quiz cell and the startquiz link: answers saved to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuizTest {
    /**
     * Saved answers for the signed-in customer and quiz STYLE1; the startquiz test queries an
     * empty quizId instead.
     */
    private static final String SAVED = "v1/personalization/quizResponse?customerId=C1001&quizId=STYLE1";
    private final AppDriver driver = new AppDriver();

    @Before
    public void backend() throws Exception {
        AppDriver.startBackend();
    }

    /** Scrolls the home screen down to the quiz cell, as a user does, and taps it. */
    private Activity openQuizFromHome(Activity home) {
        Ui.tap(Ui.find(home, "Take the style quiz"));
        Activity quiz = driver.follow(home);
        assertEquals(QuizLayoutActivity.class, quiz.getClass());
        return quiz;
    }

    /** How opaque the answer option showing {@code text} is: a selected one is fully. */
    private static float alpha(Activity quiz, String text) {
        // The alpha is read from the option's parent view, which is the one dimmed.
        return ((View) Ui.find(quiz, text).getParent()).getAlpha();
    }

    /**
     * Returns the raw JSON text of key for question q<number>, or null when no answer to that
     * question was saved, which the signed-out test relies on.
     */
    private static String saved(int question, String key) throws Exception {
        JsonArray response = Backend.get(SAVED).getAsJsonArray("response");
        for (int i = 0; i < response.size(); i++) {
            if (("q" + question).equals(response.get(i).getAsJsonObject().get("questionId").getAsString())) {
                return response.get(i).getAsJsonObject().get(key).toString();
            }
        }
        return null;
    }

    @Test
    public void chosenQuizAnswersReachTheBackendAndLeadHome() throws Exception {
        Activity quiz = openQuizFromHome(Ui.signIn(driver));
        Ui.tap(quiz, "Oversized");
        Ui.tap(quiz, "Relaxed");
        Ui.tap(quiz, "Oversized"); // a second tap clears an answer
        Ui.tap(quiz, "Neutrals");
        Ui.tap(quiz, "Darks");
        Ui.type(quiz, "What are you looking for?", "Linen for summer");
        Activity after = Ui.tap(driver, quiz, "Save my style");
        assertEquals(MainActivity.class, after.getClass());
        // Question 1 keeps only Relaxed, because the second tap cleared Oversized.
        assertEquals("[{\"answer\":\"Relaxed\",\"answerId\":\"a11\"}]", saved(1, "answerMetadata"));
        // Question 2 keeps both picks, checked by answer id so their order does not matter.
        assertTrue(saved(2, "answerMetadata"), saved(2, "answerMetadata").contains("\"answerId\":\"a21\"")
                && saved(2, "answerMetadata").contains("\"answerId\":\"a23\""));
        assertTrue(Backend.get(SAVED).toString().contains("\"otherText\":\"Linen for summer\""));
        // reopened, the quiz shows the saved picks selected and the others dimmed
        quiz = openQuizFromHome(after);
        assertEquals(1f, alpha(quiz, "Relaxed"), 0f);
        assertEquals(1f, alpha(quiz, "Darks"), 0f);
        // An option that is not picked is dimmed to 0.6.
        assertEquals(0.6f, alpha(quiz, "Oversized"), 0f);
    }

    @Test
    public void startQuizLinkSavesItsAnswersUnderItsEmptyQuizId() throws Exception {
        Ui.signIn(driver);
        Activity quiz = driver.launch("com.calvafen.mobile://startquiz");
        assertEquals(QuizLayoutActivity.class, quiz.getClass());
        Ui.tap(quiz, "Tailored");
        assertEquals(MainActivity.class, Ui.tap(driver, quiz, "Save my style").getClass());
        // No toast means the save went through without an error.
        assertEquals(null, Ui.toast());
        // The link names no quiz, so the answers are saved under an empty quizId.
        assertTrue(Backend.get("v1/personalization/quizResponse?customerId=C1001&quizId=").toString().contains("\"answerId\":\"a12\""));
    }

    @Test
    public void signedOutAnswersAreNotSaved() throws Exception {
        Activity quiz = openQuizFromHome(driver.launch(null));
        Ui.tap(quiz, "Relaxed");
        Ui.tap(quiz, "Save my style");
        // When signed out, saving shows the login error, and follow finds the quiz still open.
        assertEquals(Ui.string(R.string.feature_login_must_login_err), Ui.toast());
        assertEquals(QuizLayoutActivity.class, driver.follow(quiz).getClass());
        Ui.signIn(driver);
        // Signing in afterwards finds nothing saved for question 1.
        assertEquals(null, saved(1, "answerMetadata"));
    }
}
