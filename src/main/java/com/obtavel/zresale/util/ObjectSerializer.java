/*
 * Turns an object into text by Java-serializing it, Base64-encoding the bytes and passing that
 * through ApiUtils.encryptToBase64; null input or any failure yields "".
 */
package com.obtavel.zresale.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class ObjectSerializer {
    public static String serialize(Object obj) {
        if (obj == null)
            return "";
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objStream = new ObjectOutputStream(byteStream);
            objStream.writeObject(obj);
            // Closing flushes buffered object data into byteStream before toByteArray reads it.
            objStream.close();
            String encodeBase64 = new String(Base64.encode(byteStream.toByteArray(), Base64.DEFAULT));
            return ApiUtils.encryptToBase64(encodeBase64);
        } catch (Exception e) {
            e.printStackTrace();
            // A non-Serializable object throws here, so callers cannot tell failure from null
            // input.
            return "";
        }
    }
}
