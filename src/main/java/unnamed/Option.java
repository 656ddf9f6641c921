/*
 * Holds a label and its string choices. The collection starts empty rather than null and is
 * returned directly, so callers see and change the same instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public class Option {

    private String label;

    private Collection<String> options = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public Collection<String> getOptions() {
        return options;
    }

}
