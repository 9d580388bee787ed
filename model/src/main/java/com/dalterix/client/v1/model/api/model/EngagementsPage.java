/*
 * Immutable page of engagements; Lombok builds a constructor taking all three final fields in
 * order.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

import java.util.List;

@Data
public class EngagementsPage {

    private final List<Engagement> engagements;
    private final Integer pageNumber;
    private final Boolean isLastPage;

}
