/*
 * Checks that Jwt splits a token into header and body JSON, and judges expiry from the body's exp
 * claim with a margin in seconds.
 */
package com.galvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwtTest {
    /**
     * Encodes one token part as URL-safe base64 with no padding or line breaks.
     */
    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Test
    public void decodesClaimsAndExpiry() throws Exception {
        long exp = System.currentTimeMillis() / 1000 + 600;
        Jwt jwt = new Jwt(part("{\"alg\":\"HS256\"}") + "." + part("{\"sub\":\"player\",\"exp\":" + exp + "}") + ".sig");
        assertEquals("HS256", jwt.getHeader().getString("alg"));
        assertEquals("player", jwt.getBody().getString("sub"));
        // exp is 600 s ahead. A margin of 0 leaves the token valid, while a margin of 900 reaches
        // past exp, so it counts as expired.
        assertFalse(jwt.isExpire(0));
        assertTrue(jwt.isExpire(900));
    }
}
