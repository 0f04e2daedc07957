/*
 * Runs a fingerprint authentication on API 23 or later and reports the outcome through listener
 * callbacks. `excute` checks the fingerprint manager, hardware, permission, enrolled fingerprints
 * and lockscreen security, sending each problem to the `OnSetMes` listener. Only a missing manager
 * or an unsecured lockscreen stops the flow. It then creates an authentication-bound AES key in
 * the Android keystore, initializes a matching cipher and starts authentication through the inner
 * `FingerprintHandler`. The handler's results pass to its own listener, which forwards them to the
 * outer `OnSetFingerprint` listener, so listeners must be set before calling `excute`.
 */
package com.dalvevex.arbdatabase;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dalvevex.arbactivity.ArbCompatActivity;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class ArbFingerprint {

    /**
     * Set by `generateKey` and read by `initCipher`. If key generation failed before it was
     * assigned, it is null, `initCipher`'s load throws, and false is returned.
     */
    private KeyStore keyStore;
    private FingerprintManager fingerprintManager;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * The same alias is used to create the key and to fetch it, so the two must stay in step.
     */
    private String KEY_NAME = "golden_accounting";

    private KeyGenerator keyGenerator;
    private KeyguardManager keyguardManager;

    /**
     * Below API 23 this returns with no callback at all.
     */
    public void excute(ArbCompatActivity mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null) {
            showMes("Your device doesn't support fingerprint authentication");
            return;
        }

        if (!fingerprintManager.isHardwareDetected()) {
            showMes("Your device doesn't support fingerprint authentication");
        }

        //Check whether the user has granted your app the USE_FINGERPRINT permission//
        if (mContext.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showMes("Please enable the fingerprint permission");
        }

        //Check that the user has registered at least one fingerprint//
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            showMes("No fingerprint configured. Please register at least one fingerprint in your device's Settings");
        }

        //Check that the lockscreen is secured//
        if (!keyguardManager.isKeyguardSecure()) {
            showMes("Please enable lockscreen security in your device's Settings");
        }
        else {
            try {
                // A failure here is ignored; initCipher then fails, authentication is not started
                // and the listener is told.
                generateKey();
            } catch (Exception e) {
            }

            // On success the cipher is wrapped so the system can tie the fingerprint match to this
            // keystore key.
            if (initCipher()) {
                cryptoObject = new FingerprintManager.CryptoObject(cipher);

                // Chain of results: system callback, then the handler's `setFingerprint`, then its
                // listener, then this class's `setFingerprint`, then the outer listener.
                FingerprintHandler helper = new FingerprintHandler(mContext);
                helper.setOnSettFingerprint(new OnSetFingerprint() {
                    @Override
                    public void onSetFingerprint(boolean isSuccess, String mes) {
                        setFingerprint(isSuccess, mes);
                    }
                });
                helper.startAuth(fingerprintManager, cryptoObject);
            } else {
                // Cipher failure is reported through the fingerprint listener, not the message
                // listener.
                setFingerprint(false, ArbDbGlobal.getLang(R.string.authentication_error));
            }
        }
    }

    /**
     * `setUserAuthenticationRequired(true)` makes the key usable only after the user
     * authenticates. The CBC mode and PKCS7 padding must match the transformation in `initCipher`,
     * or `cipher.init` fails. Every exception is swallowed.
     */
    private void generateKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The Android keystore must be loaded with a null parameter before it is used.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        }
        catch (Exception e) {
        }
    }

    /**
     * Works in two stages, building "AES/CBC/PKCS7Padding" and then initializing it with the
     * stored key; any exception in either stage yields false.
     */
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
            return false;
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // Initialized for encryption with the authentication-bound key; this cipher is what
            // `authenticate` receives.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void showMes(String mes) {
        setMes(mes);
    }

    public OnSetMes mOnSetMes;
    public void setOnSettMes(OnSetMes listener) {
        mOnSetMes = listener;
    }
    public interface OnSetMes {
        void onSetMes(String mes);
    }
    /**
     * Does nothing when no listener is set, and exceptions thrown by the listener are swallowed.
     */
    public void setMes (final String mes) {
        try {
            if (mOnSetMes != null) {
                mOnSetMes.onSetMes(mes);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Being an inner class, its own `setFingerprint` and `mOnSetFingerprint` hide the outer
     * members of the same names inside this class.
     */
    public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

        private Context context;
        private CancellationSignal cancellationSignal;
        public FingerprintHandler(Context mContext) {
            context = mContext;
        }

        public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
            // A fresh cancellation signal is made for each start and kept in the field. If the
            // permission is missing, it returns without any callback.
            cancellationSignal = new CancellationSignal();
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            setFingerprint(false, ArbDbGlobal.getLang(R.string.authentication_error));
        }

        /**
         * Fires for each unrecognized finger while scanning continues, so the listener can receive
         * false several times before a final true.
         */
        @Override
        public void onAuthenticationFailed() {
            setFingerprint(false, ArbDbGlobal.getLang(R.string.authentication_failed));
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // The system's help text is appended after a newline to the translated prefix.
            setFingerprint(false, ArbDbGlobal.getLang(R.string.authentication_help) + "\n" + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            setFingerprint(true, ArbDbGlobal.getLang(R.string.success));
        }

        public OnSetFingerprint mOnSetFingerprint;
        public void setOnSettFingerprint(OnSetFingerprint listener) {
            mOnSetFingerprint = listener;
        }
        public void setFingerprint(final boolean isSuccess, final String mes) {
            try {
                if (mOnSetFingerprint != null) {
                    mOnSetFingerprint.onSetFingerprint(isSuccess, mes);
                }
            }
            catch (Exception e) {
            }
        }
    }

    public OnSetFingerprint mOnSetFingerprint;
    public void setOnSettFingerprint(OnSetFingerprint listener) {
        mOnSetFingerprint = listener;
    }

    public interface OnSetFingerprint {
        void onSetFingerprint(boolean isSuccess, String mes);
    }

    /**
     * Same guard as `setMes`: skipped when no listener is set, and listener exceptions are
     * swallowed.
     */
    public void setFingerprint(final boolean isSuccess, final String mes) {
        try {
            if (mOnSetFingerprint != null) {
                mOnSetFingerprint.onSetFingerprint(isSuccess, mes);
            }
        }
        catch (Exception e) {
        }
    }
}
