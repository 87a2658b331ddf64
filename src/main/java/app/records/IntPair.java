/*
 * A mutable pair of boxed Integer bounds, each null until set.
 */
package app.records;

public final class IntPair {
    public Integer start;
    public Integer end;
}
