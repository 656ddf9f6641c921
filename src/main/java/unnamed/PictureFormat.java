package unnamed;

/** How a sent picture was made; sent as typeCroquis, typeSignature or formatPicture. */
public enum PictureFormat {
    EDITOR, PHOTO, NOT_SKETCH, FINALLY_PICTURE, SIGNATURE_TO_FINGER, REFUSAL_TO_SIGN, NO_SIGNATURE
}
