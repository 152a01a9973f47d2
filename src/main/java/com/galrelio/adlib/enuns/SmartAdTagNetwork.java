package com.galrelio.adlib.enuns;

/**
 * Ad networks that a tag value may name. A value naming any other network is skipped.
 */
public enum SmartAdTagNetwork {
    ADX("ADX");

    private final String value;

    SmartAdTagNetwork(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
