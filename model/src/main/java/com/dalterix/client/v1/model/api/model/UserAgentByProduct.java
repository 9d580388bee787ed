/*
 * Pairs a property key with a user agent; the builder goes through the all-field constructor.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UserAgentByProduct {

    private String propertyKey;
    private UserAgent userAgent;

    public UserAgentByProduct(String propertyKey, UserAgent userAgent) {
        this.propertyKey = propertyKey;
        this.userAgent = userAgent;
    }

}
