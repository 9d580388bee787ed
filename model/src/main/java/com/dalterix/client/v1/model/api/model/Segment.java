/*
 * Carries no fields, so all instances are equal under the equals that @Data generates.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

@Data
public class Segment {
}
