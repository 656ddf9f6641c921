package unnamed;

/** How a side signed, as the server holds it. */
public enum SignatureType {
    SIGNATURE_AU_DOIGT, REFUS_DE_SIGNER, PAS_DE_SIGNATURE
}
