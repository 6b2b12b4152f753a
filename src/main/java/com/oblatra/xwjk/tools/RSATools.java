/*
 * Encrypts text with an RSA public key held in a static field and returns the ciphertext as
 * Base64.
 */
package com.oblatra.xwjk.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密密码，用服务端公钥（RSA/ECB/PKCS1Padding，结果 Base64）
 */
public class RSATools {

    /**
     * 服务端公钥：X.509 格式的 Base64 文本。代码里没有带公钥，用之前要先设置
     */
    public static String publicKey = "";

    /**
     * Throws IllegalStateException while no key is set, and wraps any key or cipher error in the
     * same type. PKCS#1 padding limits the input to the key size minus 11 bytes, e.g. 245 UTF-8
     * bytes for a 2048-bit key.
     */
    public static String strRSA3(String text) {
        if (Utils.isEmpty(publicKey)) {
            throw new IllegalStateException("RSATools.publicKey is not set");
        }
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line, with no newlines.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }
}
