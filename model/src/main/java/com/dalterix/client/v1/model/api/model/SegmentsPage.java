/*
 * Holds one page of segments with its page number and a last-page flag; Lombok adds getters,
 * field-based equality and toString.
 */
package com.dalterix.client.v1.model.api.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class SegmentsPage {
    private final List<Segment> segments;
    private final Integer pageNumber;
    private final Boolean isLastPage;

    /**
     * Keeps the list reference as passed, so later changes to that list show through the final
     * field.
     */
    public SegmentsPage(List<Segment> segments, Integer pageNumber, Boolean isLastPage) {
        this.segments = segments;
        this.pageNumber = pageNumber;
        this.isLastPage = isLastPage;
    }
}
