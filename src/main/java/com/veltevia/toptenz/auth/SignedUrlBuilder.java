/*
 * Builds a signed GET URL. It adds app_id to the caller's parameter map, signs the map against
 * urlStrings[0] with OAuthSigner.sign, and URL-encodes the signature. It then appends each
 * parameter and finally sig= to the prefix in urlStrings[1]. It returns null if signing throws
 * OAuthException.
 */
package com.veltevia.toptenz.auth;

import android.content.Context;
import android.util.Log;

import com.veltevia.toptenz.i.AppIdStore;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 签名URL构造器 
 * 
 */
public class SignedUrlBuilder {
    /**
     * @param urlParameters
     *            请求参数列表
     * @param urlStrings
     *            url[0]为请求的完整地址，url[1]为请求的url前缀
     */
    public static String build(Context context, HashMap urlParameters,
            String[] urlStrings) {
     
        // The caller's map is changed here, before signing, so app_id is part of the signed
        // parameters and of the query string. This also means the map always holds at least one
        // entry below.
        urlParameters.put("app_id", AppIdStore.getInstance(context).getAppId());

        // 对请求参数签名
        String sig = null;
        try {

            // The key is the app key with '&' appended, used as the HMAC-SHA1 key bytes.
            sig = OAuthSigner.sign("GET", urlStrings[0], urlParameters,
                    AppIdStore.getInstance(context).getAppKey() + "&");

            // The single-argument URLEncoder.encode escapes the Base64 characters '+', '/' and '='
            // (for example '=' becomes %3D) so they survive in a query string.
            sig = URLEncoder.encode(sig);
        } catch (OAuthException e) {

            e.printStackTrace();
            return null;
        }

        StringBuffer sb = new StringBuffer();
        
        sb.append(urlStrings[1]);// host
          // Query order follows HashMap iteration, not the sorted key order used when signing.
          for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) urlParameters
                .entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Values are URL-encoded like the signature, so a space, '&', '=' or non-ASCII text
            // reaches the server as the value that was signed.
            if(urlParameters.size()>1){
            sb.append(key + "=" + URLEncoder.encode(String.valueOf(value)) + "&");
            }else{
                sb.append(key + "=" + URLEncoder.encode(String.valueOf(value)));
            }
        }

        // 在url后面拼接上签名，上面已将签名进行url编码
          if(urlParameters.size()>1){
              sb.append("sig" + "=");
          }else{
              sb.append("&sig" + "=");
          }
        sb.append(sig);
        
 
        Log.i("ly", "buffer == " + sb.toString());
        
        return sb.toString();

    }
}
