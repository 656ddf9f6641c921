/*
 * Versioned bean wrapping a collection of Xml entries, stored and returned by reference without
 * copying; toString prints only that collection.
 */
package com.landevia.auto.econstat.api.beans;

import java.util.Collection;

public class BlocXmls extends ElementVersionnable {
    private Collection<Xml> xmls;

    public Collection<Xml> getXmls() {
        return xmls;
    }

    public void setXmls(final Collection<Xml> xmls) {
        this.xmls = xmls;
    }

    @Override
    public String toString() {
        return new StringBuilder("BlocXmls [xmls=").append(xmls)
                .append("]")
                .toString();
    }

}
