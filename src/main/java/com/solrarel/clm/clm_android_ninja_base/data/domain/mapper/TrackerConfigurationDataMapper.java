/*
 * Maps a parsed tracker entry to TrackerConfigurationData, passing track_by_default,
 * params_by_default and the extra object in that constructor order.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain.mapper;

import com.solrarel.clm.clm_android_ninja_base.data.api.TrackerConfigurations;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;

public class TrackerConfigurationDataMapper {

  public static TrackerConfigurationData toDomainEntity(TrackerConfigurations configuration) {
    return new TrackerConfigurationData(configuration.isTrackByDefault(), configuration.isParamsByDefault(),
        configuration.getExtra());
  }
}
