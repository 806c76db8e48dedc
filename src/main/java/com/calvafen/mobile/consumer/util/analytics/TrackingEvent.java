/*
 * Holds one analytics event: its type, action, optional label, value and optional page name. After
 * construction only the action can change, through setAction.
 */
package com.calvafen.mobile.consumer.util.analytics;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;

public class TrackingEvent {
    private final EventType type;
    private AnalyticsEvent action;
    private Optional<String> label = Optional.absent();
    private Optional<Integer> value = Optional.absent();
    private final String pageName;


    public TrackingEvent(String pageName, EventType aType, AnalyticsEvent anAction, String aLabel, int aValue) {
        type = aType;
        action = anAction;
        // A null label becomes absent; the value is always present because the constructor takes a
        // primitive int.
        label = Optional.fromNullable(aLabel);
        value = Optional.of(aValue);
        this.pageName = pageName;
    }


    public EventType getType() {
        return type;
    }

    public AnalyticsEvent getAction() {
        return action;
    }

    public Optional<String> getLabel() {
        return label;
    }

    public Optional<Integer> getValue() {
        return value;
    }

    public Optional<String> getPageName() {
        // pageName is stored as given and wrapped on every call, so a null page name comes back as
        // absent.
        return Optional.fromNullable(pageName);
    }

    public void setAction(AnalyticsEvent action) {
        this.action = action;
    }
}
