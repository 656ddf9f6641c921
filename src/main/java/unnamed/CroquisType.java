/*
 * Three constants; PAS_DE_CROQUIS stands for no sketch at all.
 */
package unnamed;

/** How the sketch was made, as the server holds it. */
public enum CroquisType {
    EDITEUR, PHOTO, PAS_DE_CROQUIS
}
