/*
 * Carries the float ball's red-dot state as an immutable event; both flags are fixed in the
 * constructor, so a subscriber always reads a consistent pair.
 */
package com.zenvono.pay.util.event;

/** Events the float ball posts on EventBus. */
public class FloatBallEvents {

    /** Posted when the float ball shows its red dot for unread messages or new gifts. */
    public static class StateEvent {
        public final boolean hasMessage;
        public final boolean hasGift;

        public StateEvent(boolean hasMessage, boolean hasGift) {
            this.hasMessage = hasMessage;
            this.hasGift = hasGift;
        }
    }
}
