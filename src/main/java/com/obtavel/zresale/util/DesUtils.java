/*
 * DES-encrypts and decrypts strings with the static secretKey and wraps the cipher bytes in Base64
 * so they can be stored as text. encrypt turns text bytes into DES output and then Base64, and
 * decrypt reverses those steps; both use the platform default charset. encryptBytes and
 * decryptBytes rebuild the key and Cipher on every call, so the only shared state is secretKey,
 * which ApiUtils also reads.
 */
package com.obtavel.zresale.util;

import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {
    public static String secretKey = "YOUR_DES_KEY";

    /**
     * @Description: 获取加密后的字符串
     */
    public static String encrypt(String srcStr) throws Exception {
        byte[] resultBytes = encryptBytes(srcStr.getBytes(), secretKey.getBytes());
        return new String(Base64.encode(resultBytes, Base64.DEFAULT));
    }

    /**
     * @Description: 获得解密后的字符串
     */
    public static String decrypt(String resultStr) throws IOException,
            Exception {
        // A null input returns null instead of throwing. Text that is not Base64, or was not
        // encrypted with the same key, throws.
        if (resultStr == null) {
            return null;
        }
        byte srcBytes[] = decryptBytes(
                Base64.decode(resultStr.getBytes(), Base64.DEFAULT),
                secretKey.getBytes());

        return new String(srcBytes);
    }

    /**
     * 加密
     */
    private static byte[] encryptBytes(byte[] src, byte[] key)
            throws Exception {
        SecureRandom random = new SecureRandom();
        // DESKeySpec uses only the first 8 key bytes and throws InvalidKeyException when fewer
        // than 8 are given.
        DESKeySpec deskey = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(deskey);
        // The bare "DES" name leaves mode and padding to the provider's defaults; decryptBytes
        // requests the same name so the two sides match.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
        return cipher.doFinal(src);
    }

    /**
     * 解密
     */
    private static byte[] decryptBytes(byte[] src, byte[] key)
            throws Exception {
        SecureRandom random = new SecureRandom();
        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(key);
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        // 真正开始解密操作
        return cipher.doFinal(src);
    }
}
