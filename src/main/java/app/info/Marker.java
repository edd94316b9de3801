package app.info;

/**
 * Marks the build constants of AppInfo.
 */
public @interface Marker {
}
