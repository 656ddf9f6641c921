// Replacement for io.realm.RealmObject (see Realm.java): an object that createObject made, or that was read
// from the file, belongs to that Realm, which keeps and saves the object itself.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    transient Realm realm;

    /**
     * No transaction check here, unlike Realm.
     */
    public final void deleteFromRealm() {
        realm.objects.remove(this);
        realm = null;
    }
}
