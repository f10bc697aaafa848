package base;

import java.rmi.Remote;

/**
 * Extending IUser.Listener lets this factory be registered as a listener on any IUser.
 */
public interface IUserFactory extends IUser.Listener, Remote {
	
	IUser getConnectedUser(int id); // returns null if user not found
	IUser getConnectedUser(String nick); // same as above
	
	IUser loginUser(IClient client, String nick, char[] password) throws ServiceException;

}
