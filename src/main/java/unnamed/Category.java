package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * getSections returns the live list, so adding or removing sections through it changes this
 * category.
 */
public class Category {

    private String name;

    private List<Section> sections = new ArrayList<>();

    /**
     * Obtient le titre de la catégorie.
     */
    public String getName() {
        return name;
    }

    /**
     * Obtient la liste des sections de la catégorie.
     */
    public List<Section> getSections() {
        return sections;
    }

}
