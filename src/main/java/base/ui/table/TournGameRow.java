package base.ui.table;

import java.io.Serializable;

/**
 * Строка партии турнира
 */
public class TournGameRow implements Serializable {
}
