/*
 * Remote tournament list that also lets a client subscribe to or unsubscribe from a tournament by
 * id. It can look up a tournament's info or manager and find a game controller by id.
 * TournamentInfo bundles a tournament's game type, manager, user list, chat room and row into one
 * serializable object for a client.
 */
package base;

import base.game.IGameController;
import base.ui.IListHandler;
import base.ui.table.TournamentRow;
import base.ui.table.UserRow;

import java.io.Serializable;

public interface ITournamentService extends IListHandler<TournamentRow> {
	
	ITournamentManager subscribe( IClient client, long tournId ) throws ServiceException;
	void unsubscribe( IClient client, long tournId ) throws ServiceException;
	
	
	TournamentInfo getTournamentData( long tournId ); // always returns non-null
	ITournamentManager getTournamentManager( long tournId );
	IGameController findGame( int gameId ); // returns null if not available
	
	@SuppressWarnings("serial")
	public static class TournamentInfo implements Serializable {
		public Const.GameId gameType;
		public ITournamentManager manager;
		public IListHandler<UserRow> userList;
		public IChatRoom chatRoom;
		public TournamentRow tournamentRow;
	}
	
}
