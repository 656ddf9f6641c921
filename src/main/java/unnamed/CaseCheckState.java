/*
 * Records which circumstance boxes are ticked for each of two vehicles, as two maps from a box key
 * such as "1a" or "17b" to a checked flag. The put and get methods edit one entry, and the has and
 * count methods scan a map's values. getCaseCodes turns the ticked keys of one vehicle into
 * AccidentCircumstance values for the API.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CaseCheckState {

    /**
     * Boxes of the user's own vehicle; checkedOtherCases holds those of the other vehicle. Both
     * getters return the live maps, so callers can edit them directly.
     */
    private HashMap<String, Boolean> checkedCases = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> checkedOtherCases = new HashMap<String, Boolean>();

    /**
     * Returns null, not false, for a key that was never put.
     */
    public Boolean getChecked(String key) {
        return checkedCases.get(key);
    }

    public void putChecked(String key, Boolean checked) {
        checkedCases.put(key, checked);
    }

    public HashMap<String, Boolean> getCheckedCases() {
        return checkedCases;
    }

    /**
     * True as soon as one stored value is true; an empty map gives false. Every value must be
     * non-null, because each one is unboxed in the if.
     */
    public boolean hasCheckedCase(){
        boolean result = false;
        for (Boolean val : checkedCases.values()) {
            if (val) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean hasCheckedOtherCase(){
        boolean result = false;
        for (Boolean val : checkedOtherCases.values()) {
            if (val) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Counts true values only. Because put replaces the entry for an existing key, a box put as
     * false and then as true counts once.
     */
    public int countCheckedCases() {
        int result = 0;
        for (Boolean val : checkedCases.values()) {
            if (val) {
                result++;
            }
        }
        return result;
	}

    public int countCheckedOtherCases() {
        int result = 0;
        for (Boolean val : checkedOtherCases.values()) {
            if (val) {
                result++;
            }
        }
        return result;
    }

    public Boolean getCheckedOther(String key) {
        return checkedOtherCases.get(key);
    }

    /**
     * Same as putChecked, but for the other vehicle's boxes.
     */
    public void putCheckedOther(String key, Boolean checked) {
        checkedOtherCases.put(key, checked);
    }

    public HashMap<String, Boolean> getCheckedOtherCases() {
        return checkedOtherCases;
    }

    /**
     * Get checked case id list
     * @param vehicle 1000 for the user's own vehicle, any other value for the other vehicle
     */
    public Collection<AccidentCircumstance> getCaseCodes(int vehicle) {
        // Keys that match none of the listed strings are skipped, as are false entries. The order
        // follows HashMap iteration, not the order in which boxes were ticked.
        Collection<AccidentCircumstance> caseCodes = new ArrayList<>();
        // Any vehicle value other than 1000, such as 0 or 2000, reads the other vehicle's map.
        HashMap<String, Boolean> cases = vehicle == 1000 ? getCheckedCases() : getCheckedOtherCases();
        for (Map.Entry<String, Boolean> entry : cases.entrySet()) {
            if (entry.getValue()) {
                // Example: with {"1a"=true, "8"=true, "3"=false}, the result holds
                // STATIONNEMENT_1A and HEURTAIT_ARRIERE_8, in either order.
                if (entry.getKey().equals("0")) caseCodes.add(AccidentCircumstance.AUCUNE_CASE_COCHEE); else
                if (entry.getKey().equals("1a")) caseCodes.add(AccidentCircumstance.STATIONNEMENT_1A); else
                if (entry.getKey().equals("1b")) caseCodes.add(AccidentCircumstance.ARRET_1B); else
                if (entry.getKey().equals("2a")) caseCodes.add(AccidentCircumstance.QUITTAIT_STATIONNEMENT_2A); else
                if (entry.getKey().equals("2b")) caseCodes.add(AccidentCircumstance.OUVRAIT_PORTIERE_2B); else
                if (entry.getKey().equals("3")) caseCodes.add(AccidentCircumstance.PRENAIT_STATIONNEMENT_3); else
                if (entry.getKey().equals("4")) caseCodes.add(AccidentCircumstance.SORTAIT_PARKING_4); else
                if (entry.getKey().equals("5")) caseCodes.add(AccidentCircumstance.ENGAGEAIT_PARKING_5); else
                if (entry.getKey().equals("6")) caseCodes.add(AccidentCircumstance.ENGAGEAIT_PLACE_6); else
                if (entry.getKey().equals("7")) caseCodes.add(AccidentCircumstance.ROULAIT_GIRATOIRE_7); else
                if (entry.getKey().equals("8")) caseCodes.add(AccidentCircumstance.HEURTAIT_ARRIERE_8); else
                if (entry.getKey().equals("9")) caseCodes.add(AccidentCircumstance.ROULAIT_MEME_SENS_FILE_DIFFERENTE_9); else
                if (entry.getKey().equals("10")) caseCodes.add(AccidentCircumstance.CHANGAIT_FILE_10); else
                if (entry.getKey().equals("11")) caseCodes.add(AccidentCircumstance.DOUBLAIT_11); else
                if (entry.getKey().equals("12")) caseCodes.add(AccidentCircumstance.VIRAIT_DROITE_12); else
                if (entry.getKey().equals("13")) caseCodes.add(AccidentCircumstance.VIRAIT_GAUCHE_13); else
                if (entry.getKey().equals("14")) caseCodes.add(AccidentCircumstance.RECULAIT_14); else
                if (entry.getKey().equals("15")) caseCodes.add(AccidentCircumstance.EMPIETAIT_VOIE_RESERVE_SENS_INVERSE_15); else
                if (entry.getKey().equals("16")) caseCodes.add(AccidentCircumstance.VENAIT_DROITE_CARREFOUR_16); else
                if (entry.getKey().equals("17a")) caseCodes.add(AccidentCircumstance.PAS_OBERSVE_PRIORITE_17A); else
                if (entry.getKey().equals("17b")) caseCodes.add(AccidentCircumstance.PAS_OBSERVE_FEU_ROUGE_17B);
            }
        }
        return caseCodes;
    }
}
