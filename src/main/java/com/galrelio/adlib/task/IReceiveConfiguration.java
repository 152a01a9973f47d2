/*
 * Callback that receives the fetched configuration, or null, on completion.
 */
package com.galrelio.adlib.task;

import com.galrelio.adlib.model.SmartAdConfigurationData;

public interface IReceiveConfiguration {
    public void OnReceiveConfiguration(SmartAdConfigurationData smartAdConfigurationData);
}
