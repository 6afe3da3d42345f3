package com.solrarel.clm.clm_android_ninja_base.data.api;

import com.solrarel.clm.clm_android_ninja_base.config.CustomConfiguration;
import com.solrarel.clm.clm_android_ninja_base.utils.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One market's entry of the "custom" section, keyed by app package: Hydra "params", "path",
 * "error_path" and "survey_path" as in a tracker's extra, plus "trackers" and "countries", whose
 * entries have the same form.
 */
public class CustomMarketConfiguration extends CustomConfiguration {
  List<String> trackers;
  Map<String, CustomMarketConfiguration> countries;

  public CustomMarketConfiguration(JSONObject jsonMarket) throws JSONException {
    super(jsonMarket);
    trackers = JsonUtils.getArrayForKey(jsonMarket, "trackers");
    countries = jsonMarket.has("countries") ? getFromJSONObject(jsonMarket.getJSONObject("countries")) : new HashMap<>();
  }

  public static Map<String, CustomMarketConfiguration> getFromJSONObject(JSONObject jsonCustom) throws JSONException {
    Map<String, CustomMarketConfiguration> markets = new HashMap<>();
    Iterator<String> keys = jsonCustom.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      markets.put(key, new CustomMarketConfiguration(jsonCustom.getJSONObject(key)));
    }
    return markets;
  }

  public List<String> getTrackers() {
    return trackers;
  }

  public Map<String, CustomMarketConfiguration> getCountries() {
    return countries;
  }
}
