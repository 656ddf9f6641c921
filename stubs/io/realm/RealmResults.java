// Replacement for io.realm.RealmResults (see Realm.java): the objects a query found.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    /**
     * Keeps the given list, so later creates and deletes never show here, unlike Realm's live
     * results.
     */
    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    static Object valueOf(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * A new result sorted by the field, ascending; this one is left as it is.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName) {
        List<E> sorted = new ArrayList<>(objects);
        sorted.sort((a, b) -> ((Comparable<Object>) valueOf(a, fieldName)).compareTo(valueOf(b, fieldName)));
        return new RealmResults<>(sorted);
    }
}
