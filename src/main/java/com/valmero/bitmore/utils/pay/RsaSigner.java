/*
 * Signs a string's UTF-8 bytes with an RSA private key given as Base64 PKCS#8 text and returns the
 * signature as Base64. SHA-256 is used when isRsa2 is true and SHA-1 otherwise.
 */
package com.valmero.bitmore.utils.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    private static final String CHARSET_NAME = "UTF-8";
    private static final String KEY_ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHM_SHA1 = "SHA1WithRSA";
    private static final String SIGN_ALGORITHM_SHA256 = "SHA256WithRSA";

    /**
     * Any exception while decoding the key, building it or signing is printed and becomes a null
     * return, so callers must check for null.
     */
    public static String sign(String content, String privateKey, boolean isRsa2) {
        try {

            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance(signatureAlgorithm(isRsa2));
            signature.initSign(priKey);
            signature.update(content.getBytes(CHARSET_NAME));

            byte[] signed = signature.sign();
            return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String signatureAlgorithm(boolean isRsa2) {
        return isRsa2 ? SIGN_ALGORITHM_SHA256 : SIGN_ALGORITHM_SHA1;
    }


}
