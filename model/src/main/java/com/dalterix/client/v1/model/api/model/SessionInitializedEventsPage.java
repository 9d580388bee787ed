/*
 * Immutable page of session-initialized events carrying a total hit count and a scroll id, read
 * through Lombok getters.
 */
package com.dalterix.client.v1.model.api.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class SessionInitializedEventsPage {
    private final List<SessionInitializedEvent> sessionInitializedEvents;
    private final long totalHits;
    private final String scrollId;

    /**
     * Stores the list reference as given, so changes the caller makes to that list afterwards
     * appear in this page.
     */
    public SessionInitializedEventsPage(List<SessionInitializedEvent> sessionInitializedEvents, long totalHits, String scrollId) {
        this.sessionInitializedEvents = sessionInitializedEvents;
        this.totalHits = totalHits;
        this.scrollId = scrollId;
    }
}
