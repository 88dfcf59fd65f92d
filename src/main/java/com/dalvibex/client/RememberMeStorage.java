/*
 * Keeps one AES-GCM-encrypted password per server id in a properties file in the config folder's
 * dalvibex subfolder. getCurrentServerId builds the host:port key. save and clear each read the
 * whole file, change one entry and write it all back, and load reads an entry and decrypts it.
 * Each stored value is Base64 of a random 12-byte IV followed by the ciphertext and tag. Every
 * failure is swallowed: writes do nothing and reads return null.
 */
package com.dalvibex.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Stores remember-me passwords in an encrypted file (AES-GCM) in the config folder.
 * The encryption key is derived from the config directory so the file is only
 * decryptable on the same install.
 */
@OnlyIn(Dist.CLIENT)
public final class RememberMeStorage {

    /**
     * The file lives at <config>/dalvibex/remember_me.properties, with server ids as keys and
     * Base64 blobs as values.
     */
    private static final String STORAGE_DIR = "dalvibex";
    private static final String STORAGE_FILE = "remember_me.properties";
    private static final byte[] SALT = "DalviBex-RememberMe-1".getBytes(StandardCharsets.UTF_8);
    /**
     * A 12-byte IV plus a 128-bit (16-byte) tag means every stored blob is at least 28 bytes.
     * AES_KEY_LEN of 32 selects AES-256 and equals the full SHA-256 digest length.
     */
    private static final int GCM_IV_LEN = 12;
    private static final int GCM_TAG_LEN = 128;
    private static final int AES_KEY_LEN = 32;

    private RememberMeStorage() {}

    /** Returns the current server id (host:port) for storing remember-me, or null if client/connection not available. */
    public static String getCurrentServerId() {
        Minecraft mc = Minecraft.m_91087_();
        // Any missing link here yields null, and save, load and clear all return early on a null
        // server id.
        if (mc == null || mc.m_91403_() == null || mc.m_91403_().m_6198_() == null)
            return null;
        try {
            String addr = mc.m_91403_().m_6198_().m_129523_().toString();
            if (addr == null || addr.isEmpty()) return null;
            // A leading slash is dropped and a value with no colon gets the default port, so both
            // "/host:25565" and "host" become "host:25565".
            if (addr.startsWith("/")) addr = addr.substring(1);
            int lastColon = addr.lastIndexOf(':');
            if (lastColon < 0)
                addr = addr + ":25565";
            return addr;
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves password for the given server (encrypted). No-op if storage fails. */
    public static void save(String serverId, String password) {
        // Only a null password is refused; an empty one is still encrypted and stored as a 28-byte
        // blob.
        if (serverId == null || serverId.isEmpty() || password == null) return;
        try {
            Path dir = FMLPaths.CONFIGDIR.get().resolve(STORAGE_DIR);
            Files.createDirectories(dir);
            Path file = dir.resolve(STORAGE_FILE);
            Properties p = new Properties();
            // Existing entries are read first so the rewrite below keeps every other server's
            // password.
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    p.load(in);
                }
            }
            byte[] encrypted = encrypt(password);
            // If encryption fails, the method returns before the file is written.
            if (encrypted == null) return;
            p.setProperty(serverId, Base64.getEncoder().encodeToString(encrypted));
            // newOutputStream truncates the file, so the whole property set is written back each
            // time.
            try (OutputStream out = Files.newOutputStream(file)) {
                p.store(out, "DalviBex remember-me (encrypted per server). Do not share.");
            }
        } catch (Exception ignored) {}
    }

    /** Returns the decrypted password for the server, or null if none saved or decryption fails. */
    public static String load(String serverId) {
        if (serverId == null || serverId.isEmpty()) return null;
        try {
            Path file = FMLPaths.CONFIGDIR.get().resolve(STORAGE_DIR).resolve(STORAGE_FILE);
            if (!Files.exists(file)) return null;
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(file)) {
                p.load(in);
            }
            String b64 = p.getProperty(serverId);
            if (b64 == null || b64.isEmpty()) return null;
            byte[] encrypted = Base64.getDecoder().decode(b64);
            // Blobs of 12 bytes or fewer cannot hold any ciphertext and are rejected before
            // decrypting.
            if (encrypted == null || encrypted.length <= GCM_IV_LEN) return null;
            return decrypt(encrypted);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Removes saved password for the given server. No-op if storage fails. */
    public static void clear(String serverId) {
        if (serverId == null || serverId.isEmpty()) return;
        try {
            Path file = FMLPaths.CONFIGDIR.get().resolve(STORAGE_DIR).resolve(STORAGE_FILE);
            if (!Files.exists(file)) return;
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(file)) {
                p.load(in);
            }
            // Removing an absent key changes nothing, but the file is still rewritten.
            p.remove(serverId);
            try (OutputStream out = Files.newOutputStream(file)) {
                p.store(out, "DalviBex remember-me (encrypted per server). Do not share.");
            }
        } catch (Exception ignored) {}
    }

    private static byte[] getKey() throws Exception {
        // The key is SHA-256 over the salt bytes followed by the UTF-8 config path string, and the
        // copy below takes all 32 digest bytes. If the config folder path changes, the key
        // changes, older entries no longer decrypt, and load returns null for them.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(SALT);
        md.update(FMLPaths.CONFIGDIR.get().toString().getBytes(StandardCharsets.UTF_8));
        byte[] hash = md.digest();
        byte[] key = new byte[AES_KEY_LEN];
        System.arraycopy(hash, 0, key, 0, AES_KEY_LEN);
        return key;
    }

    private static byte[] encrypt(String plain) {
        try {
            byte[] key = getKey();
            byte[] input = plain.getBytes(StandardCharsets.UTF_8);
            byte[] iv = new byte[GCM_IV_LEN];
            // Each call draws a fresh random IV, so saving the same password twice stores
            // different values. GCM must not reuse an IV under one key.
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_LEN, iv));
            byte[] ciphertext = c.doFinal(input);
            // The layout is the IV, then the ciphertext with the tag appended by the cipher. A
            // 5-byte UTF-8 password gives 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
            byte[] out = new byte[iv.length + ciphertext.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ciphertext, 0, out, iv.length, ciphertext.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    private static String decrypt(byte[] ivAndCiphertext) {
        try {
            if (ivAndCiphertext.length <= GCM_IV_LEN) return null;
            byte[] key = getKey();
            byte[] iv = new byte[GCM_IV_LEN];
            System.arraycopy(ivAndCiphertext, 0, iv, 0, GCM_IV_LEN);
            byte[] ciphertext = new byte[ivAndCiphertext.length - GCM_IV_LEN];
            System.arraycopy(ivAndCiphertext, GCM_IV_LEN, ciphertext, 0, ciphertext.length);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_LEN, iv));
            // doFinal checks the tag and throws on a wrong key or altered bytes, and the catch
            // turns that into null.
            byte[] plain = c.doFinal(ciphertext);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
