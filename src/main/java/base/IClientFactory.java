/*
 * Remote entry point that registers a client for a context and a properties id.
 */
package base;

import java.rmi.Remote;

public interface IClientFactory extends Remote {
	IClient registerClient(ClientContext context, int propertiesId) throws ServiceException;
}
