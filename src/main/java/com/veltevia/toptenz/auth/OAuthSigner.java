package com.veltevia.toptenz.auth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth签名
 */
public class OAuthSigner {

    /**
     * 
     * Percent encoding function (space as %20, '*' as %2A)
     * 
     * @param rawValue
     * @return
     * @throws OAuthException
     */
    public static String percentEncode(String rawValue) throws OAuthException {
        try {
            String encoded = URLEncoder.encode(rawValue, "UTF-8");
            // URLEncoder writes a space as '+' and leaves '*' as it is, so both are rewritten to
            // the percent forms.
            encoded = encoded.replace("+", "%20");
            encoded = encoded.replace("*", "%2A");

            return encoded;
        } catch (UnsupportedEncodingException e) {
            throw new OAuthException(1804, e);
        }
    }

    /**
     * Create the signature base string.
     * 
     * @param method GET or POST...
     * @param url   the url string
     * @param params the parameters you want to sign and create base string.
     * @return a base string built from method, url and sorted parameters
     */
    public static String baseString(String method, String url,
            HashMap params) throws OAuthException {
        // Sort keys
        Object keys[] = params.keySet().toArray();
        // Keys are sorted in their natural order, so they must be mutually comparable, in practice
        // all Strings.
        Arrays.sort(keys);

        StringBuilder sb = new StringBuilder(128);
        sb.append(method.toUpperCase());
        sb.append("&");
        sb.append(OAuthSigner.percentEncode(url));
        sb.append("&");

        StringBuilder sortedParamString = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            // Keys and values go in unencoded here. The whole joined string is percent-encoded
            // once below, so '=' and '&' come out as %3D and %26.
            sortedParamString.append(keys[i]);
            sortedParamString.append("=");
            // Every value must be a String, or this cast throws ClassCastException.
            sortedParamString.append((String) params.get(keys[i]));
            if (i != keys.length - 1) {
                sortedParamString.append("&");
            }
        }

        sb.append(OAuthSigner.percentEncode(sortedParamString.toString()));
        return sb.toString();
    }

    /**
     * Create an HMAC-SHA1 signature of the base string.
     * 
     * @param method 请求方法，GET，POST等
     * @param url   请求url
     * @param params  请求参数及其值
     * @param key    key用来生成signature的密钥
     * @return 签名，base64编码
     */
    public static String sign(String method, String url, HashMap params,
            String key) throws OAuthException {

        try {
            // Every failure below is wrapped with the same code 1804, so callers cannot tell the
            // causes apart by code.
            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), mac
                    .getAlgorithm()));

            byte[] signature = mac.doFinal(baseString(method, url, params)
                    .getBytes("UTF-8"));

            // The signature is the standard Base64 of the raw MAC bytes, with padding.
            return new String(Base64Encoder.encode(signature));
        } catch (NoSuchAlgorithmException e) {
            throw new OAuthException(1804, e);
        } catch (UnsupportedEncodingException e) {
            throw new OAuthException(1804, e);
        } catch (InvalidKeyException e) {
            throw new OAuthException(1804, e);
        }
    }

}
