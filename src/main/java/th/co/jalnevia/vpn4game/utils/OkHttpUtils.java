/*
 * Turns a string map into an OkHttp url-encoded form body.
 */
package th.co.jalnevia.vpn4game.utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

public class OkHttpUtils {

    /**
     * Each entry becomes one form field, sent url-encoded.
     */
    public static FormBody convertHashMap2FormBody(HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // HashMap iteration order is unspecified, so field order in the body can vary.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
