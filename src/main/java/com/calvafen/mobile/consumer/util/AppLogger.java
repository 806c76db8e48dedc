/*
 * Wraps Android logging with one fixed tag per logger, writing to logcat only when
 * CalvaFenApplication.debugMode is set, while warning, error and wtf calls also report to DebugLog
 * in any mode. Those calls label their text as "severity [tag]: message" through formatMessage.
 * Error-level calls also hand DebugLog an exception, and build a StackTraceException when the
 * caller supplies none. Static helpers turn an Intent's action and extras, including nested
 * Bundles, into an indented string for log messages.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calvafen.mobile.consumer.CalvaFenApplication;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs under a tag of "CalvaFen_" plus a class name; logcat output appears only in debug
 * mode, but warnings and errors always also go to DebugLog.
 */
public class AppLogger {
    /**
     * Fixed at construction; every logcat call and every formatMessage result uses it.
     */
    private final String tag;

    public AppLogger(String className) {
        tag = "CalvaFen_" + className;
    }

    /**
     * Uses the simple class name, so a class named DeviceRegistrar logs as
     * "CalvaFen_DeviceRegistrar".
     */
    public AppLogger(Class<?> cls) {
        this(cls.getSimpleName());
    }

    /**
     * Debug and info output exists only in logcat, so with debugMode off these calls record
     * nothing.
     */
    public void debug(String message) {
        if (CalvaFenApplication.debugMode) {
            Log.d(tag, message);
        }
    }

    public void info(String message) {
        if (CalvaFenApplication.debugMode) {
            Log.i(tag, message);
        }
    }

    public void warn(String message) {
        if (CalvaFenApplication.debugMode) {
            Log.w(tag, message);
        }
        DebugLog.log(formatMessage("W", message));
    }

    /**
     * The exception reaches logcat only; DebugLog receives just the formatted message, without the
     * exception.
     */
    public void warnWithException(String message, Exception e) {
        if(CalvaFenApplication.debugMode) {
            Log.w(tag, message, e);
        }
        DebugLog.log(formatMessage("W", message));
    }

    public void error(String message) {
        // Appends the text of currentStackTrace after a "Stack:" line, so the same combined text
        // goes to logcat, into the StackTraceException and into the formatted DebugLog message.
        String errorMessage = String.format("%s\n  Stack: %s", message, currentStackTrace());
        if (CalvaFenApplication.debugMode) {
            Log.e(tag, errorMessage);
        }
        // A StackTraceException is built here so DebugLog.recordExceptionWithMessage receives an
        // exception even when the caller has none.
        DebugLog.recordExceptionWithMessage(new StackTraceException(errorMessage), formatMessage("E", errorMessage));
    }

    /**
     * Unlike error, no stack text is appended; the caller's exception carries its own trace to
     * DebugLog.
     */
    public void errorWithException(String message, Exception e) {
        if (CalvaFenApplication.debugMode) {
            Log.e(tag, message, e);
        }
        DebugLog.recordExceptionWithMessage(e, formatMessage("E", message));
    }

    public void logJsonError(JSONObject json, JSONException e) {
        error("Problem parsing json: " + e);
    }

    /**
     * The StackTraceException carries only the raw message, while the formatted copy is labelled
     * "WTF".
     */
    public void wtf(String message) {
        if(CalvaFenApplication.debugMode) {
            Log.wtf(tag, message);
        }
        DebugLog.recordExceptionWithMessage(new StackTraceException(message), formatMessage("WTF", message));
    }

    public void wtfWithException(String message, Exception e) {
        if(CalvaFenApplication.debugMode) {
            Log.wtf(tag, message, e);
        }
        DebugLog.recordExceptionWithMessage(e, formatMessage("WTF", message));
    }

    /**
     * Sends the exception to DebugLog.recordException with no formatted message, unlike the other
     * error methods.
     */
    public void logFailure(Exception e) {
        if (CalvaFenApplication.debugMode) {
            Log.wtf(tag, "What a Terrible Failure", e);
        }
        DebugLog.recordException(e);
    }

    /**
     * Example: null gives "null"; an intent with action A and no extras gives "intent{A}[null]".
     * Both helpers return empty strings for null, so only the prefix remains.
     */
    public static String describeIntent(Intent intent) {
        return (intent == null ? "null" : "intent") + describeAction(intent) + describeExtras(intent);
    }

    private static String describeExtras(Intent intent) {
        if (intent == null) { return ""; }
        if (intent.getExtras() == null) {
            return "[null]";
        } else {
            return describeBundle(intent.getExtras(), 1);
        }
    }

    /**
     * indentLevel is the tab depth of the closing bracket, and each entry sits one tab deeper.
     * With indentLevel 1 and one String entry k=v, the result is "[", newline, two tabs, "k:v
     * (java.lang.String),", newline, one tab, "]".
     */
    private static String describeBundle(Bundle extras, int indentLevel) {
        StringBuilder result = new StringBuilder();
        result.append("[");
        for (String key: extras.keySet()) {
            String value;
            String type;
            Object rawValue = extras.get(key);
            if (rawValue == null) {
                value = "null";
                type = "null";
            } else if (rawValue instanceof Bundle) {
                // A nested Bundle is rendered recursively one level deeper, so its closing bracket
                // lines up with the parent's entries.
                value = describeBundle((Bundle) rawValue, indentLevel+1);
                type = rawValue.getClass().getName();
            } else {
                value = rawValue.toString();
                type = rawValue.getClass().getName();
            }

            result.append('\n');
            for (int i=0; i < indentLevel+1; i++) {
                result.append('\t');
            }
            result.append(String.format("%s:%s (%s),", key, value, type));
        }
        result.append('\n');
        for (int i=0; i<indentLevel; i++) {
            result.append('\t');
        }
        result.append("]");
        return result.toString();
    }

    private static String describeAction(Intent intent) {
        if (intent == null) { return ""; }
        if (intent.getAction() == null) {
            return "{null}";
        } else {
            return "{" + intent.getAction() + "}";
        }
    }

    /**
     * The parameter tag is the severity letter and this.tag is the logger tag, so "W" with tag
     * "CalvaFen_X" gives "W [CalvaFen_X]: msg".
     */
    private String formatMessage(String tag, String message) { return tag + " [" + this.tag + "]: " + message; }

    private static String describeException(Exception exception) {
        StringWriter trace = new StringWriter();
        return trace.toString();
    }

    private static String currentStackTrace() {
        return describeException(new RuntimeException("Exception for stack trace only"));
    }

    /**
     * Only constructed, never thrown, in this class; it gives DebugLog an exception object whose
     * message is the logged text.
     */
    public static class StackTraceException extends RuntimeException {
        public StackTraceException(String detailMessage) {
            super(detailMessage);
        }
    }
}
