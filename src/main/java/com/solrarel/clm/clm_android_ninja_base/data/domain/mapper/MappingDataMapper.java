/*
 * Converts a parsed MappingDataEntity into a MappingData domain object, turning each section into
 * domain types: tracker mappings become NameMapping objects, and tracker and custom market
 * configurations go through their own mappers. Null sections become empty maps, so MappingData
 * gets non-null maps for these three. Tracker IDs, version and update hours are copied unchanged.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain.mapper;

import com.solrarel.clm.clm_android_ninja_base.data.api.CustomMarketConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.api.MappingConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.api.MappingDataEntity;
import com.solrarel.clm.clm_android_ninja_base.data.api.TrackerConfigurations;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomMarketConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.MappingData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.NameMapping;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;

import java.util.HashMap;
import java.util.Map;

public class MappingDataMapper {
  //region STATIC MAPPING METHODS
  private static Map<String, NameMapping> toNameMappings(MappingConfiguration configurations) {
    // Wraps each tracker's key-to-value map in a NameMapping under the same tracker ID; a null
    // configuration yields an empty map.
    Map<String, NameMapping> mappings = new HashMap<>();

    if (configurations == null) {
      return mappings;
    }

    for (Map.Entry<String, Map<String, String>> mappingEntry : configurations.getMappingByTracker().entrySet()) {
      String trackerID = mappingEntry.getKey();
      Map<String, String> namingMapping = mappingEntry.getValue();
      mappings.put(trackerID, new NameMapping(namingMapping));
    }

    return mappings;
  }

  private static Map<String, CustomMarketConfigurationData> toCustomMarketDomainEntities(Map<String, CustomMarketConfiguration> customMarketConfigs) {
    // Keys are kept unchanged, and each value is converted by CustomMarketConfigurationDataMapper;
    // null input gives an empty map.
    Map<String, CustomMarketConfigurationData> customMarketConfigurationDatas = new HashMap<>();

    if (customMarketConfigs == null) {
      return customMarketConfigurationDatas;
    }

    for(Map.Entry<String, CustomMarketConfiguration> entry: customMarketConfigs.entrySet()){
      customMarketConfigurationDatas.put(entry.getKey(), CustomMarketConfigurationDataMapper.toDomainEntity(entry.getValue()));
    }

    return customMarketConfigurationDatas;
  }

  private static Map<String, TrackerConfigurationData> toTrackerConfigurationDataMap(Map<String, TrackerConfigurations> trackerConfigs) {
    // Follows the same pattern as above, converting each value with
    // TrackerConfigurationDataMapper.
    Map<String, TrackerConfigurationData> trackerConfigurationDatas = new HashMap<>();

    if(trackerConfigs == null){
      return trackerConfigurationDatas;
    }

    for (Map.Entry<String, TrackerConfigurations> tcEntry : trackerConfigs.entrySet()) {
      trackerConfigurationDatas.put(tcEntry.getKey(), TrackerConfigurationDataMapper.toDomainEntity(tcEntry.getValue()));
    }

    return trackerConfigurationDatas;
  }
  //endregion

  public static MappingData toDomainEntity(MappingDataEntity entity) {
    // Returns null for a null entity, so callers must check the result; otherwise each setter is
    // called exactly once.
    MappingData data = null;
    if (entity != null) {
      data = new MappingData();
      data.setNameMappings(toNameMappings(entity.getNamingMappings()));
      data.setTrackerConfigurations(toTrackerConfigurationDataMap(entity.getTrackersConfigurations()));
      data.setCustomMarketConfigurations(toCustomMarketDomainEntities(entity.getCustomMarketConfigurations()));
      // The tracker ID list is passed through unchanged and may be null when the entity's parsing
      // stopped early.
      data.setAvailableTrackers(entity.getTrackersIDs());
      data.setMatrixVersion(entity.getVersion());
      data.setNextUpdateHour(entity.getUpdateHours());
    }

    return data;
  }
}
