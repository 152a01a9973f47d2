/*
 * Checks ParseJson on configuration strings written with single quotes, which parse turns into
 * double quotes before reading. Unknown enum names and left-out members give null, NONE, NULL or
 * empty values. A wrong value type, a lowercase environment, a missing configuration object, a tag
 * value with no network, or text that is not JSON each make the whole result null.
 */
package com.galrelio.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrelio.adlib.enuns.SmartAdBannerSize;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.enuns.SmartAdCriteriaTag;
import com.galrelio.adlib.enuns.SmartAdEnvironment;
import com.galrelio.adlib.enuns.SmartAdTagType;
import com.galrelio.adlib.model.SmartAdBannerConfigurationData;
import com.galrelio.adlib.model.SmartAdConfigurationData;
import com.galrelio.adlib.model.SmartAdTag;
import com.galrelio.adlib.parser.ParseJson;
import com.galrelio.adlib.util.JsonUtil;

import org.junit.Test;

public class ParseJsonTest {

    /**
     * Two banners: a standard one with one group, and a match-end one whose first group is
     * inactive and whose second has no active member but a full tag.
     */
    static final String CONFIG = "{'environment':'QA','configuration':{'creationDate':1700000000000,'version':2,'banners':["
            + "{'type':'STANDARD','tagsGroup':[{'name':'INGAME_SP','active':true,'tags':[{'criteriaValue':30,"
            + "'listValues':[{'value':'std-1','network':'ADX'},{'value':'std-2','network':'OTHER'}]}]}]},"
            + "{'type':'SINGLE_PLAYER_FULL_MATCHEND','tagsGroup':[{'active':false,'tags':[{'criteriaValue':1}]},"
            + "{'tags':[{'bannerSize':'SIZE_300_x_250','criteriaType':'TOTAL_ITERATIONS','criteriaValue':3,"
            + "'displayProbability':100,'listValues':[{'value':'mrec-1','network':'ADX'}]}]}]}]}}";

    static SmartAdConfigurationData parse(String json) {
        // The replace turns the quotes into the double quotes JSON needs, and the text reaches
        // ParseJson as a BufferedReader.
        return new ParseJson().parse(JsonUtil.convertStringToBufferedReader(json.replace('\'', '"')));
    }

    @Test
    public void readsEveryLevelOfTheConfiguration() {
        SmartAdConfigurationData data = parse(CONFIG);

        assertEquals(SmartAdEnvironment.QA, data.getEnvironment());
        assertEquals(2, data.getSmartAdBanners().size());
        SmartAdBannerConfigurationData standard = data.getSmartAdBanners().get(0);
        assertEquals(SmartAdBannerType.STANDARD, standard.getBannerType());
        assertEquals(SmartAdTagType.INGAME_SP, standard.getTagsGroup().get(0).getGroupName());
        SmartAdTag tag = standard.getTagsGroup().get(0).getTags().get(0);
        assertEquals(30, tag.getCriteriaValue());
        assertEquals("std-2", tag.getTagValueList().get(1).getValue());
        assertEquals("OTHER", tag.getTagValueList().get(1).getNetwork());

        SmartAdBannerConfigurationData end = data.getSmartAdBanners().get(1);
        assertFalse(end.getTagsGroup().get(0).getActive());
        // The second group has no active member, yet it reads as active.
        assertTrue(end.getTagsGroup().get(1).getActive());
        SmartAdTag full = end.getTagsGroup().get(1).getTags().get(0);
        assertEquals(SmartAdBannerSize.SIZE_300_x_250, full.getSmartAdBannerSize());
        assertEquals(SmartAdCriteriaTag.TOTAL_ITERATIONS, full.getCriteriaType());
        assertEquals(100, full.getDisplayProbability());
    }

    @Test
    public void leftOutOrUnknownMembersGiveSafeDefaults() {
        SmartAdConfigurationData data = parse("{'configuration':{'banners':[{'type':'NOT_A_TYPE','tagsGroup':"
                + "[{'name':'NOT_A_GROUP','tags':[{'criteriaType':'SOMETIMES','bannerSize':'HUGE'},{}]}]}]}}");

        assertNull(data.getEnvironment());
        SmartAdBannerConfigurationData banner = data.getSmartAdBanners().get(0);
        assertNull(banner.getBannerType());
        assertNull(banner.getTagsGroup().get(0).getGroupName());
        for (SmartAdTag tag : banner.getTagsGroup().get(0).getTags()) {
            assertEquals(SmartAdCriteriaTag.NONE, tag.getCriteriaType());
            assertEquals(SmartAdBannerSize.NULL, tag.getSmartAdBannerSize());
            assertTrue(tag.getTagValueList().isEmpty());
        }
        // An empty banners array gives null, not an empty list.
        assertNull(parse("{'configuration':{'banners':[]}}").getSmartAdBanners());
    }

    @Test
    public void oneBadMemberVoidsTheWholeConfiguration() {
        assertNull(parse("{'banners':[]}"));
        // An environment of 'qa' voids the whole result, unlike an unknown banner type, which only
        // reads as null.
        assertNull(parse("{'environment':'qa','configuration':{}}"));
        // A version given as a string, and a tag value with no network, each void the result too.
        assertNull(parse("{'configuration':{'version':'two'}}"));
        assertNull(parse("{'configuration':{'banners':[{'tagsGroup':[{'tags':[{'listValues':[{'value':'x'}]}]}]}]}}"));
        assertNull(parse("not json"));
    }
}
