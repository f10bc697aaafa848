package base.game;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Контракт на игру, определяющий основные параметры правил: размер поля,
 * количество карт и проч.
 */
public abstract class Contract implements Serializable {

  /**
   * Переопределяет введеные значения свойств на те, что заданы в контектсе
   * Ключи свойств соответствуют формату: "Contract.<Field name>"
   * @param properties свойства
   */
  public void readProperties(Properties properties) {
      // Any failure outside the per-field handling ends the method quietly, keeping the fields
      // already set.
      try {
          // Only public fields, inherited ones included, can be overridden. A field named size is
          // read from key Contract.size.
          for (Field field : getClass().getFields()) {
              Object value = properties.getProperty("Contract." + field.getName()); 
              try {
                  if (value != null) {
                      if (int.class.equals(field.getType()) ||
                          long.class.equals(field.getType()) ||
                          byte.class.equals(field.getType()) ||
                          short.class.equals(field.getType()) ||
                          Number.class.isAssignableFrom(field.getType())) {
                          
                          // Text that is not an integer throws here, and that field keeps its
                          // value.
                          value = Integer.parseInt((String)value);
                      }
                      field.set(this, value);
                  }
              }
              catch (Exception nf) {
                  continue;
              }
          }
      }
      catch (Exception ex) {
          return;
      }      
  }

  /**
   * Корректный ли контракт
   * @return признак корректности
   */
  public abstract boolean isValid();

}
