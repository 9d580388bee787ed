package com.dalterix.client.v1.model.api.model;

import lombok.Builder;
import lombok.Data;

/**
 * UDM Integration configuration
 */
@Data
@Builder
public class UdmIntegrationConfig {
    /**
     * file path to extract to
     */
    private String extractPath;
    /**
     * enabled switch
     */
    private Boolean isEnabled;

    public UdmIntegrationConfig(String extractPath, Boolean isEnabled) {
        this.extractPath = extractPath;
        this.isEnabled = isEnabled;
    }
}
