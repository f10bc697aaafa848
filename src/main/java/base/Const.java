/*
 * Groups server-wide constants: game ids and their bundles, rating and confidence bands, user
 * roles, sanction kinds, error codes and packet marker values. Both band enums map a number to a
 * band by scanning values() in declaration order. They return the first band whose inclusive range
 * holds the number, or null if no band does.
 */
package base;

import java.util.EnumSet;

/**
 * Class to clasify server constants
 * 
 */
public abstract class Const {
	public static final EnumSet<GameId> TRIVIA_GAMES = EnumSet.of(GameId.trivia);
	/**
	 * Every GameId except trivia, so this set grows with the enum.
	 */
	public static final EnumSet<GameId> TABLERO_GAMES = EnumSet.complementOf(TRIVIA_GAMES);
	
	public static final int ERR_CONNECTION_FAILED = 1;
	public static final int ERR_REGISTRY_FAILED = 2;
	
	public static final String PERM_PUBLIC_CHAT = "public_chat";
	
	public static final int GAME_TYPE_REVERSI = 1;
	
	public static final int PACKET_NULL = 0x00;
	public static final int PACKET_RSB = 0xaa;
	public static final int PACKET_RSB_KEEPALIVE = 0xfb;
	public static final int PACKET_LAG =		0xfa;
	public static final int PACKET_PING =		0xfd;
	public static final int PACKET_PONG =		0xfe;
	public static final int PACKET_ZIPPED =		0xff;
	
	public static final int CRC_CHECK = 0xfc;

	public static final int QUEST_NOVIP_LEVEL_LIMIT = 13;
	/**
	 * Only the array's length counts, not its contents: the cost is 10 times 3 to the power of the
	 * length. A length of 2 gives 10*3*3 = 90. An empty array gives 10. From a length of 18 the
	 * int product wraps.
	 */
	public static int questClubisForSkippingLevel(int questLevel[]) {
		int clubis = 10;
		for(int i=0; i<questLevel.length; i++) clubis *= 3;
		return clubis;
	}
	
	public enum GameId {
		reversi, parchis, domino, trivia, gomoku, checkers, backgammon,
			chinchon, cinquillo, escoba, tute, brisca, poker
	}
	
	public enum GameBundle {
		tablero (EnumSet.of(GameId.reversi, GameId.parchis, GameId.domino, GameId.gomoku, GameId.checkers, GameId.backgammon)),
		trivia (EnumSet.of(GameId.trivia)),
		cards (EnumSet.of(GameId.chinchon, GameId.cinquillo, GameId.escoba, GameId.tute, GameId.brisca, GameId.poker));
		
		private EnumSet<GameId> games;
		private GameBundle(EnumSet<GameId> games){ this.games = games; }
		public final EnumSet<GameId> getGames() { return games; }
	}
	
	public enum PlayerRank {
		/**
		 * guest covers rating 0 alone, and the later bands run on without gaps up to 10000. A
		 * rating of 1599 is novice and 1600 is student.
		 */
		guest			(0,0),
		novice			(1,1599),
		student			(1600,1799),
		advanced		(1800,1999),
		expert			(2000,2199),
		master			(2200,2399),
		granmaster		(2400,2599),
		wizard			(2600,10000);
		
		private int loRating, hiRating;
		private PlayerRank(int loRating, int hiRating){
			this.hiRating = hiRating;
			this.loRating = loRating;
		}
		public final boolean isRatingIn(int rating){
			return loRating <= rating && rating <= hiRating;
		}
		/**
		 * Returns null for a negative rating or one above 10000.
		 */
		public static PlayerRank playerRank(int rating){
			for( PlayerRank rank : values() ) if( rank.isRatingIn(rating) ) return rank;
			return null;
		}
		public final int getLoRating() { return loRating; }
		public final int getHiRating() { return hiRating; }
	}
	/**
	 * 1600 is the lowest rating in the student band.
	 */
	public static final int DEFAULT_RATING = 1600;
	public static enum Role { guest, user, vip, helper, admin, coordinator }
	
	public enum SanctionType { mute, blacklist, events }
	
	public enum ConfidenceRank {
		/**
		 * green (0,9) and blue (-10000,0) both contain 0. Because green is declared first,
		 * confidenceRank(0) returns green.
		 */
		black			(30,10000),
		red				(20,29),
		yellow			(10,19),
		green			(0,9),
		blue			(-10000,0);
		
		private int loPoints, hiPoints;
		private ConfidenceRank(int loPoints, int hiPoints){
			this.loPoints= loPoints;
			this.hiPoints= hiPoints;
		}
		public final boolean isPointsIn(int points){
			return loPoints <= points && points <= hiPoints;
		}
		/**
		 * Points outside -10000..10000 match no band, so the result is null.
		 */
		public static ConfidenceRank confidenceRank(int points){
			for( ConfidenceRank rank : values() ) if( rank.isPointsIn(points) ) return rank;
			return null;
		}
	}
	
}
