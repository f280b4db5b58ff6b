/*
 * Holds one event type string, set once in the constructor, with no getter.
 */
package com.minovik.common.turbo.beans;

/**
 * The body of a handle_event call; the type is one of HandleEventType's or a game event name.
 */
public class HandleEvent {
    private final String type;

    public HandleEvent(String type) {
        this.type = type;
    }
}
