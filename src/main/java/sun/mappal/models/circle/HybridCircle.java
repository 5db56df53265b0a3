package sun.mappal.models.circle;

/**
 * The circle type HybridMap.addCircle returns; implemented per map SDK.
 */
public interface HybridCircle extends Circle {
}
