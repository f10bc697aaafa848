/*
 * Serializable bundle of the services and settings shared by the server. It holds the service id,
 * the client factory, the user and game lists, the tournament service and chat-room factory, a
 * server cookie, the time zone and properties. It also keeps the game packages keyed by game id
 * and a gift table. Every field is public and also has a getter/setter pair, so code may read or
 * write either way and see the same state.
 */
package base;

import base.game.GamePackage;
import base.ui.IListHandler;
import base.ui.table.GameRow;
import base.ui.table.UserRow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class ServerContext implements Serializable {
	/**
	 * Leaves the service references, time zone and properties null and the numbers at zero. Only
	 * the two maps start out non-null.
	 */
	public ServerContext() {}
	public int serviceId;
	public IClientFactory clientFactory;
	public IListHandler<UserRow> userList;
	public IListHandler<GameRow> gameList;
	public ITournamentService tournamentService;
	public IChatRoomFactory chatRoomFactory;
	public long serverCookie;
	public TimeZone timeZone;
	public Properties properties;
	/**
	 * Starts as an empty HashMap. setPackage replaces any earlier package for the same game id,
	 * and getPackage returns null for a game id never set.
	 */
	public Map<Const.GameId, GamePackage<?,?,?,?,?>> packages = new HashMap<Const.GameId, GamePackage<?,?,?,?,?>>();
	
	/**
	 * Maps gift id strings to integers and starts empty.
	 */
	public Map<String, Integer> giftTable = new HashMap<String, Integer>();
	
	public IChatRoomFactory getChatRoomFactory() {
		return chatRoomFactory;
	}
	public void setChatRoomFactory(IChatRoomFactory chatRoomFactory) {
		this.chatRoomFactory = chatRoomFactory;
	}
	public int getServiceId() {
		return serviceId;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	public void setClientFactory(IClientFactory clientFactory) {
		this.clientFactory = clientFactory;
	}
	public IListHandler<UserRow> getUserList() {
		return userList;
	}
	public void setUserList(IListHandler<UserRow> userList) {
		this.userList = userList;
	}
	public IListHandler<GameRow> getGameList() {
		return gameList;
	}
	public void setGameList(IListHandler<GameRow> gameList) {
		this.gameList = gameList;
	}
	public IClientFactory getClientFactory() {
		return clientFactory;
	}
	public long getServerCookie() {
		return serverCookie;
	}
	public void setServerCookie(long cookie) {
		this.serverCookie = cookie;
	}
	public TimeZone getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
	public Properties getProperties() {
		return properties;
	}
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	public void setPackage(Const.GameId gameType, GamePackage<?, ?, ?, ?, ?> gp) {
		packages.put(gameType, gp);
	}
	public GamePackage<?, ?, ?, ?, ?> getPackage(Const.GameId gameType) {
		return packages.get(gameType);
	}
	public ITournamentService getTournamentService() {
		return tournamentService;
	}
	public void setTournamentService(ITournamentService tournamentService) {
		this.tournamentService = tournamentService;
	}
	public Map<String, Integer> getGiftTable() { return giftTable; }
	/**
	 * Stores the caller's map reference itself, so later changes made through either reference are
	 * seen by both.
	 */
	public void setGiftTable(Map<String, Integer> gt) { this.giftTable = gt; }

}
