/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.common;

public abstract class BaseTwo {

}
