/*
 * Immutable body naming an engagement and its target state; @Data gives a constructor taking both,
 * in that order.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

@Data
public class EngagementStateChangeRequest {

    private final String engagementId;
    private final String state;

}
