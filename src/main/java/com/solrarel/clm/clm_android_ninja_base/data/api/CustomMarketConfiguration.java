package com.solrarel.clm.clm_android_ninja_base.data.api;

import com.solrarel.clm.clm_android_ninja_base.utils.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One market's entry of the "custom" section, keyed by app package: "trackers", Hydra "params",
 * "path", "error_path", "survey_path", and "countries", whose entries have the same form.
 */
public class CustomMarketConfiguration {
  List<String> trackers;
  Map<String, String> params = new HashMap<>();
  String path;
  String errorPath;
  String surveyPath;
  Map<String, CustomMarketConfiguration> countries;

  private static CustomMarketConfiguration parse(JSONObject jsonMarket) throws JSONException {
    CustomMarketConfiguration market = new CustomMarketConfiguration();
    market.trackers = JsonUtils.getArrayForKey(jsonMarket, "trackers");
    JSONObject jsonParams = jsonMarket.optJSONObject("params");
    if (jsonParams != null) {
      Iterator<String> keys = jsonParams.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        market.params.put(key, jsonParams.getString(key));
      }
    }
    market.path = jsonMarket.optString("path");
    market.errorPath = jsonMarket.optString("error_path");
    market.surveyPath = jsonMarket.optString("survey_path");
    market.countries = jsonMarket.has("countries") ? getFromJSONObject(jsonMarket.getJSONObject("countries")) : new HashMap<>();
    return market;
  }

  public static Map<String, CustomMarketConfiguration> getFromJSONObject(JSONObject jsonCustom) throws JSONException {
    Map<String, CustomMarketConfiguration> markets = new HashMap<>();
    Iterator<String> keys = jsonCustom.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      markets.put(key, parse(jsonCustom.getJSONObject(key)));
    }
    return markets;
  }

  public List<String> getTrackers() {
    return trackers;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public String getPath() {
    return path;
  }

  public String getErrorPath() {
    return errorPath;
  }

  public String getSurveyPath() {
    return surveyPath;
  }

  public Map<String, CustomMarketConfiguration> getCountries() {
    return countries;
  }
}
