/*
 * Immutable page of detailed features; Lombok names the flag's getter getIsLastPage.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

import java.util.List;

@Data
public class FeatureWithDetailsPage {

    private final List<FeatureWithDetails> features;
    private final Integer pageNumber;
    private final Boolean isLastPage;

}
