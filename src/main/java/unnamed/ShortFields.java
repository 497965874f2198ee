package unnamed;

/**
 * Plain holder of public mutable fields. Every field starts at zero.
 */
public final class ShortFields {
    public short valueA = 0;
    public short valueB = 0;
    public short valueC = 0;
    public byte flag = 0;
    public short valueD = 0;

    public ShortFields() {}
}
