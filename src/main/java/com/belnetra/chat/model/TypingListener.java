/*
 * Callbacks for when a named person starts or stops typing.
 */
package com.belnetra.chat.model;

public interface TypingListener {
    void onStartTyping(String name);
    void onStopTyping(String name);
}
