/*
 * Builds the signed query string sent with each pay API call. Each parameter becomes a UTF-8
 * URL-encoded key=value pair, with a null value as empty. The pairs are sorted with
 * ParamComparator and joined by "&". md5 hashes that string with the shop secret appended, and the
 * hex digest is added as a final "sign" pair.
 */
package com.ixvevio.pay.network;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SignUtil {
    /**
     * 作签名
     * @param params 参数
     * @param shopSecret 己方店铺secret
     * @return a=b&c=d&sign=签名
     */
    public static String buildSignedQuery(HashMap params, String shopSecret) {
        ArrayList<String> paramsList = new ArrayList<String>();
        StringBuffer signedBuffer = new StringBuffer();
        try {
            if (params != null) {
                Iterator entries = params.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    paramsList.add(URLEncoder.encode((String)entry.getKey(), "UTF-8") + "="
                            +URLEncoder.encode(entry.getValue() == null ? "" : (String)entry.getValue(), "UTF-8"));
                }
                Collections.sort(paramsList, new ParamComparator());
                for (String item: paramsList) {
                    signedBuffer.append(item).append("&");
                }
            }
            // With no parameters the result is only "sign=" plus the digest of the secret alone.
            if (TextUtils.isEmpty(signedBuffer.toString())) {
                signedBuffer.append("sign="+md5(signedBuffer.toString(), shopSecret));
            } else {
                // The trailing "&" is dropped only for hashing and stays in the buffer, so
                // "a=1&b=2&" becomes "a=1&b=2&sign=" plus the md5 of "a=1&b=2" and the secret.
                signedBuffer.append("sign="+md5(signedBuffer.substring(0, signedBuffer.length()-1), shopSecret));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signedBuffer.toString();
    }

    public static String md5(String str,String shopSecret) {
        String buffer = str + shopSecret;
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(buffer.getBytes("UTF-8"));
            for (byte b: bytes) {
                // Masking with 0xFF keeps negative bytes positive, so each byte gives exactly two
                // lowercase hex digits and the digest has 32 characters.
                sb.append(String.format("%02x", 0xFF & b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
