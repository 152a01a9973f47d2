package com.galrelio.adlib.enuns;

/**
 * Environment of the ad service that sent the configuration. Only QA turns the ad log on.
 */
public enum SmartAdEnvironment {
    QA,
    PRODUCTION
}
