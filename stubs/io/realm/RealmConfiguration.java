// Replacement for io.realm.RealmConfiguration (see Realm.java): the file "default.realm" in the app's files
// folder, and the encryption key.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final File file;

    final byte[] key;

    private RealmConfiguration(File file, byte[] key) {
        this.file = file;
        this.key = key;
    }

    public static class Builder {

        private byte[] key;

        /**
         * The key is kept without Realm's check that it is 64 bytes long.
         */
        public Builder encryptionKey(byte[] key) {
            this.key = key;
            return this;
        }

        // The replacement has no schema versions, so a migration never runs.
        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, "default.realm"), key);
        }
    }
}
