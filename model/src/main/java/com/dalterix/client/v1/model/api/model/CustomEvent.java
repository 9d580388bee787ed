/*
 * Adds a name and a free-form attribute map to the fields that setIdentifyId and the rest inherit
 * from Event.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Data;

import java.util.Map;

/**
 * An event the caller names itself, with its own attributes beside the Event fields.
 */
@Data
public class CustomEvent extends Event {

    private String eventName;

    private Map<String, Object> attributes;

}
