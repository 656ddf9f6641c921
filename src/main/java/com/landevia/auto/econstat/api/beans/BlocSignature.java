/*
 * Versioned bean pairing a Signature with its SignatureType. Each is stored and returned by
 * reference with no null check.
 */
package com.landevia.auto.econstat.api.beans;

import unnamed.SignatureType;

public class BlocSignature extends ElementVersionnable {
    private Signature signature;
    private SignatureType typeSignature;

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(final Signature signature) {
        this.signature = signature;
    }

    public SignatureType getTypeSignature() {
        return typeSignature;
    }

    public void setTypeSignature(final SignatureType typeSignature) {
        this.typeSignature = typeSignature;
    }

    @Override
    public String toString() {
        // Only the two own fields appear; the inherited version is not printed.
        return new StringBuilder("BlocSignature [signature=").append(signature)
                .append(", typeSignature=")
                .append(typeSignature)
                .append("]")
                .toString();
    }

}
