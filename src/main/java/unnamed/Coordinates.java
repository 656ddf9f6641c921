/*
 * Holds a latitude and a longitude, exposed through getters only; Location2 wraps it.
 */
package unnamed;

public class Coordinates {

    private double latitude;

    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
