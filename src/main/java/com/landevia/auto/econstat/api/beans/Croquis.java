/*
 * A Media subtype that adds no fields or behaviour of its own.
 */
package com.landevia.auto.econstat.api.beans;

public class Croquis extends Media {
    public Croquis() {
        super();
    }
}
