/*
 * Names one card slot by stock name and position, comparing and hashing on both parts so pointers
 * built separately can key the hash maps of card values and moves.
 */
package base.game.escoba;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CardPointer implements Serializable {
	public String stock;
	public int index;
	
	public CardPointer() {
		
	}
	
	public CardPointer(String stock, int index) {
		this.stock = stock;
		this.index = index;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardPointer))
			return false;
		
		CardPointer another = (CardPointer)obj;
		
		// Both pointers need a non-null stock, because equality and hashing call methods on it.
		if (another.stock.equals(stock) && another.index == index)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return stock.hashCode() ^ new Integer(index).hashCode();
	}

	@Override
	public String toString() {
		return stock + "-" + index;
	}
	
}
