/*
 * Describes a section with a title, tags, a Location2 and Option items. Both collections start
 * empty, and tags has no getter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public class Section {

    private String title;

    private Collection<String> tags = new ArrayList<>();

    private Location2 location;

    private Collection<Option> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public Collection<Option> getItems() {
        return items;
    }

    public Location2 getLocation() {
        return location;
    }

}
