/*
 * Tells whether a damage detail is an impact point or an accident detail.
 */
package unnamed;

public enum DamageDetailType {
	POINT_CHOC, DETAIL_ACCIDENT
}
