/*
 * Gives each signing outcome of a report a one-character code and a French label.
 */
package unnamed;

public enum SignatureStatus {
    SIGNE_PAR_LES_2_PARTIES("2", "Signé par les 2 parties du constat"),
    SIGNE_PAR_UNE_SEULE_PARTIE("1", "Signé par une seule personne"),
    /**
     * Codes mix digits for signature counts (2, 1, 0) with the letters I, E and A for
     * interruption, error and cancellation.
     */
    INTERROMPU_AVANT_SIGNATURE("I", "Interrompu par l’un des utilisateurs"),
    NON_SIGNE("0", "Non signé"),
    EN_ERREUR("E", "En erreur"),
    ANNULE("A", "Annulé");

    private String code;
    private String libelle;

    private SignatureStatus(String code, String libelle) {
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
