package com.galrelio.adlib.model;

/**
 * One ad unit id with the network that serves it.
 */
public class SmartAdTagValue {
    private String value;
    private String network;

    public SmartAdTagValue(String value, String network) {
        this.value = value;
        this.network = network;
    }

    public String getValue() {
        return value;
    }

    public String getNetwork() {
        return network;
    }
}
