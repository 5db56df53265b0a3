package sun.mappal.models.a;

/**
 * Raw implementers return the wrapped value typed as Object.
 */
public interface Wrapper<T> {
    T get();
}
