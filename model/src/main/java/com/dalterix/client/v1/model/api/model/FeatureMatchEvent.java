/*
 * Feature-match event that adds a feature id to the Event fields and is built through a Lombok
 * builder over its constructor.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@NoArgsConstructor
public class FeatureMatchEvent extends Event {

    private String featureId;

    /**
     * The date arrives boxed as Long and is unboxed for Event's long field, so a null date,
     * including one left unset on the builder, throws NullPointerException.
     */
    @Builder
    public FeatureMatchEvent(final String eventId,
                             final String identifyId,
                             final String propertyKey,
                             final Long date,
                             final String eventType,
                             final String sessionId,
                             final String userType,
                             final String accountId,
                             final String featureId,
                             final Map<String, Object> globalContext) {
        super(eventId, identifyId, propertyKey, date, eventType, sessionId, userType, accountId, globalContext);
        this.featureId = featureId;
    }
}
