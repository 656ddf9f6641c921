/*
 * Empty subclass whose JSON shape is the inherited data and reportIdentifier pair.
 */
package com.landevia.econstat.ws.beans;

public class FinalizeReport extends SimpleResponseBean {

}
