/*
 * Uses Gson to turn a JSON configuration read from a BufferedReader into SmartAdConfigurationData,
 * descending a fixed hierarchy. The root yields the environment and a configuration object, whose
 * banner array becomes banner entries. Each banner's tag-group array becomes groups, and each
 * group's tag array becomes tags. Each level hands its nested array down by serialising it to
 * text, wrapping that with JsonUtil.convertStringToBufferedReader and parsing it again with the
 * shared parser. Only parse catches exceptions, turning malformed input at any depth into a null
 * result. The three list methods let errors escape when called directly, and return null rather
 * than an empty list for an empty array.
 */
package com.galrelio.adlib.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.enuns.SmartAdEnvironment;
import com.galrelio.adlib.enuns.SmartAdTagType;
import com.galrelio.adlib.model.SmartAdBannerConfigurationData;
import com.galrelio.adlib.model.SmartAdConfigurationData;
import com.galrelio.adlib.model.SmartAdTag;
import com.galrelio.adlib.model.SmartAdTagGroup;
import com.galrelio.adlib.model.SmartAdTagValue;
import com.galrelio.adlib.model.TagsJson;
import com.galrelio.adlib.util.JsonUtil;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParseJson {

    /**
     * One parser instance is reused by every method and by every nested call made on this object.
     */
    JsonParser parser = new JsonParser();

    public ParseJson() {
    }

    public SmartAdConfigurationData parse(BufferedReader input) {
        SmartAdConfigurationData data;

        // A null reader yields null without touching the parser.
        if (input == null) {
            data = null;
        } else {
            try {
                data = new SmartAdConfigurationData();
                // The root must be a JSON object that holds a configuration object; otherwise a
                // Gson exception or a null dereference lands in the catch below, and the whole
                // result is null.
                JsonElement elemento = parser.parse(input).getAsJsonObject();
                JsonObject confJson = elemento.getAsJsonObject().get(TagsJson.CONFIGURATION).getAsJsonObject();
                JsonElement elementEnvironment = elemento.getAsJsonObject().get(TagsJson.ENVIRONMENT);
                String environment = null;
                if (!JsonUtil.isJsonNull(elementEnvironment)) {
                    environment = elementEnvironment.getAsString();
                }
                // This Date is stored only when a configuration date is present, and its time is
                // then replaced by that number read as epoch milliseconds.
                Date creationDate = new Date();
                JsonElement elementData = confJson.get(TagsJson.CONFIGURATION_DATE);
                JsonElement elementoVersion = confJson.get(TagsJson.CONFIGURATION_VERSION);
                JsonArray banners = confJson.getAsJsonArray(TagsJson.CONFIGURATION_BANNERS);
                // An empty environment string is skipped, but a non-empty name that matches no
                // SmartAdEnvironment constant makes valueOf throw, which also makes the whole
                // result null.
                if (environment != null && !environment.equals("")) {
                    data.setEnvironment(SmartAdEnvironment.valueOf(environment));
                }

                if (!JsonUtil.isJsonNull(elementData)) {
                    creationDate.setTime(elementData.getAsLong());
                    data.setCreationDate(creationDate);
                }
                if (!JsonUtil.isJsonNull(elementoVersion)) {
                    // Reads the version member again rather than reusing elementoVersion; both
                    // refer to the same element.
                    data.setVersion(confJson.get(TagsJson.CONFIGURATION_VERSION).getAsInt());
                }
                if (!JsonUtil.isJsonNull(banners)) {
                    data.setSmartAdBanners(
                            getBanners(JsonUtil.convertStringToBufferedReader(banners.toString())));
                }
            } catch (Exception ex) {
                // Any exception discards the partly filled object, so callers never receive a
                // configuration left half-built by a failure.
                data = null;
            }
        }
        return data;
    }

    public List<SmartAdBannerConfigurationData> getBanners(BufferedReader input) {
        List<SmartAdBannerConfigurationData> smartAdBanners = null;
        // Null input and an empty array both return null rather than an empty list, so callers
        // must handle null; banners keep the order of the array.
        if (input != null) {

            JsonArray object = parser.parse(input).getAsJsonArray();
            if (object.size() != 0) {
                smartAdBanners = new ArrayList<>();

                for (JsonElement elem : object) {

                    // Each element must be a JSON object; a banner that lacks a type or tag array
                    // is still added, with those fields left unset.
                    JsonObject bannerJson = elem.getAsJsonObject();
                    SmartAdBannerConfigurationData smartAdBanner = new SmartAdBannerConfigurationData();
                    JsonElement elementType = bannerJson.get(TagsJson.BANNER_TYPE);
                    JsonArray elementTagsGroup = bannerJson.getAsJsonArray(TagsJson.BANNER_TAGS);
                    if (!JsonUtil.isJsonNull(elementType)) {
                        smartAdBanner.setBannerType(SmartAdBannerType.getValue(elementType.getAsString()));
                    }
                    if (!JsonUtil.isJsonNull(elementTagsGroup)) {
                        smartAdBanner.setTagsGroup(
                                getTagsGroup(JsonUtil.convertStringToBufferedReader(elementTagsGroup.toString())));
                    }
                    smartAdBanners.add(smartAdBanner);
                }
            }
        }
        return smartAdBanners;
    }

    public List<SmartAdTagGroup> getTagsGroup(BufferedReader input) {
        List<SmartAdTagGroup> smartAdTagGroups = null;
        if (input != null) {

            JsonArray object = parser.parse(input).getAsJsonArray();
            // As with banners, an empty array returns null; each group's name, active flag and
            // tags are set only when present.
            if (object.size() != 0) {
                smartAdTagGroups = new ArrayList<>();

                for (JsonElement elem : object) {
                    SmartAdTagGroup smartAdTagGroup = new SmartAdTagGroup();
                    JsonObject tagsGroup = elem.getAsJsonObject();
                    JsonElement elementName = tagsGroup.get(TagsJson.TAGGROUP_NAME);
                    JsonElement elementActive = tagsGroup.get(TagsJson.TAGGROUP_ACTIVE);
                    JsonArray tags = tagsGroup.getAsJsonArray(TagsJson.TAGGROUP_TAGS);

                    if (!JsonUtil.isJsonNull(elementName)) {
                        smartAdTagGroup.setGroupName(SmartAdTagType.getValue(elementName.getAsString()));
                    }
                    if (!JsonUtil.isJsonNull(elementActive)) {
                        smartAdTagGroup.setActive(elementActive.getAsBoolean());
                    }
                    if (!JsonUtil.isJsonNull(tags)) {
                        smartAdTagGroup.setTags(getTags(JsonUtil.convertStringToBufferedReader(tags.toString())));
                    }
                    smartAdTagGroups.add(smartAdTagGroup);
                }
            }
        }
        return smartAdTagGroups;
    }

    public List<SmartAdTag> getTags(BufferedReader input) {
        List<SmartAdTag> tags;
        if (input == null) {
            tags = null;
        } else {
            JsonArray object = parser.parse(input).getAsJsonArray();

            // Unlike the other two list methods, this one also checks the parsed array with
            // JsonUtil.isJsonNull before reading its size.
            if (JsonUtil.isJsonNull(object) || object.size() == 0) {
                tags = null;
            } else {
                tags = new ArrayList<>();

                for (JsonElement elem : object) {
                    JsonObject elementTag = elem.getAsJsonObject();
                    JsonElement elementDisplayProbability = elementTag.get(TagsJson.TAG_DISPLAYPROBABILITY);
                    JsonElement elementCriteriaType = elementTag.get(TagsJson.TAG_CRITERIATYPE);
                    JsonElement elementCriteriaValue = elementTag.get(TagsJson.TAG_CRITERIAVALUE);
                    JsonElement elementBannerSize = elementTag.get(TagsJson.TAG_BANNERSIZE);
                    JsonArray elementValue = elementTag.getAsJsonArray(TagsJson.TAG_LISTVALUES);
                    JsonElement elementBlockingProbability = elementTag.get(TagsJson.TAG_BLOCKINGPROBABILITY);
                    JsonElement elementBlockingTime = elementTag.get(TagsJson.TAG_BLOCKINGTIME);
                    SmartAdTag tag = new SmartAdTag();

                    // Numeric and enum members are optional and stay unset when absent; enum text
                    // goes through each enum's own lookup method.
                    if (!JsonUtil.isJsonNull(elementDisplayProbability)) {
                        tag.setDisplayProbability(elementDisplayProbability.getAsInt());
                    }
                    if (!JsonUtil.isJsonNull(elementCriteriaType)) {
                        tag.setCriteriaType(SmartAdCriteriaTag.getValor(elementCriteriaType.getAsString()));
                    }
                    if (!JsonUtil.isJsonNull(elementCriteriaValue)) {
                        tag.setCriteriaValue(elementCriteriaValue.getAsInt());
                    }
                    // A missing banner size is stored as SmartAdBannerSize.NULL rather than left
                    // unset, so every parsed tag carries a size value.
                    if (!JsonUtil.isJsonNull(elementBannerSize)) {
                        tag.setSmartAdBannerSize(SmartAdBannerSize.getValor(elementBannerSize.getAsString()));
                    } else {
                        tag.setSmartAdBannerSize(SmartAdBannerSize.NULL);
                    }
                    if (!JsonUtil.isJsonNull(elementBlockingProbability)) {
                        tag.setBlockingProbability(elementBlockingProbability.getAsInt());
                    }
                    if (!JsonUtil.isJsonNull(elementBlockingTime)) {
                        tag.setBlockingTime(elementBlockingTime.getAsInt());
                    }
                    if (!JsonUtil.isJsonNull(elementValue)) {
                        List<SmartAdTagValue> values = new ArrayList<>();
                        // Each entry in the value list needs both a value and a network member:
                        // JsonObject.get returns null for an absent member, and getAsString on
                        // that throws, which escapes getTags and, under parse, makes the whole
                        // configuration null.
                        for (JsonElement element : elementValue) {
                            JsonElement elementValueJson = element.getAsJsonObject().get(TagsJson.TAG_VALUE);
                            JsonElement elementNetWork = element.getAsJsonObject().get(TagsJson.TAG_NETWORK);
                            SmartAdTagValue value =
                                    new SmartAdTagValue(elementValueJson.getAsString(), elementNetWork.getAsString());
                            values.add(value);
                        }
                        tag.setTagValueList(values);
                    }

                    tags.add(tag);
                }
            }
        }
        return tags;
    }
}
