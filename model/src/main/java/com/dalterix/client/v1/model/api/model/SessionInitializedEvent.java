/*
 * Event subclass that adds a remote host and an inferred location to the fields it passes up to
 * Event. Because equality is declared with callSuper false, equals and hashCode compare only these
 * two fields, so two events with different ids but the same host and location are equal.
 */
package com.dalterix.client.v1.model.api.model;

import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
@ToString
public class SessionInitializedEvent extends Event{

    //Server or client ip address
    private String remoteHost;
    //IP to location conversion
    private Location inferredLocation;

    /**
     * The builder takes all eleven parameters, inherited ones included; the no-args constructor
     * leaves every field at its default.
     */
    @Builder
    public SessionInitializedEvent(String eventId, String identifyId, String propertyKey, long date, String eventType, String sessionId, String userType, String accountId, Map<String, Object> globalContext, String remoteHost, Location inferredLocation) {
        super(eventId, identifyId, propertyKey, date, eventType, sessionId, userType, accountId, globalContext);
        this.remoteHost = remoteHost;
        this.inferredLocation = inferredLocation;
    }
}
