/*
 * Versioned bean grouping the files attached to a case: a collection of Xml, one Pdf and a
 * collection of Zip. The collections are kept by reference, never copied, and all three fields
 * start null.
 */
package com.landevia.auto.econstat.api.beans;

import java.util.Collection;

public class BlocFichiers extends ElementVersionnable {
    private Collection<Xml> xmls;

    private Pdf pdf;

    private Collection<Zip> zips;

    public Collection<Xml> getXmls() {
        return xmls;
    }

    public void setXmls(final Collection<Xml> xmls) {
        this.xmls = xmls;
    }

    public Pdf getPdf() {
        return pdf;
    }

    public void setPdf(final Pdf pdf) {
        this.pdf = pdf;
    }

    public Collection<Zip> getZips() {
        return zips;
    }

    public void setZips(final Collection<Zip> zips) {
        this.zips = zips;
    }

    @Override
    public String toString() {
        // Prints the three fields but not the inherited version.
        return new StringBuilder("BlocFichier [xmls=").append(xmls)
                .append(", pdf=")
                .append(pdf)
                .append(", zips=")
                .append(zips)
                .append("]")
                .toString();
    }

}
