/*
 * Shows a write-review dialog with an overall star rating, a title, review text, a nickname and
 * optional style and quality ratings, and hands the fragment to the host activity once the input
 * passes validation. newInstance stores the minimum review and nickname lengths as arguments.
 * onAttach takes the activity as the ReviewSubmitListener, onCreateDialog inflates and wires the
 * views, and onStart replaces the positive button's handler with the validator. The listener
 * receives only the fragment, not the entered values.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

import java.math.BigDecimal;

public class ReviewDialogFragment extends DialogFragment {
    private EditText title;
    private EditText review;
    private EditText nickname;
    private RatingBar ratingBar;
    private RatingBar styleRatingBar;
    private RatingBar qualityRatingBar;
    private int minReviewChars;
    private int minNicknameChars;
    private LinearLayout styleRating;
    private LinearLayout qualityRating;

    /**
     * The minimum lengths travel in the arguments Bundle so they survive fragment recreation;
     * onCreateDialog reads them back under the same keys.
     */
    public static ReviewDialogFragment newInstance(int minReviewCharLength, int minNicknameCharLength) {
        Bundle bundle = new Bundle();

        bundle.putInt("MIN_CHAR_REVIEW_CHAR_KEY", minReviewCharLength);
        bundle.putInt("MIN_CHAR_NICKNAME_KEY", minNicknameCharLength);

        ReviewDialogFragment fragment = new ReviewDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Implemented by the host activity; onSubmit is called only after every validation check in
     * onStart passes.
     */
    public interface ReviewSubmitListener {
        void onSubmit(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    private ReviewSubmitListener listener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ReviewSubmitListener; any other activity makes
            // attachment fail with a ClassCastException.
            listener = (ReviewSubmitListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement WriteReviewDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Build the dialog and set up the button click handlers
        MobileConfig config = MobileConfigManager.getInstance().getConfig();

        // The defaults of 50 and 4 apply only when the arguments lack these keys, which
        // newInstance always sets.
        minReviewChars = getArguments().getInt("MIN_CHAR_REVIEW_CHAR_KEY", 50);
        minNicknameChars = getArguments().getInt("MIN_CHAR_NICKNAME_KEY", 4);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View theDialog = inflater.inflate(R.layout.write_review_fragment, null);


        title = theDialog.findViewById(R.id.title);
        review = theDialog.findViewById(R.id.review);
        ratingBar = theDialog.findViewById(R.id.rating_bar);
        nickname = theDialog.findViewById(R.id.nickname);
        styleRatingBar = theDialog.findViewById(R.id.style_rating_bar);
        qualityRatingBar = theDialog.findViewById(R.id.quality_rating_bar);

        styleRating = theDialog.findViewById(R.id.style_rating);
        qualityRating = theDialog.findViewById(R.id.quality_rating);

        // Snaps the overall rating down to a whole star, so a touch giving 3.5 becomes 3.0.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The listener is removed before setRating and restored after it, so the
                // programmatic change does not call onRatingChanged again.
                ratingBar.setOnRatingBarChangeListener(null);
                float rounded = new BigDecimal(rating).setScale(0, BigDecimal.ROUND_FLOOR).floatValue();
                ratingBar.setRating(rounded);
                ratingBar.invalidate();
                ratingBar.requestLayout();
                ratingBar.setOnRatingBarChangeListener(this);
            }
        });

        // A RatingBar progress drawable has three layers: background (0), secondary progress (1)
        // and progress (2). Empty stars are tinted light gray and filled ones the configured
        // primary button color.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(config.getPrimaryButtonColor(), PorterDuff.Mode.SRC_ATOP);

        stars.getDrawable(0).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(config.getPrimaryButtonColor(), PorterDuff.Mode.SRC_ATOP);

        // The positive button gets no listener here because AlertDialog would dismiss on click;
        // onStart attaches the validating handler instead.
        return new AlertDialog.Builder(getActivity())
                .setView(theDialog)
                .setPositiveButton(R.string.submit, null)
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    ReviewDialogFragment.this.dismiss();
                }).create();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons of an AlertDialog exist only once it is shown, which is why the handler is
        // attached in onStart rather than in onCreateDialog.
        AlertDialog d = (AlertDialog)getDialog();

        if(d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // Setting the listener on the Button itself bypasses the dialog's auto-dismiss, so a
            // failed check leaves the dialog open and shows a toast.
            positiveButton.setOnClickListener(v -> {
                MobileConfig config = MobileConfigManager.getInstance().getConfig();

                // Checks run in order and stop at the first failure, each showing its own toast; a
                // rating of 0 counts as unrated.
                if (!config.isRatingOptional() && ratingBar.getRating() <= 0) {
                    Toast.makeText(getActivity(), R.string.ui_enter_rating, Toast.LENGTH_SHORT).show();

                } else if (!config.isTitleOptional() && title.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.ui_enter_rating_title, Toast.LENGTH_SHORT).show();

                } else if (!config.isReviewTitleOptional() && review.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.ui_enter_rating_text, Toast.LENGTH_SHORT).show();

                    } else if (review.getText().length() < minReviewChars) {
                        Toast.makeText(getActivity(), getString(R.string.ui_enter_rating_min_char, minReviewChars), Toast.LENGTH_SHORT).show();

                    } else if (nickname.getVisibility() == View.VISIBLE && nickname.getText().length() < minNicknameChars) {
                        Toast.makeText(getActivity(), getString(R.string.ui_enter_rating_min_char_nickname, minNicknameChars), Toast.LENGTH_SHORT).show();

                    } else if (styleRating.getVisibility() == View.VISIBLE && styleRatingBar.getRating() <= 0) {

                        Toast.makeText(getActivity(), R.string.ui_enter_rating, Toast.LENGTH_SHORT).show();

                    } else if (qualityRating.getVisibility() == View.VISIBLE && qualityRatingBar.getRating() <= 0) {

                        Toast.makeText(getActivity(), R.string.ui_enter_rating, Toast.LENGTH_SHORT).show();

                    } else {
                        // Dismissal is left to the listener; this handler does not close the
                        // dialog.
                        listener.onSubmit(ReviewDialogFragment.this);
                    }

            });
        }
    }
}
