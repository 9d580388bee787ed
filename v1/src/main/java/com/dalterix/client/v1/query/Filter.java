/*
 * Renders a filter as the URL query parameter filter=field==value.
 */
package com.dalterix.client.v1.query;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import lombok.RequiredArgsConstructor;

/** Matches the items whose field equals the value. */
@RequiredArgsConstructor
public class Filter {

  private final String field;
  private final String value;

  @Override
  public String toString() {
    // Only the value is URL-encoded, so Filter("accountId", "q&u") gives filter=accountId==q%26u;
    // a null value makes URLEncoder.encode throw NullPointerException.
    return "filter=" + field + "==" + URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
