/*
 * Pins down SignUtil.buildSignedQuery. The parameters are sorted by name without regard to case
 * and URL-encoded as UTF-8 to form the query. Then "&sign=" is appended with the MD5 of the query
 * followed by the secret.
 */
package com.ixvevio.pay.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Formats the digest as 32 lowercase hex digits, zero-padded on the left.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signsTheEncodedPairsSortedCaseInsensitively() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "金币 x");
        params.put("Key", "shop");
        params.put("amount", "6");
        // Case-insensitive order gives amount, Key, name. The UTF-8 bytes are percent-encoded and
        // the space becomes "+".
        String query = "amount=6&Key=shop&name=%E9%87%91%E5%B8%81+x";

        assertEquals(query + "&sign=" + md5(query + "secret"), SignUtil.buildSignedQuery(params, "secret"));
    }

    @Test
    public void signsTheSecretAloneWithoutParameters() throws Exception {
        // An empty map and a null map give the same result: only "sign=" plus the MD5 of the
        // secret alone, with no leading "&".
        assertEquals("sign=" + md5("secret"), SignUtil.buildSignedQuery(new HashMap(), "secret"));
        assertEquals("sign=" + md5("secret"), SignUtil.buildSignedQuery(null, "secret"));
    }
}
