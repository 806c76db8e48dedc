/*
 * Keeps an RSA key pair in the Android Keystore under one fixed alias and uses it to encrypt a
 * string to Base64 and decrypt it back. Callers must run loadKeyStore first, because every other
 * method reads the keyStore field. They must then run ensureKeyPair, so the alias exists before
 * encrypt or decrypt fetch its entry. encrypt uses the public key from the entry's certificate and
 * decrypt uses the private key, both with RSA/ECB/PKCS1Padding, so text round-trips only through
 * this device's keystore.
 */
package com.calvafen.mobile.consumer.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.inject.Inject;
import javax.security.auth.x500.X500Principal;

public class DeviceInfo {

    private static final AppLogger log = new AppLogger(DeviceInfo.class);

    /**
     * Null until loadKeyStore runs, and the other methods dereference it directly.
     */
    private KeyStore keyStore;

    @Inject
    public DeviceInfo() {
    }

    public void loadKeyStore() throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore provider is loaded with a null parameter: no stream or password is
        // involved.
        keyStore.load(null);
    }

    public void ensureKeyPair(Context context) throws NoSuchProviderException, NoSuchAlgorithmException, KeyStoreException {
        // Generation happens only when the alias is missing, so repeated calls keep the existing
        // pair and earlier ciphertext stays decryptable.
        if (!keyStore.containsAlias("PREDICT_SPRING_KEY")) {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

            // M and later use a KeyGenParameterSpec, while JELLY_BEAN_MR2 up to M use the older
            // KeyPairGeneratorSpec. Below JELLY_BEAN_MR2 neither initializer runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initKeyGenSpec(keyPairGenerator);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                initLegacyKeyGenSpec(keyPairGenerator, context);
            }

            // The provider stores the generated pair under the alias, so the returned KeyPair
            // object is not kept.
            keyPairGenerator.generateKeyPair();
        }
    }

    public String encrypt(String plainText)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, UnsupportedEncodingException,
            BadPaddingException, IllegalBlockSizeException,
            UnrecoverableEntryException,
            KeyStoreException {

        PublicKey publicKey = getPublicKey();
        Cipher inputCipher = Cipher.getInstance(
                "RSA/ECB/PKCS1Padding");
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The text is encoded as UTF-8 and encrypted in a single doFinal call, so the whole input
        // must fit in one RSA block after PKCS#1 padding.
        byte[] cipherText = inputCipher.doFinal(plainText.getBytes("UTF-8"));

        // Base64.DEFAULT output can contain line breaks, and decrypt decodes with the same flag,
        // so the two match.
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }
    public String decrypt(String encodedString) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, UnrecoverableEntryException, KeyStoreException {
        PrivateKey privateKey = getPrivateKey();
        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        output.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] bytes = output.doFinal(Base64.decode(encodedString, Base64.DEFAULT));
        // Reverses encrypt: Base64 decode, RSA decrypt with the private key, then UTF-8 decode.
        return new String(bytes, "UTF-8");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initKeyGenSpec(KeyPairGenerator keyPairGenerator) {
        try {
            // Permits both encryption and decryption with ECB and PKCS#1 padding, matching the
            // cipher string used in encrypt and decrypt. An InvalidAlgorithmParameterException is
            // caught and not rethrown, so ensureKeyPair still goes on to generateKeyPair.
            keyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder("PREDICT_SPRING_KEY",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setRandomizedEncryptionRequired(false)
                            .build());
        } catch (InvalidAlgorithmParameterException e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initLegacyKeyGenSpec(KeyPairGenerator keyPairGenerator, Context context) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate the older API requires is valid from now until twenty years
        // later, with serial 1 and a subject built from the alias.
        end.add(Calendar.YEAR, 20);

        try {
            keyPairGenerator.initialize(
                    new KeyPairGeneratorSpec.Builder(context)
                            .setAlias("PREDICT_SPRING_KEY")
                            .setSerialNumber(BigInteger.ONE)
                            .setSubject(new X500Principal("CN=PREDICT_SPRING_KEY"))
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build());
        } catch (InvalidAlgorithmParameterException e) {
        }
    }

    private PublicKey getPublicKey() throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore.PrivateKeyEntry privateKeyEntry = getKeyEntry();
        // The public key is read from the certificate stored with the private key entry, not from
        // a separate entry.
        return privateKeyEntry.getCertificate().getPublicKey();
    }

    private PrivateKey getPrivateKey() throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore.PrivateKeyEntry privateKeyEntry = getKeyEntry();
        return privateKeyEntry.getPrivateKey();
    }

    private KeyStore.PrivateKeyEntry getKeyEntry() throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        // KeyStore.getEntry returns null for an absent alias, so getPublicKey and getPrivateKey
        // throw a NullPointerException unless ensureKeyPair ran first.
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry("PREDICT_SPRING_KEY", null);
    }
}
