/*
 * Mutable, with setters. In the tests, message is filled for 400 and 401, but for a 404 both
 * message and response stay null.
 */
package com.dalterix.client.v1.model;

import lombok.Data;

/** The outcome of one call: the HTTP status, its message, and the body read into T. */
@Data
public class PXResponse<T> {

  private int status;
  private String message;
  private T response;
}
