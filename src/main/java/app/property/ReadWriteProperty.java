/*
 * Delegate contract: read and write a value for an owning object and property.
 */
package app.property;

import kotlin.reflect.KProperty;

public interface ReadWriteProperty {
  Object getValue(Object thisRef, KProperty property);

  void setValue(Object thisRef, KProperty property, Object value);
}
