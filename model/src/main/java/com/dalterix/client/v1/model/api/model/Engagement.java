/*
 * An engagement read from a response, with contentType and state kept as plain strings such as
 * GUIDE or ACTIVE.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

@Data
public class Engagement {

    private String id;
    private String name;
    private String contentType;
    private String state;

}
