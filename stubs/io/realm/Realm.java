// Replacement for io.realm.Realm (Realm's AAR needs its native library and code generator, which don't run
// here). Keeps the objects of the configuration's file in memory, one instance per file as Realm caches it,
// and writes them all, encrypted with the configuration's key, at each commit.
package io.realm;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Realm {

    private static final Map<String, Realm> instances = new HashMap<>();

    static File filesDir;

    private final RealmConfiguration configuration;

    final List<RealmObject> objects;

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = instances.get(configuration.file.getPath());
        if (realm == null) {
            realm = new Realm(configuration);
            instances.put(configuration.file.getPath(), realm);
        }
        return realm;
    }

    @SuppressWarnings("unchecked")
    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        try {
            if (configuration.file.exists()) {
                byte[] data = Files.readAllBytes(configuration.file.toPath());
                Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 12));
                byte[] plain = cipher.doFinal(data, 12, data.length - 12);
                objects = (List<RealmObject>) new ObjectInputStream(new ByteArrayInputStream(plain)).readObject();
                for (RealmObject object : objects) {
                    object.realm = this;
                }
            } else {
                objects = new ArrayList<>();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open " + configuration.file, e);
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Only the first 32 bytes of the key are used, and their length is not checked, unlike
        // Realm, which requires a 64-byte key.
        cipher.init(mode, new SecretKeySpec(configuration.key, 0, 32, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(objects, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.newInstance();
            object.realm = this;
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Does nothing in this stub, unlike Realm, where createObject or deleteFromRealm outside a
     * begun transaction throws IllegalStateException.
     */
    public void beginTransaction() {
    }

    /**
     * Writes even when no transaction was begun, where Realm throws IllegalStateException.
     */
    public void commitTransaction() {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(plain);
            out.writeObject(new ArrayList<>(objects));
            out.close();
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(iv);
            data.write(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.toByteArray()));
            configuration.file.getParentFile().mkdirs();
            Files.write(configuration.file.toPath(), data.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + configuration.file, e);
        }
    }
}
