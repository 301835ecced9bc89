package com.obtavel.zresale.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class ObjectSerializer {
    public static String serialize(Object obj) {
        if (obj == null)
            return "";
        ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();
            String encodeBase64 = new String(Base64.encode(serialObj.toByteArray(), Base64.DEFAULT));
            String str = ApiUtils.encryptToBase64(encodeBase64);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
