/*
 * Remote view of one user: profile and per-game data, sanctions, clubis balance, gifts, private
 * messages, announcements and quest data. Its Listener interface defines callbacks for changes to
 * each of these and for client connects and disconnects. Sanction is a serializable record of one
 * penalty: its SanctionType, start and end dates, the admin who applied it, and comments.
 */
package base;

import base.dao.UserChessData;
import base.dao.UserData;
import base.dao.UserQuestData;
import base.dao.UserTableData;
import base.dao.UserTriviaData;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface IUser extends Remote {
	int getId();
	boolean isGuest();
	void addListener(Listener listener);
	void removeListener(Listener listener);
	
	UserData getUserData();
	/**
	 * By id the result is a boolean. The name-based overload below returns an int and can throw
	 * ServiceException.
	 */
	boolean sendPrivateMessage(int  destUserId, String message);
	int sendPrivateMessage(String destUserName, String message) throws ServiceException;
	UserTriviaData getUserTriviaData();
	UserChessData getUserChessData();
	UserTableData getUserTableData();
	int getFuckCount();
	int getTotalPlayedMoves();
	
	List<Sanction> getSanctions();
	/**
	 * Gives only the set of sanction types in force, while getSanctions returns the full Sanction
	 * records.
	 */
	Set<Const.SanctionType> getActiveSanctions();

	int getClubis();
	
	String getIdGift();
	int sendGift(int destUserId, String idGift, String message, boolean hide, boolean replace);
	/**
	 * 
	 * @param destUsersName comma separated list of users names
	 * @param idGift
	 * @param message
	 * @param hide
	 * @param replace
	 * @return
	 */
	int sendGift(String destUsersName, String idGift, String message, boolean hide, boolean replace);
	/**
	 * Takes the targets as a list of ids and, unlike the other two sendGift overloads, has no
	 * replace flag.
	 */
	int sendGiftToAll(List<Integer> destUsersId, String idGift, String message, boolean hide);
	
	int announce(String desiredMessage) throws ServiceException;
	
	void queryQuestData();
	public UserQuestData getQuestData();
	int skipCurrentQuestLevel();
	
	public static interface Listener extends Remote {
		
		void userDataUpdated(IUser user, UserData userData);
		void userChessDataUpdated(IUser user, UserChessData chessData);
		void userTriviaDataUpdated(IUser user, UserTriviaData triviaData);
		void userTableDataUpdated(IUser user, UserTableData tableData);
		void userTableStatisticsUpdated(IUser user, Const.GameId gameType, UserTableData.Statistics statistics);
		void userTriviaStatisticsUpdated(IUser user, int gameId, UserTriviaData.Statistics statistics);

		/**
		 * Called when a new client completes the registry successfully.
		 */
		void userConnected(IUser user, int serviceId, IClient client);
		/**
		 * Called when a clients ends its registry (disposes) successfully.
		 */
		void userDisconnected(IUser user, int serviceId, IClient client);
		
		void sanctionApplied(IUser user, Sanction sanction);
		void sanctionRemoved(IUser user, Sanction sanction);
		void sanctionExpired(IUser user, Sanction sanction);
		void onPrivateMessage(IUser user, int senderId, String senderNick, String message, Const.Role senderRole);
		void onClubisUpdated(IUser user, int oldClubis, int newClubis);
		void giftUpdated(IUser user, String idGift, int idUser, String comment, String name);
		void giftExpired(IUser user, String idGift);
		void questDataUpdated( IUser user, UserQuestData questData );
		void onQuestClubisUpdated(IUser user, int questClubis);
	}
	
	public static class Sanction implements Serializable {
		/**
		 * Leaves every field null, so a caller must fill it through the public fields or the
		 * setters.
		 */
		public Sanction() {}
		/**
		 * startDate is always the moment of construction and is not taken from the caller. endDate
		 * is stored as given, null included.
		 */
		public Sanction( Const.SanctionType type, Date endDate, String admin, String comments ){
			this.type = type;
			this.endDate = endDate;
			this.admin = admin;
			this.comments = comments;
			this.startDate = new Date();
		}
		public Const.SanctionType type;
		public Date startDate;
		public Date endDate;
		public String admin;
		public String comments;
		
		public Const.SanctionType getType() { return type; }
		public void setType(Const.SanctionType type) { this.type = type; }
		public Date getStartDate() { return startDate; }
		public void setStartDate(Date startDate) { this.startDate = startDate; }
		public Date getEndDate() { return endDate; }
		public void setEndDate(Date endDate) { this.endDate = endDate; }
		public String getComments() { return comments; }
		public void setComments(String comments) { this.comments = comments; }
		public String getAdmin() { return admin; }
		public void setAdmin(String admin) { this.admin = admin; }
	}

	
}
