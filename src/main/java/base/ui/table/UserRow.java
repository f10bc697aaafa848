package base.ui.table;

import java.io.Serializable;

/**
 * Строка списка пользователей
 */
public class UserRow implements Serializable {
}
