package base;

import java.io.Serializable;

/**
 * Контекст клиента
 */
public class ClientContext implements Serializable {
}
