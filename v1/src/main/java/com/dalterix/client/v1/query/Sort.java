/*
 * Renders a sort as the query parameter sort=field, with a minus before the field for descending
 * order.
 */
package com.dalterix.client.v1.query;

import lombok.RequiredArgsConstructor;

/** Orders the items by a field, ascending or descending. */
@RequiredArgsConstructor
public class Sort {

  private final String field;
  private final boolean ascending;

  @Override
  public String toString() {
    // Sort("firstName", false) gives sort=-firstName, and Sort("id", true) gives sort=id.
    return "sort=" + (ascending ? "" : "-") + field;
  }
}
