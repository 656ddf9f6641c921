/*
 * Lists the accident circumstances a party can check, each pairing a short form code with a French
 * label; codes are numeric strings, some with a letter suffix such as 1a or 17b, and stay stored
 * as strings.
 */
package unnamed;

public enum AccidentCircumstance {
    /**
     * Code 0 stands for the case where no circumstance is checked, so it is a valid value rather
     * than an absence of data.
     */
    AUCUNE_CASE_COCHEE("0", "Aucune case cochée"),
    STATIONNEMENT_1A("1a", "en stationnement"),
    ARRET_1B("1b", "à l’arrêt"),
    QUITTAIT_STATIONNEMENT_2A("2a", "quittait un stationnement"),
    OUVRAIT_PORTIERE_2B("2b", "ouvrait une portière"),
    PRENAIT_STATIONNEMENT_3("3", "prenait un stationnement"),
    SORTAIT_PARKING_4("4", "sortait d’un parking, d’un lieu privé, d’un chemin de terre"),
    ENGAGEAIT_PARKING_5("5", "s’engageait dans un parking, un lieu privé, un chemin de terre"),
    ENGAGEAIT_PLACE_6("6", "s’engageait sur une place à sens giratoire"),
    ROULAIT_GIRATOIRE_7("7", "roulait sur une place à sens giratoire"),
    HEURTAIT_ARRIERE_8("8", "heurtait à l’arrière, en roulant dans le même sens et sur une même file"),
    ROULAIT_MEME_SENS_FILE_DIFFERENTE_9("9", "roulait dans le même sens et sur une file différente"),
    CHANGAIT_FILE_10("10", "changeait de file"),
    DOUBLAIT_11("11", "doublait"),
    VIRAIT_DROITE_12("12", "virait à droite"),
    VIRAIT_GAUCHE_13("13", "virait à gauche"),
    RECULAIT_14("14", "Reculait"),
    EMPIETAIT_VOIE_RESERVE_SENS_INVERSE_15("15", "empiétait sur une voie réservée à la circulation en sens inverse"),
    VENAIT_DROITE_CARREFOUR_16("16", "venait de droite (dans un carrefour)"),
    PAS_OBERSVE_PRIORITE_17A("17a", "n’avait pas observé un signal de priorité"),
    PAS_OBSERVE_FEU_ROUGE_17B("17b", "n’avait pas observé un feu rouge");

    /**
     * Form code such as 2b; two constants can share a number and differ only by letter, so compare
     * the whole string.
     */
    private String code;
    private String libelle;

    private AccidentCircumstance(String code, String libelle) {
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
