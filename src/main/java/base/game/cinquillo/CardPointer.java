/*
 * Identifies a card slot by stock name and position, with value-based equals and hashCode so slots
 * work as map keys, and prints as stock-index.
 */
package base.game.cinquillo;

import java.io.Serializable;

public class CardPointer implements Serializable {

	public String stock;
	public int index;
	public CardPointer() {}	
	public CardPointer(String s, int i) {
		this.stock=s;
		this.index=i;
	}
	public boolean equals(Object o) {
		if (!(o instanceof CardPointer)) {
			return false;
		}
		CardPointer cp = (CardPointer)o;
		if ((cp.stock.equals(this.stock))&&(cp.index==this.index)) {
			return true;
		} else return false;
	}
	public int hashCode() {
		// XORs the stock's hash with the index, so equal pointers hash alike.
		return this.stock.hashCode()^new Integer(this.index).hashCode();
	}
	public String toString() {
		return stock+"-"+index;
	}
}
