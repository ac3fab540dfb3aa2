package com.ixvevio.pay.network;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * http query signature tool.
 * 参数转为url-key=url-value对，按字母顺序排序，使用&号连接，形成参数字符串str，
 * 再拼接秘钥，即str+secretKey得到新字符串tmp。
 * 然后，对tmp字符串使用MD5算法计算摘要，得到结果sign，再以&sign=xxx的形式（带上&符号），
 * 追加进参数字符串str中，即得到完整的http请求参数
 */
class SignUtil {
    public static String buildSignedQuery(HashMap params, String secretKey) {
        ArrayList list = new ArrayList();
        StringBuffer sb = new StringBuffer();

        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) (params.entrySet()))) {
                    // per key and value encode
                    list.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(entry.getValue(), "UTF-8"));
                }

                // 按字母顺序排序
                Collections.sort(list, new Comparator() {
                    protected int compareStrings(String s1, String s2) {
                        int len = s1.compareToIgnoreCase(s2);
                        return len;
                    }

                    public int compare(Object o1, Object o2) {
                        String t1 = (String) o1;
                        String t2 = (String) o2;
                        return compareStrings(t1, t2);
                    }
                });

                // 参数链接符:&
                for (String seg : (ArrayList<String>) list) {
                    sb.append(seg).append("&");
                }
            }

            if (TextUtils.isEmpty(sb.toString())) {
                sb.append("sign=" + md5(sb.toString(), secretKey));
            } else {
                // sign without the trailing & char
                sb.append("sign=" + md5(sb.substring(0, sb.length() - 1), secretKey));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * use of secret key for md5 sign
     */
    public static String md5(String query, String secretKey) {
        String paramStr = query + secretKey;
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md5Instance = MessageDigest.getInstance("MD5");
            md5Instance.update(paramStr.getBytes("UTF-8"));

            byte[] m = md5Instance.digest(); //摘要

            for (int i = 0; i < m.length; i++) {
                sb.append(String.format("%02x", 0xFF & m[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

}
