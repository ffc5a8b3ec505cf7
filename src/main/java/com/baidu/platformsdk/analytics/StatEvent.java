/*
 * Carries one StatAction for StatReporter; toString gives the action's text, or "null" when none
 * is set.
 */
package com.baidu.platformsdk.analytics;

public class StatEvent {
    private StatAction action;

    public StatEvent setAction(StatAction action) {
        this.action = action;
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(action);
    }
}
