/*
 * Holds one value for a delegated property. beforeChange can veto a write, and afterChange reacts
 * to an accepted one; thisRef is ignored.
 */
package app.property;

import kotlin.reflect.KProperty;

public abstract class ObservableProperty implements ReadWriteProperty {
  private Object value;

  public ObservableProperty(Object initialValue) {
    this.value = initialValue;
  }

  @Override
  public Object getValue(Object thisRef, KProperty property) {
    return this.value;
  }

  @Override
  public void setValue(Object thisRef, KProperty property, Object newValue) {
    Object oldValue = this.value;

    // A false return leaves the value unchanged and skips afterChange; there is no equality check,
    // so storing the same value still notifies.
    if (this.beforeChange(property, oldValue, newValue)) {
      this.value = newValue;
      this.afterChange(property, oldValue, newValue);
    }

  }

  protected boolean beforeChange(KProperty property, Object oldValue, Object newValue) {
    return true;
  }

  protected abstract void afterChange(KProperty property, Object oldValue, Object newValue);
}
