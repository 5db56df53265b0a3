/*
 * Icon whose get() returns the object the map SDK's marker expects.
 */
package sun.mappal.models.icon;

public interface MarkerIcon<T> {
    T get();
}
