/*
 * Adds the API key header and a JSON content type to each request that passes through this filter;
 * the client registers it once in its HTTP config, so its request builders never set these
 * headers.
 */
package com.dalterix.client.v1;

import org.asynchttpclient.filter.FilterContext;
import org.asynchttpclient.filter.RequestFilter;

public class ApiKeyRequestFilter implements RequestFilter {

  private static final String API_KEY_HEADER = "X-DALTERIX-API-KEY";
  private static final String JSON = "application/json; charset=UTF-8";
  private static final String CONTENT_TYPE = "Content-Type";

  private final String apiKey;

  ApiKeyRequestFilter(String apiKey) {
    this.apiKey = apiKey;
  }

  @Override
  public <T> FilterContext<T> filter(FilterContext<T> filterContext) {
    filterContext.getRequest().getHeaders().add(API_KEY_HEADER, apiKey).add(CONTENT_TYPE, JSON);
    return filterContext;
  }
}
