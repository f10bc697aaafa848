package base;

import base.game.IGameController;
import base.ui.IListHandler;
import base.ui.table.TournamentRow;
import base.ui.table.UserRow;

import java.io.Serializable;
import java.rmi.Remote;

public interface IClient extends Remote {
	/**
	 * The password is a char[] so the caller can overwrite it after the call, which a String would
	 * not allow.
	 */
	IUser loginUser(String login, char[] password, String propertyName) throws ServiceException;
	
	int getServiceId();
	
	/**
	 * According to the descriptions below, isValid() returns false once the state is destroyed.
	 */
	public static enum State { 
		disconnected,	// not connected to the server
		connected,		// connected to the server but non authenticated
		registered,		// connected, authenticated but not logged in
		loggedIn,		// connected, authenticated and logged in
		destroyed		// destroyed, will be closing soon
	}
	
	public static enum ViewState {
		disconnected, // no visual component
		graphView, // game and chat
		playGameView, // (no vip) no lobby, interaction
		observeGameView, // (no vip) no lobby, no interaction
		playTournamentView, // (no vip) no lobby
		observeTournamentView // (no vip) no lobby
	}
	
	/** 
	 * 
	 * @return the unique session id that this client represents for the current running rmi server.
	 */
	long getSessionId();
	
	/**
	 * 
	 * @return true if this client isn't destroyed, false otherwise.
	 */
	boolean isValid();
	
	
	ClientContext getContext();
	
	/**
	 * @return the connection lag in millis
	 */
	int getLag();
	
	long getServerTimestamp();
	
	ViewState getViewState();
	void setViewState(ViewState viewState);
	
	String getMessage(String key, Object... args);
	void systemMessage(String key, Object... args);
	void systemEvent(String event, Object... args);
	
	/**
	 * GameInfo bundles everything a client needs to take part in one game: its type, controller,
	 * chat room and user list.
	 */
	@SuppressWarnings("serial")
	public static class GameInfo implements Serializable {
		public Const.GameId gameType;
		public IGameController<?, ?, ?, ?> controller;
		public IChatRoom chatRoom;
		public IListHandler<UserRow> userList;
	}
	
	// register interest in participating in (playing) any available game
	void checkForPendingGames();
	
	/**
	 * Checks if any pending game is available and enters into it (as a player or spectator).
	 * @return null if no games found.
	 */
	GameInfo findGame(int gameType);
	
	/**
	 * creates a new game in the server and set this client as its first player (and owner).
	 * @param gameType
	 * @return null if fails
	 */
	GameInfo enterGame(int gameType);
	
	// state change management
	
	public static interface StateListener extends Remote {
		/**
		 * The lag is reported in milliseconds, the same unit getLag returns.
		 */
		void clientStateChanged(IClient client, State oldState, State newState);
		void connectionLag(IClient client, int lag);
	}
	void addStateListener(StateListener listener);
	void removeStateListener(StateListener listener);
	
	public static interface DisconnectionListener extends Remote {
		void clientDisconnected(IClient client);
	}
	void addDisconnectionListener(DisconnectionListener listener);
	void removeDisconnectionListener(DisconnectionListener listener);
	
	public static interface ViewStateListener extends Remote {
		void viewStateChanged(IClient client, ViewState oldState, ViewState newState);
	}
	void addViewListener(ViewStateListener listener);
	void removeViewListener(ViewStateListener listener);
	
	/**
	 * Listeners extend Remote so the server can call back into the client.
	 */
	public static interface Listener extends Remote {
		void gameRequested(IClient client, Const.GameId gameType, IGameController<?, ?, ?, ?> gameController, IChatRoom chatRoom, IListHandler<UserRow> userList);
		void tournGameRequested(IClient client, ITournamentService.TournamentInfo tournamentData, IGameController<?, ?, ?, ?> gameController, IChatRoom chatRoom,
				IListHandler<UserRow> userList);
		void tournamentParticipation(IClient client, ITournamentService.TournamentInfo info, TournamentRow row, boolean subscribed);
		void onSystemMessage(IClient client, String message);
		void onSystemEvent(IClient client, String event, Object... args);
		void onTickerQueueUpdate(IClient client, TickerQueue queue, int version);
	}
	void addListener(Listener listener);
	void removeListener(Listener listener);
	
	IUser getUser();

	State getState();
	
	/**
	 * The exception's name and stack trace travel as plain strings, so no exception object has to
	 * cross the remote boundary.
	 */
	void logException(String excName, String stacktrace);
}
