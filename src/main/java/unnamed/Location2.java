/*
 * Wraps the Coordinates of a place; Section refers to it through getLocation.
 */
package unnamed;

public class Location2 {

    private Coordinates coordinates;

    public Coordinates getCoordinates() {
        return coordinates;
    }
}
