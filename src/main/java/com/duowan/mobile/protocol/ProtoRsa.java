/*
 * Creates, once per process, a 2048-bit RSA key pair with public exponent F4 and a PKCS#1-padded
 * cipher set up to decrypt with the private key. getInstance builds the shared object under the
 * class lock and publishes it only when every step succeeded. If a step throws, the exception is
 * logged and null is returned, and a later call tries again. Callers hand out the public key and
 * pass received ciphertext to decrypt, which returns null when the object isn't ready or
 * decryption fails.
 */
package com.duowan.mobile.protocol;

import com.duowan.mobile.utils.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Rsa 密钥生成器
 *
 */
public class ProtoRsa {

    /**
     * 产生一个Rsa实例，生成失败时返回null
     * 
     * @return
     */
    public static ProtoRsa getInstance() {
        Logger.debug("ProtoRSA", "generate RSA");
        ProtoRsa rsa = null;
        // Check and assignment happen under the class lock, so concurrent first calls generate a
        // single key pair.
        synchronized (ProtoRsa.class) {
            if (instance == null) {
                rsa = new ProtoRsa();
                rsa.ready.set(false);
                try {
                    final KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                    final RSAKeyGenParameterSpec keySpec = new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);
                    keyGen.initialize(keySpec);
                    final KeyPair keyPair = keyGen.generateKeyPair();

                    rsa.publicKey = (RSAPublicKey) keyPair.getPublic();
                    rsa.privateKey = (RSAPrivateKey) keyPair.getPrivate();

                    rsa.cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                    rsa.cipher.init(Cipher.DECRYPT_MODE, rsa.privateKey);
                    rsa.ready.set(true);
                    // instance is assigned only after ready became true, so a non-null result is
                    // usable.
                    instance = rsa;
                } catch (NoSuchAlgorithmException e) {
                    Logger.logException(ProtoRsa.class, e);
                } catch (InvalidAlgorithmParameterException e) {
                    Logger.logException(ProtoRsa.class, e);
                } catch (NoSuchPaddingException e) {
                    Logger.logException(ProtoRsa.class, e);
                } catch (InvalidKeyException e) {
                    Logger.logException(ProtoRsa.class, e);
                }
            }
        }
        // Later calls return the existing object without generating new keys.
        return instance;
    }

    private static ProtoRsa instance = null;

    private AtomicBoolean ready = new AtomicBoolean(false);
    private RSAPublicKey publicKey = null;
    private RSAPrivateKey privateKey = null;
    private Cipher cipher = null;

    public final boolean isReady() {
        return ready.get();
    }

    /**
     * 获取公钥
     * 
     * @return
     */
    public final RSAPublicKey getPublicKey() {
        // The public key is withheld until setup has finished.
        return ready.get() ? publicKey : null;
    }

    /**
     * rsa解密
     * 
     * @param data
     * @return
     */
    public synchronized final byte[] decrypt(byte[] data) {
        byte[] resp = null;
        if (ready.get()) {
            try {
                resp = cipher.doFinal(data);
            } catch (IllegalBlockSizeException e) {
                Logger.logException(this, e);
            } catch (BadPaddingException e) {
                Logger.logException(this, e);
            }
        }

        return resp;
    }
}
