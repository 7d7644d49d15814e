/*
 * Declares an abstract class with no members or behavior.
 */
package app.emulator.pacing;

public abstract class Pacer {

}
