/*
 * Wraps StyleProfileApi calls behind a check that the application holds both a loyalty profile and
 * a customer profile, and returns null instead of an Observable when either is absent. fetch also
 * refuses to start while an earlier fetch is still running, which the inFlight flag tracks. save
 * uploads the application's secondary quiz snapshot.
 */
package com.calvafen.mobile.consumer.v2.messageCenter.style.remote;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.v2.messageCenter.draft.QuizSnapshot;

import io.reactivex.Observable;

import javax.inject.Inject;

public class StyleProfileRepository {

    private final StyleProfileApi api;
    /**
     * Set when fetch hands out an Observable, so a second fetch returns null until that one ends.
     */
    private boolean inFlight = false;

    @Inject
    public StyleProfileRepository(StyleProfileApi api) {
        this.api = api;
    }

    public Observable<QuizSnapshot> fetch() {
        // Callers must check for null, since either condition gives null rather than an empty
        // Observable.
        if (!hasRequiredData() || inFlight) {
            return null;
        }
        // The flag is cleared when the fetch ends, with or without error, or by reset().
        inFlight = true;

        return api.getStyleProfile()
                .doOnComplete(() -> inFlight = false)
                .doOnError((err) -> inFlight = false);
    }

    public Observable<QuizSnapshot> save() {
        if (!hasRequiredData()) {
            return null;
        }
        // toJson yields an org.json object, so it is printed and parsed again into the Gson
        // JsonObject that the API takes; save does not look at inFlight.
        JsonObject body = new JsonParser().parse(CalvaFenApplication.getInstance().getSecondaryQuizSnapshot()
                .toJson()
                .toString())
                .getAsJsonObject();
        return api.putStyleProfile(body);
    }

    private boolean hasRequiredData() {
        return CalvaFenApplication.getInstance().getLoyaltyProfile() != null
                && CalvaFenApplication.getInstance().getLoyaltyProfile().isPresent()
                && CalvaFenApplication.getInstance().getCustomerProfile() != null
                && CalvaFenApplication.getInstance().getCustomerProfile().isPresent();
    }

    public void reset() {
        this.inFlight = false;
    }
}
