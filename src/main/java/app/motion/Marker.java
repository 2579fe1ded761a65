/*
 * Declares a public Marker class with no fields or methods.
 */
package app.motion;

public class Marker {
}
