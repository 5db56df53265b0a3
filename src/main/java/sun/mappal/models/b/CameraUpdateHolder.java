/*
 * Empty camera-move type; HybridGoogleMap acts only on its CameraUpdateWrapper implementation.
 */
package sun.mappal.models.b;

public interface CameraUpdateHolder<T> {
}
