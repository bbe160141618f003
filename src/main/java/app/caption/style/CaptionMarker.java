package app.caption.style;

/**
 * Marker interface for caption styles.
 */
public interface CaptionMarker {

}
