/*
 * Pairs a coordinates string with a timestamp in public final fields.
 */
package me.ItemCap.Secundary;

public class LeakRecord {
    public final String coords;
    public final long timestamp;

    public LeakRecord(String coords, long timestamp) {
        this.coords = coords;
        this.timestamp = timestamp;
    }
}
