// Stand-in for PhotoEditor's ViewType (old 1.x/2.x class API, not served compatibly): what kind of
// item was added, removed or moved.
package ja.burhanrashid52.photoeditor;

public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
