package unnamed;

/** Kind of vehicle, from the type code 0, 1 or 2. */
public enum VehicleType {
    VOITURE_PARTICULIERE, DEUX_ROUES, VEHICULE_UTILITAIRE_LEGER
}
