/*
 * Immutable page of features, built through Lombok's constructor over all three final fields.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

import java.util.List;

@Data
public class FeaturesPage {

    private final List<Feature> features;
    private final Integer pageNumber;
    private final Boolean isLastPage;

}
