// Replacement for io.realm.DynamicRealm (see Realm.java): only named as RealmMigration's argument.
package io.realm;

public class DynamicRealm {
}
