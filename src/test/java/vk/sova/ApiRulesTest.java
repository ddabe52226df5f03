/*
 * Checks how VKAPIRequest reports results from the local ApiServer. Error answers and connection
 * failures both reach fail, which shows a toast and returns the error code. It also checks how
 * Photo picks an image size for a requested width.
 */
package vk.sova;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vk.sova.api.Callback;
import vk.sova.api.VKAPIRequest;
import vk.sova.mods.SOVA;

public class ApiRulesTest extends TestApi {
    private final Object[] result = new Object[1];

    private Object call(String method, String key, String value) throws Exception {
        // Cleared before each request so a value left by the previous call cannot end the wait
        // below.
        result[0] = null;
        new VKAPIRequest<Object>(method).param(key, value).setCallback(new Callback<Object>() {
            @Override
            public void success(Object r) {
                result[0] = r;
            }

            @Override
            public void fail(VKAPIRequest.VKErrorResponse error) {
                error.showToast(SOVA.instance);
                // Storing the code lets a failure end the wait as well; a success that delivered
                // null would not end it, and the wait would time out.
                result[0] = error.code;
            }
        }).exec();
        TestApi.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void errorAnswersGoToFailWithTheirMessage() throws Exception {
        assertEquals(3, call("no.such", "a", "b"));
        assertEquals("Unknown method passed", ShadowToast.getTextOfLatestToast());
        server.stop();
        // With the server stopped the request cannot connect, so fail receives code -1.
        assertEquals(-1, call("groups.get", "extended", "0"));
        assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoPicksSmallestWideEnoughElseLargest() throws Exception {
        Photo p = new Photo(new JSONObject("{'sizes':[{'url':'m','width':400},{'url':'s','width':100},{'url':'x','width':800}]}"));
        // The smallest width of at least 300 is 400, so "m". For 100 the match is inclusive, so
        // "s". No size reaches MAX_VALUE, so the widest, "x", is returned.
        assertEquals("m", p.getImageByWidth(300).url);
        assertEquals("s", p.getImageByWidth(100).url);
        assertEquals("x", p.getImageByWidth(Integer.MAX_VALUE).url);
        assertNull(new Photo().getImageByWidth(100).url);
    }
}
