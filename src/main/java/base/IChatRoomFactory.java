/*
 * Remote factory that returns a locale-specific general chat room and accepts abuse reports about
 * users.
 */
package base;

import java.rmi.Remote;
import java.util.Locale;

public interface IChatRoomFactory extends Remote {
	final String GENERAL = "";
	final String ADMIN = "admin";
	IChatRoom getGeneralChatRoom(Locale locale, String prop);
	void reportAbuse(IUser reportingUser, String reportedUser);
}
