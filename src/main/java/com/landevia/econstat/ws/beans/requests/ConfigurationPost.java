package com.landevia.econstat.ws.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Asks for a configuration by name, alongside the salt and signature from BeanPost.
 */
public class ConfigurationPost extends BeanPost {

    @JsonProperty(value = "name")
    private String name;

    /**
     * Post value
     * 
     * @param name
     *            configuration name
     */
    public ConfigurationPost(String name) {
        super();
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

}
