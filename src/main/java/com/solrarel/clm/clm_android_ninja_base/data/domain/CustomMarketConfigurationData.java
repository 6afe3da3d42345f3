/*
 * Holds the base custom configuration plus per-country overrides, looked up by the country code
 * string passed in.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain;

import java.util.Map;

public class CustomMarketConfigurationData extends CustomConfigurationData {
  /**
   * Null until setCountryConfiguration is called; both lookups dereference it, so they throw
   * NullPointerException before then.
   */
  private Map<String, CustomConfigurationData> countryConfigurations;

  @Override
  public String toString() {
    return "CustomMarketConfigurationData{"
        + "\n"
        + super.toString()
        + '\n'
        + "countryConfiguration="
        + countryConfigurations
        + '\n'
        + '}';
  }

  public boolean containsCountryConfiguration(String countryISO) {
    return countryConfigurations.containsKey(countryISO);
  }

  public CustomConfigurationData getCountryConfiguration(String countryISO) {
    return countryConfigurations.get(countryISO);
  }

  public void setCountryConfiguration(Map<String, CustomConfigurationData> data){
    countryConfigurations = data;
  }
}
