/*
 * Maps each impact zone on a vehicle to its form code and French label, with code 0 for no impact.
 */
package unnamed;

public enum ImpactZone {
    PAS_CHOC("0", "Pas de choc"),
    AVANT_LATERAL_GAUCHE("1", "avant/latéral gauche"),
    AVANT_LATERAL_DROIT("2", "avant/latéral droit"),
    CENTRAL_LATERAL_GAUCHE("3", "central/latéral gauche"),
    CENTRAL_LATERAL_DROIT("4", "central/latéral droit"),
    ARRIERE_LATERAL_GAUCHE("5", "arrière /latéral gauche"),
    ARRIERE_LATERAL_DROIT("6", "arrière/latéral droit"),
    /**
     * Rear zones 7a to 7c and front zones 8a to 8c share a number and differ only by letter, so
     * codes must stay strings.
     */
    ARRIERE_GAUCHE("7a", "arrière/gauche"),
    ARRIERE_CENTRAL("7b", "arrière/central"),
    ARRIERE_DROIT("7c", "arrière/droit"),
    AVANT_GAUCHE("8a", "avant/gauche"),
    AVANT_CENTRAL("8b", "avant/central"),
    AVANT_DROIT("8c", "avant/droit");

    private String code;
    private String libelle;

    private ImpactZone(String code, String libelle) {
        this.code = code;
        this.libelle = libelle;
    }

    public String getCode() {
        return code;
    }

    public String getLibelle() {
        return libelle;
    }
}
