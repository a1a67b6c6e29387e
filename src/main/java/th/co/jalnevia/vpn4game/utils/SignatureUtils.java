/*
 * Builds request values from a secret key string resource, which is read once in the constructor
 * and shared by the token and signature methods. It produces a millisecond-timestamp nonce, a
 * date-based session token, a SHA-1 user token and an HMAC-SHA256 signature over parameters sorted
 * by key. Every hash is returned as a lowercase hex string.
 */
package th.co.jalnevia.vpn4game.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import th.co.jalnevia.vpn4game.R;

public class SignatureUtils {

    private String secretKey;

    public SignatureUtils(Context context) {
        this.secretKey = context.getResources().getString(R.string.secret_key);
    }

    public String generateNonce() {
        Date date = new Date();
        long timestamp = date.getTime();
        // The nonce is the current epoch time in milliseconds as a decimal string, so two calls
        // within one millisecond return the same value.
        return String.valueOf(timestamp);
    }

    /**
     * Generate signature using SHA1.
     *
     * @param data Data
     * @return Signature
     */
    private String generateSha1(String data) {
        return Hashing.sha1().hashBytes(data.getBytes()).toString();
    }

    /**
     * Generate signature using SHA256.
     *
     * @param data data
     * @return Signature
     */
    private String generateSha256(String data) {
        return Hashing.hmacSha256(this.secretKey.getBytes()).hashString(data, Charset.forName("UTF-8")).toString();
    }

    /**
     * Generate token.
     *
     * @param username User username
     * @param password User password
     * @return Token
     */
    public String generateUserToken(String username, String password) {
        String usernameLower = username.toLowerCase();
        String sha1Password = generateSha1(password);
        // Hashes sha1(password) hex, then the key, then the lowercased username, so the token
        // ignores the username's case but not the password's.
        String toHash = sha1Password + this.secretKey + usernameLower;
        return generateSha1(toHash);
    }

    public String generateSessionToken() {
        Date date = new Date();
        // Gives the same value for every call within one local calendar day on the device.
        return (String) DateFormat.format("yyyyMMdd", date);
    }

    /**
     * Generate signature from parameters.
     *
     * @param params Parameters
     * @return Signature
     */
    public String generateSignature(HashMap<String, String> params) {
        String signature = "";
        // Sorting the keys makes the string independent of HashMap order: {b=2, a=1} concatenates
        // to "a1b2".
        Map<String, String> treeMap = new TreeMap<>(params);
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            signature += key + value;
        }
        // Lowercasing covers values as well as keys, so values differing only in case sign the
        // same way.
        signature = signature.toLowerCase();
        return generateSha256(signature);
    }

}
