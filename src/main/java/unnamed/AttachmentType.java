/*
 * Distinguishes a thumbnail attachment from a final photo.
 */
package unnamed;

public enum AttachmentType {
	VIGNETTE, PHOTO_FINALE
}
