/*
 * Photos bloc with no fields of its own, only the inherited version.
 */
package com.landevia.auto.econstat.api.beans;

public class BlocPhotos extends ElementVersionnable {
}
