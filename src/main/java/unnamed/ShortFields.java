/*
 * Mutable holder of five public counters, each zero until assigned.
 */
package unnamed;

public final class ShortFields {
    public short x = 0;
    public short y = 0;
    public short step = 0;
    public byte lane = 0;
    public short stepsLeft = 0;

    public ShortFields() {}
}
