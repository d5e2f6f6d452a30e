/*
 * Plain mutable holder for an int index, an int count and a float scale.
 */
package unnamed;

public final class MeasurementValues {
    public int index;
    
    public int count;
    
    public float scale;
}
