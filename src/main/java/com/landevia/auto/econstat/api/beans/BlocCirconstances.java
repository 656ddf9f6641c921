/*
 * Versioned bean holding the ticked circumstance boxes as a collection of AccidentCircumstance
 * values.
 */
package com.landevia.auto.econstat.api.beans;

import java.util.Collection;

import unnamed.AccidentCircumstance;

public class BlocCirconstances extends ElementVersionnable {
    /**
     * Stored and returned by reference without copying, so later changes made through the caller's
     * collection show here; it stays null until set.
     */
    private Collection<AccidentCircumstance> casesCochees;

    public Collection<AccidentCircumstance> getCasesCochees() {
        return casesCochees;
    }

    public void setCasesCochees(final Collection<AccidentCircumstance> casesCochees) {
        this.casesCochees = casesCochees;
    }

    @Override
    public String toString() {
        return new StringBuilder("BlocCirconstances [casesCochees=").append(casesCochees)
                .append("]")
                .toString();
    }

}
