/*
 * The two states an engagement can be set to; the tests expect the name, such as ACTIVE, back in
 * the response.
 */
package com.dalterix.client.v1.model;

public enum EngagementState {
  ACTIVE,
  PAUSED
}
