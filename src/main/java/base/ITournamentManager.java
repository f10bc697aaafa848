package base;

import base.game.Player;
import base.game.Request;
import base.ui.table.TournGameRow;
import base.ui.table.TournamentRow;

import java.rmi.Remote;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ITournamentManager extends Remote {
	
	public static enum State { scheduled, open, started, cancelled, closed, destroyed }
	
	interface StateListener extends Remote {
		void stateChanged(ITournamentManager manager, State oldState, State newState);
		void userSubscribed( ITournamentManager manager, Player player );
		/**
		 * An unsubscribed user is identified by id and nick, not by a Player object.
		 */
		void userUnsubscribed( ITournamentManager manager, int id, String nick );
	}
	
	/**
	 * A Listener also implements every StateListener method. addListener registers for both kinds
	 * of event, while addStateListener registers only for state changes and subscriptions.
	 */
	public interface Listener extends StateListener {
		void onTournamentData(ITournamentManager manager, TournamentData data);
		void pairingCreated(ITournamentManager manager, int round, List<TournGameRow> games, Date pairingStartDate, String tournamentName);
		void roundStarted(ITournamentManager manager, int roundIndex); // round index is 0-based
		void roundFinished(ITournamentManager manager, int roundIndex, String tournamentName); // round index is 0-based
		void gameUpdated(ITournamentManager manager, TournGameRow game);
		/**
		 * The map's keys are player ids and its values are their results for that round.
		 */
		void playersResults(ITournamentManager manager, int roundIndex, Map<Integer,Integer> playerIdToResult);
	}
	
	/**
	 * 
	 * @return the database unique id of this tournament.
	 */
	long getUid();
	
	/**
	 * 
	 * @return the chatroom used to communicate players, audience and referees of this tournament.
	 */
	IChatRoom getChatRoom();
	
	State getState();
	
	/**
	 * @return the winners of this tournament, empty array if tournament ended and already destroyed.
	 */
	Player[] getWinners();
	
	/**
	 * A refused subscription or unsubscription is reported as a ServiceException.
	 */
	void subscribe(IClient client) throws ServiceException;
	void unsubscribe(IClient client) throws ServiceException;
	void addListener( Listener l );
	void removeListener( Listener l );
	void addStateListener( StateListener l );
	void removeStateListener( StateListener l );

	TournamentData getTournamentData();
	TournamentRow getTournamentRow();
	
	Request getRequest();
	
}
