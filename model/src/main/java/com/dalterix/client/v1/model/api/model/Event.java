/*
 * Base event for the engagement-view and feature-match events, holding identity, session, account,
 * timestamp and free-form context fields, with Lombok-generated getters, setters and equality.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@NoArgsConstructor
public class Event {
    private String eventId;
    private String identifyId;
    private String propertyKey;
    private long date;
    private String eventType;
    private String sessionId;
    private String userType;
    private String accountId;
    private Map<String, Object> globalContext;

    /**
     * Stores each argument as given; the globalContext map is kept by reference, so later changes
     * to the caller's map show through this event.
     */
    public Event(String eventId,
                 String identifyId,
                 String propertyKey,
                 long date,
                 String eventType,
                 String sessionId,
                 String userType,
                 String accountId,
                 Map<String, Object> globalContext) {
        this.eventId = eventId;
        this.identifyId = identifyId;
        this.propertyKey = propertyKey;
        this.date = date;
        this.eventType = eventType;
        this.sessionId = sessionId;
        this.userType = userType;
        this.accountId = accountId;
        this.globalContext = globalContext;
    }
}
