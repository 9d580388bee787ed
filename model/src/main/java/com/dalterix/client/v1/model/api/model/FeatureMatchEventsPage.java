/*
 * Immutable batch of feature-match events carrying a total hit count and a scroll id.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

import java.util.List;

@Data
public class FeatureMatchEventsPage {

    private final List<FeatureMatchEvent> featureMatchEvents;
    private final long totalHits;
    private final String scrollId;

}
