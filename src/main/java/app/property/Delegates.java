/*
 * Final class with no state or behaviour; INSTANCE is its only instance.
 */
package app.property;

public final class Delegates {
  public static final Delegates INSTANCE = new Delegates();

  private Delegates() {
  }
}
