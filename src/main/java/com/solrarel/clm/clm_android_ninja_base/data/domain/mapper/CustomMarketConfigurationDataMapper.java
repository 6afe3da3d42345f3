/*
 * Copies a parsed market entry and its countries into domain objects, using one generic fill for
 * the market and for every country.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain.mapper;

import com.solrarel.clm.clm_android_ninja_base.data.api.CustomMarketConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomMarketConfigurationData;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts a market entry and each of its country entries; lists and maps are handed on as
 * parsed, mutable and never null.
 */
public class CustomMarketConfigurationDataMapper {

  /**
   * Generic over the data type, so the same five copies fill both the market object and each
   * country object; it returns the object it was given, which lets the calls nest.
   */
  private static <T extends CustomConfigurationData> T fill(T data, CustomMarketConfiguration configuration) {
    data.setTrackers(configuration.getTrackers());
    data.setHydraParams(configuration.getParams());
    data.setHydraPath(configuration.getStreamName());
    data.setHydraErrorPath(configuration.getErrorStreamName());
    data.setHydraSurveyPath(configuration.getSurveyStreamName());
    return data;
  }

  public static CustomMarketConfigurationData toDomainEntity(CustomMarketConfiguration configuration) {
    CustomMarketConfigurationData data = fill(new CustomMarketConfigurationData(), configuration);
    Map<String, CustomConfigurationData> countries = new HashMap<>();
    // Only one level of countries is copied; countries nested inside a country entry are not
    // carried over.
    for (Map.Entry<String, CustomMarketConfiguration> entry : configuration.getCountries().entrySet()) {
      countries.put(entry.getKey(), fill(new CustomConfigurationData(), entry.getValue()));
    }
    data.setCountryConfiguration(countries);
    return data;
  }
}
