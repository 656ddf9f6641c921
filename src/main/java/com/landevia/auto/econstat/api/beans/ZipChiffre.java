/*
 * Zip subtype that adds nothing, so its inherited chiffre flag still starts false.
 */
package com.landevia.auto.econstat.api.beans;

public class ZipChiffre extends Zip {
}
