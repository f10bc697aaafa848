package base;

import base.ui.IListHandler;
import base.ui.table.UserRow;

import java.rmi.Remote;

/**
 * Every call to this interface is a remote call. Listener callbacks also arrive remotely, on the
 * client's side.
 */
public interface IChatRoom extends Remote {
	/**
	 * @return the unique id of this chatroom.
	 */
	int getId();
	
	/**
	 * registers a client to start receiving room events.
	 * @param client - the client needs to be logged in (not guest)
	 * @param listener
	 */
	void registerClient(IClient client, Listener listener);
	
	/**
	 * unregisters a client to stop receiving room events.
	 * Implementations need to check this method is being called with a valid listener (registered). 
	 * @param client
	 * @param listener
	 */
	void unregisterClient(IClient client, Listener listener);
	
	/**
	 * sends a chat message to the room
	 * @param user
	 * @param message
	 * @throws ServiceException
	 */
	void chatMessage(IUser user, String message) throws ServiceException;
	
	IListHandler<UserRow> getUserList();
	
	
	// listener to be implemented by clients connected to this room
	interface Listener extends Remote {
		/**
		 * The role passed here is the sender's role, not the receiver's.
		 */
		void onChatMessage(IChatRoom chatRoom, int userId, String userNick, String message, Const.Role role);
		void onChatAnnounce(IChatRoom chatRoom, int userId, String userNick, String message, Const.Role role);
		void roomDestroyed( IChatRoom chatRoom );
	}
}
