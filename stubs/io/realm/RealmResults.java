// Replacement for io.realm.RealmResults (see Realm.java): the objects a query found.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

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
     * Sorts this result by the field, ascending.
     */
    @SuppressWarnings("unchecked")
    public void sort(String fieldName) {
        objects.sort((a, b) -> ((Comparable<Object>) valueOf(a, fieldName)).compareTo(valueOf(b, fieldName)));
    }
}
