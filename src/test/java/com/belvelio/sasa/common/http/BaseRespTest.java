/*
 * Parses three raw bodies with BaseResp. The first is a 200 envelope whose data array is read as a
 * typed list. The second is an error envelope that exposes its code and message. The third is a
 * non-JSON body, which gives code -1 and is not ok.
 */
package com.belvelio.sasa.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.common.bean.LanguageBean;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRespTest {

    @Test
    public void successErrorAndMalformedEnvelopes() {
        BaseResp ok = new BaseResp("{\"code\":200,\"msg\":\"success\",\"data\":[{\"languageCode\":\"en\"},{\"languageCode\":\"fr\"}]}");
        assertTrue(ok.isOk());
        // The anonymous TypeToken subclass keeps the generic type List<LanguageBean> at runtime
        // for Gson.
        List<LanguageBean> languages = ok.getList(new TypeToken<List<LanguageBean>>() {}.getType());
        assertEquals(2, languages.size());
        assertEquals("fr", languages.get(1).getLanguageCode());

        // The error carries its text under "message" where the success body used "msg", and getMsg
        // still returns it.
        BaseResp error = new BaseResp("{\"code\":21327,\"message\":\"session ended\"}");
        assertFalse(error.isOk());
        assertTrue(error.isError(21327));
        assertEquals("session ended", error.getMsg());

        // An HTML body, as a gateway error page would be, must not throw.
        BaseResp malformed = new BaseResp("<html>bad gateway</html>");
        assertEquals(-1, malformed.getCode());
        assertFalse(malformed.isOk());
    }
}
