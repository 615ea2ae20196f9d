package com.caltalix.apollo.core.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

public class StringUtils {
    /**
     * Walks by code point rather than by char, so Han characters outside the basic plane, which
     * are stored as surrogate pairs, are still found.
     */
    public static boolean hasChinese(String str) {
        if (str == null) return false;
        int i = 0;
        while (i < str.length()) {
            int cp = str.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) return true;
        }
        return false;
    }

    public static String formatFullName(String firstName, String lastName) {
        // With Han in either part, the names join with no space and the surname first: first "明",
        // last "李" gives "李明". Otherwise "John" and "Smith" give "John Smith".
        if (hasChinese(firstName) || hasChinese(lastName)) {
            return lastName + firstName;
        } else {
            return firstName + " " + lastName;
        }
    }

    public static String getI18N(MessageSource ms, String code, Object[] args) {
        // The locale comes from LocaleContextHolder, which holds it for the current thread.
        return ms.getMessage(code, args, LocaleContextHolder.getLocale());
    }

    public static String formatSystemPath(String url) {
        if (!url.toLowerCase().startsWith("file:///")) {
            return "file:///" + url;
        }
        return url;
    }

    public static String formatPhysicalPath(String url) {
        if (url.toLowerCase().startsWith("file:///")) {
            return url.substring(8);
        }
        return url;
    }

    // MD5 of the JSON made from only the given fields of the object.
    public static String calcObjHash(Object obj, String[] requiredFields) {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> srcMap = null;
        try {
            // The JSON round trip gives field names and values as Jackson serializes them; a
            // serialization failure makes the method return null.
            srcMap = mapper.readValue(mapper.writeValueAsString(obj), HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Map<String, Object> dstMap = new HashMap<String, Object>();
        for (int i = 0; i < requiredFields.length; i++) {
            String fieldName = requiredFields[i];
            // A field that is absent still gets a null entry, so it counts toward the hash as
            // null.
            dstMap.put(fieldName, srcMap.get(fieldName));
        }
        String hashStr = null;
        try {
            hashStr = mapper.writeValueAsString(dstMap);
            hashStr = md5(hashStr);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return hashStr;
    }

    public static String md5(String in) {
        String res = null;
        // A null input gives null, and so does any digest or encoding failure, since res is then
        // never set.
        if (in == null) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bt = md.digest(in.getBytes("UTF-8"));

            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < bt.length; i++) {
                // two lowercase hex digits per byte, zero-padded
                hex.append(Integer.toHexString(bt[i] & 0xFF | 0x100).substring(1, 3));
            }
            res = hex.toString();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String extractServerDomain(String url) {
        if (url == null) return null;
        int schemeIndex, colonIndex;
        int startIndex = 0, endIndex = -1;
        schemeIndex = url.indexOf("://");
        if (schemeIndex > -1) startIndex = schemeIndex + 3;
        colonIndex = url.indexOf(":", startIndex);
        int slashIndex = url.indexOf("/", startIndex);
        // A ':' ends the host only when it comes before the path.
        if (colonIndex > -1 && (slashIndex == -1 || colonIndex < slashIndex)) endIndex = colonIndex;
        else if (slashIndex > -1) endIndex = slashIndex;
        return endIndex > -1 ? url.substring(startIndex, endIndex) : url.substring(startIndex);
    }
}
