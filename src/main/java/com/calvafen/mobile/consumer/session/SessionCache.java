/*
 * Wraps the application's single optional SessionInfo and exposes its id as the token. Validity is
 * timed with SystemClock.elapsedRealtime(). storeSession sets the start time, refreshSession moves
 * it forward, and clearSession drops the session and the customer groups.
 */
package com.calvafen.mobile.consumer.session;

import android.os.SystemClock;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.wrappers.SessionInfo;

import java.util.concurrent.TimeUnit;

/**
 * Helpers for the current session held by the application.
 */
public class SessionCache {
    public static Optional<String> getToken() {
        return getSession().isPresent() ? Optional.of(getSession().get().getSessionId()) : Optional.<String>absent();
    }
    
    public static boolean hasValidSession() {
        Optional<SessionInfo> session = getSession();
        return session.isPresent() && isSessionValid(session.get());
    }
    
    public static boolean hasExpiredSession() {
        return getSession().isPresent() && !isSessionValid(getSession().get());
    }

    private static Optional<SessionInfo> getSession() {
        return CalvaFenApplication.getInstance().getCurrentSession();
    }

    /**
     * With auto-login on, every session counts as valid. Otherwise, for example, a login at
     * 1,000,000 ms with a lifetime of 1,800,000 ms stays valid until 2,800,000 ms.
     */
    private static boolean isSessionValid(SessionInfo session) {
        return AppConfig.isAutoLoginEnabled()
        		|| (session.getCurrentLoginTimeMillis() + session.getLifetimeMillis() > SystemClock.elapsedRealtime());
    }
    
    public static void storeSession(String sessionId, long lifetimeSeconds) {
        // A null id or a lifetime of zero or less leaves the current session unchanged rather than
        // clearing it.
        if (sessionId != null && lifetimeSeconds > 0) {
            SessionInfo session = new SessionInfo(sessionId, TimeUnit.SECONDS.toMillis(lifetimeSeconds),
                    SystemClock.elapsedRealtime());
            CalvaFenApplication.getInstance().setCurrentSession(Optional.of(session));
        }
    }

    public static void clearSession() {
        CalvaFenApplication.getInstance().setCurrentSession(Optional.<SessionInfo>absent());
        CalvaFenApplication.getInstance().clearCustomerGroups();
    }

    public static void refreshSession() {
        // Only a still-valid session is extended, so an expired one stays expired.
        if (hasValidSession()) {
            getSession().get().setCurrentLoginTimeMillis(SystemClock.elapsedRealtime());
        }
    }
    
    public static boolean needsSync() {
        // Syncing is needed only when at least one stored password is non-empty.
        return AppConfig.isAutoLoginEnabled() && !hasValidSession()
        		&& (!AppConfig.getPassword().isEmpty() || !AppConfig.getPasswordV2().isEmpty());
    }
}
