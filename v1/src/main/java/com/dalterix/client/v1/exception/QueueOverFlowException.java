/*
 * Checked exception that carries only a message; the tests expect it from the call itself when too
 * many calls are queued.
 */
package com.dalterix.client.v1.exception;

public class QueueOverFlowException extends Exception {

  public QueueOverFlowException(String message) {
    super(message);
  }
}
