package base;

/**
 * Ошибка удаленного сервиса
 */
public class ServiceException extends Exception {
}
