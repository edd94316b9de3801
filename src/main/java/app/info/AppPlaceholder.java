/*
 * Declares an empty final class with no members and no behaviour.
 */
package app.info;

public final class AppPlaceholder { }
