package unnamed;

/** Side of the report a vehicle stands on; sent as "A" or "B". */
public enum VehicleSide {
    A, B
}
