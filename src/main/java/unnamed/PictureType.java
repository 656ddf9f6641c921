package unnamed;

/** What a sent picture shows; sent as the "type" part. */
public enum PictureType {
    SIGNATURE, SKETCH, POINT_SHOCK, ACCIDENT_DETAIL
}
