/*
 * Holds a count row's id, value and type, without its date.
 */
package app.callback;

/**
 * One row of the count table: a dated use of a rate-limited action (its type) with a value.
 */
public class CountRecord {
    public int id;
    public String value;
    public String type;
}
