/*
 * Stand-in for Answers, the analytics service: a named custom event.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    /**
     * Accepts a null name, which the real CustomEvent rejects.
     */
    public CustomEvent(String name) {
        put("name", name);
    }
}
