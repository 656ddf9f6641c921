// Replacement for io.realm.RealmQuery (see Realm.java): the objects of one class, filtered by field values.
package io.realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> matches = new ArrayList<>();

    RealmQuery(List<RealmObject> objects, Class<E> clazz) {
        for (RealmObject object : objects) {
            if (object.getClass() == clazz) {
                matches.add(clazz.cast(object));
            }
        }
    }

    /**
     * With no objects of the class, an unknown field name passes unchecked, where Realm throws
     * IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        for (Iterator<E> iterator = matches.iterator(); iterator.hasNext(); ) {
            if (!value.equals(RealmResults.valueOf(iterator.next(), fieldName))) {
                iterator.remove();
            }
        }
        return this;
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }
}
