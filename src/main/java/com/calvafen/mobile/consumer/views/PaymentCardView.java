/*
 * Shows one saved payment card as a masked number ("#-" followed by the last four digits) and the
 * card type. Each line is set only when the model supplies a non-null value, so a field that is
 * null keeps its earlier text or the layout default.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;

public class PaymentCardView extends FrameLayout {

    private TextView numberView;
    private TextView nameView;

    public PaymentCardView(Context context) {
        super(context);
        initViews();
    }

    public PaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so numberView and nameView are set before setCard can run.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_payment_card, this);
        numberView = (TextView) findViewById(R.id.number);
        nameView = (TextView) findViewById(R.id.name);
    }

    public void setCard(CustomerCardModel card) {
        if (card.getNumber() != null) {
            // Only the null check reads the full number; the text shown comes from
            // getCardNumberLastFour.
            numberView.setText("#-" + card.getCardNumberLastFour());
        }

        if (card.getType() != null) {
            nameView.setText(card.getType());
        }
    }
}
