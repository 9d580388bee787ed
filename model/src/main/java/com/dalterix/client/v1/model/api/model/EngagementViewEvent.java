/*
 * Event for a viewed engagement: it adds engagement and content identifiers to the common Event
 * fields and passes the shared ones up through the Event constructor.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@NoArgsConstructor
public class EngagementViewEvent extends Event {

    private String engagementId;

    private String engagementTrackType;

    private String contentId;

    private String contentType;

    /**
     * Hands the first nine arguments to Event in the order of Event's own constructor, then sets
     * the four fields declared here. Lombok's generated equals and hashCode, left at their
     * default, compare only these four fields and not the inherited ones.
     */
    public EngagementViewEvent(String eventId,
                               String identifyId,
                               String propertyKey,
                               long date,
                               String eventType,
                               String sessionId,
                               String userType,
                               String accountId,
                               Map<String, Object> globalContext,
                               String engagementId,
                               String engagementTrackType,
                               String contentId,
                               String contentType) {
        super(eventId, identifyId, propertyKey, date, eventType, sessionId, userType, accountId, globalContext);
        this.engagementId = engagementId;
        this.engagementTrackType = engagementTrackType;
        this.contentId = contentId;
        this.contentType = contentType;
    }
}
