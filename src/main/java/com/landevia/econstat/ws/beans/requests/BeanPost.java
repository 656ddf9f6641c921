package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import unnamed.RequestSigner;

public class BeanPost {
    
    @JsonProperty(value = "salt")
    protected String salt;
    
    @JsonProperty(value = "signature")
    protected String signature;
    
    /**
     * Every request gets a fresh salt and a signature computed from it, so the salt must exist
     * before signing.
     */
    public BeanPost() {
        salt = RequestSigner.generateSalt();
        signature = RequestSigner.sign(salt);
    }

    /**
     * @return the salt
     */
    public String getSalt() {
        return salt;
    }

    /**
     * @param salt the salt to set
     */
    public void setSalt(String salt) {
        // Does not recompute the signature, so a replaced salt needs a matching signature set as
        // well.
        this.salt = salt;
    }

    /**
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @param signature the signature to set
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
