/*
 * Single-value enum; FRANCE is the only country the code can name.
 */
package unnamed;

/** Country of the accident. */
public enum Country {
    FRANCE
}
