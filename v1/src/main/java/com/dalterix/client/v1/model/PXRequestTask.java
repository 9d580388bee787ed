/*
 * Immutable once built: @Data over the final fields gives a constructor taking request, clazz and
 * task in that order, with getters and no setters.
 */
package com.dalterix.client.v1.model;

import java.util.concurrent.CompletableFuture;
import lombok.Data;
import org.asynchttpclient.BoundRequestBuilder;

/** A queued call: the request to send, the type to read its body into, and the caller's future. */
@Data
public class PXRequestTask<T> {

  private final BoundRequestBuilder request;
  private final Class<T> clazz;
  private final CompletableFuture<PXResponse<T>> task;
}
