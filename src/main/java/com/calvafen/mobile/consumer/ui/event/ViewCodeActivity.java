/*
 * Shows an event's name and id along with its id rendered as a Code 128 barcode. The event is
 * parsed from the "event_json" extra, and a missing or unparsable extra ends the activity before
 * the layout is set. The barcode bitmap is built on an IO thread and delivered on the main thread.
 * An error hides the image, and onDestroy disposes the subscription.
 */
package com.calvafen.mobile.consumer.ui.event;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.events.Event;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;

/**
 * An event's code (its id) as a Code 128 barcode to show at the event.
 */
public class ViewCodeActivity extends AbstractStyledActivity {
    private Disposable barcodeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("event_json");
        final Event event;
        // A null extra gives a null event, which is handled below. A parse error ends the activity
        // with the exception text.
        try {
            event = json == null ? null : Event.fromJson(json);
        } catch (JSONException e) {
            finishWithError("Bad event json: " + e);
            return;
        }
        if (event == null) {
            finishWithError("No event json");
            return;
        }
        // The layout is set only after the event parsed, so a failed parse never inflates the
        // screen.
        setContentView(R.layout.activity_event_view_code);
        ((TextView) findViewById(R.id.event_name)).setText(event.getName());
        ((TextView) findViewById(R.id.event_code)).setText(event.getId());
        final ImageView barcodeView = (ImageView) findViewById(R.id.event_code_image);
        // defer postpones building the barcode until subscription, so it runs on the IO scheduler
        // instead of the main thread.
        barcodeSubscription = Observable.defer(() -> CalvaFenApplication.createBarcode("Code 128", event.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(barcodeView::setImageBitmap, error -> barcodeView.setVisibility(View.GONE));
    }

    @Override
    protected void onDestroy() {
        // The subscription can be null when onCreate finished early. Disposing it stops a late
        // bitmap from reaching a destroyed view.
        if (barcodeSubscription != null) {
            barcodeSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.event_code_title);
    }

    @Override
    protected String getScreenName() {
        return "EVENT_VIEW_CODE";
    }
}
