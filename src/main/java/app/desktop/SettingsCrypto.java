package app.desktop;

import app.core.config.ActionDefaults;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts settings text (the authorised-device list) with AES-GCM. The key is made once and kept
 * in settings/settings.key in the data folder. The result is Base64 of the 12-byte IV followed by
 * the cipher text.
 */
public final class SettingsCrypto {

    private static final int IV_LENGTH = 12;
    private static SecretKey key;

    private SettingsCrypto() {
    }

    public static String encrypt(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
    }

    /** Throws when the text was not made by encrypt with this key. */
    public static String decrypt(String text) throws Exception {
        byte[] all = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
        return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static synchronized SecretKey key() throws Exception {
        if (key == null) {
            File file = new File(ActionDefaults.getDataFolder() + File.separator + "settings", "settings.key");
            if (file.isFile()) {
                key = new SecretKeySpec(Base64.getDecoder().decode(Files.readString(file.toPath()).trim()), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), Base64.getEncoder().encodeToString(key.getEncoded()));
            }
        }
        return key;
    }
}
