/*
 * Writes to a named SharedPreferences file with both key and value AES-encrypted and
 * Base64-encoded, so an entry is found by encrypting its plain key again. The AES key is the MD5
 * of the package name plus the saved device sign from DeviceUtils, so it holds only while that
 * sign stays the same; a new sign gives a new key, and old entries no longer match.
 */
package com.selnedex.tylive.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.selnedex.tylive.utils.DeviceUtils;
import com.selnedex.tylive.utils.Md5Util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 键和值都加密后存进普通的SharedPreferences
public class SecuritySharedPreferences {
    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public SecuritySharedPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        String secret = Md5Util.encrypt(context.getPackageName() + new DeviceUtils(context).getPhoneSign());
        // MD5 hex is 32 ASCII characters, so the key is 32 bytes and the cipher runs as AES-256.
        key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES");
    }

    // 同一明文总得到同一密文，所以加密后的键照样能查找
    public String encrypt(String text) {
        try {
            // PKCS5 pads to 16-byte blocks, so the 6-byte "userID" encrypts to 16 bytes, stored as
            // 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public SecurityEditor edit() {
        return new SecurityEditor(preferences.edit());
    }

    public class SecurityEditor {
        private final SharedPreferences.Editor editor;

        SecurityEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public SecurityEditor putString(String key, String value) {
            editor.putString(encrypt(key), encrypt(value));
            return this;
        }

        public SecurityEditor putInt(String key, int value) {
            // Stored as the decimal string, so 42 is saved as encrypt("42").
            return putString(key, String.valueOf(value));
        }

        public void apply() {
            editor.apply();
        }
    }
}
