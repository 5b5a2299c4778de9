/*
 * Keeps a process-wide registry of named backend calls, each paired with the ActionHandler that
 * turns a call into a Request. NetClient.request looks up the action by name.
 */
package com.zenvono.core.action;

import java.util.HashMap;
import java.util.Map;

/**
 * A named backend call. NetClient resolves an action only through the Action registered under
 * its exact name; a later registration under the same name replaces the earlier one.
 */
public class Action {

    /**
     * Static and guarded by the synchronized methods, so registration and lookup can happen on
     * different threads.
     */
    private static final Map<String, Action> actions = new HashMap<String, Action>();

    public final String name;
    public final ActionHandler handler;

    public Action(String name, ActionHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    public static synchronized void register(Action action) {
        // Keyed by name, so registering an action with the same name a second time replaces the
        // first.
        actions.put(action.name, action);
    }

    /** The Action registered under this exact name, or null. */
    public static synchronized Action get(String name) {
        return actions.get(name);
    }
}
