/*
 * Mutable holder for a raw user-agent string alongside device, platform and browser fields; @Data
 * adds accessors, equality and toString.
 */
package com.dalterix.client.v1.model.api.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UserAgent {

    private String rawUserAgent;
    private String device;
    private String platformType;
    private String platformVersion;
    private String browserType;
    private String browserVersion;

    public UserAgent(String rawUserAgent, String device, String platformType, String platformVersion, String browserType, String browserVersion) {
        this.rawUserAgent = rawUserAgent;
        this.device = device;
        this.platformType = platformType;
        this.platformVersion = platformVersion;
        this.browserType = browserType;
        this.browserVersion = browserVersion;
    }

}
