/*
 * Serializable tournament snapshot that extends TournamentRow. It adds the player list, game rows
 * grouped in nested lists, the manager, the request and pre-rendered HTML, each with plain getters
 * and setters. Equality looks only at the uid inherited from TournamentRow.
 */
package base;

import base.game.Player;
import base.game.Request;
import base.ui.table.TournGameRow;
import base.ui.table.TournamentRow;

import java.io.Serializable;
import java.util.List;

public class TournamentData extends TournamentRow implements Serializable {
	
	public List<Player> players;
	/**
	 * Outer list of inner lists of game rows; the setter stores the given list as is.
	 */
	public List<List<TournGameRow>> games;
	public ITournamentManager manager;
	public Request request;
	public String renderedHtml;
	
	public List<Player> getPlayers() {
		return players;
	}
	public void setPlayers(List<Player> players) {
		this.players = players;
	}
	public List<List<TournGameRow>> getGames() { 
		return games;
	}
	public void setGames(List<List<TournGameRow>> games) {
		this.games = games;
	}
	public ITournamentManager getManager() {
		return manager;
	}
	public void setManager(ITournamentManager manager) {
		this.manager = manager;
	}
	public Request getRequest() {
		return request;
	}
	public void setRequest(Request request) {
		this.request = request;
	}
	public String getRenderedHtml() {
		return renderedHtml;
	}
	public void setRenderedHtml(String renderedHtml) {
		this.renderedHtml = renderedHtml;
	}
	
	/**
	 * The players, games, manager and HTML are ignored when comparing; only uid counts.
	 */
	public boolean equals(final Object o) {
		return o instanceof TournamentData && ((TournamentData)o).uid==uid;
	}
	

}
