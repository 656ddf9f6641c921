/*
 * Media subtype with no members beyond those inherited from Media.
 */
package com.landevia.auto.econstat.api.beans;

public class Xml extends Media {

}
