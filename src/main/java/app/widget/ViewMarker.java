/*
 * Abstract class with no members, fields or methods at all.
 */
package app.widget;

public abstract class ViewMarker {
}
