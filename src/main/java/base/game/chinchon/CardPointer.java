/*
 * Identifies one card slot by stock name and position within that stock; equality and hashing use
 * both fields so pointers can serve as map keys, and toString renders them as stock-index.
 */
package base.game.chinchon;

import java.io.Serializable;

public class CardPointer implements Serializable {
	public String stock;
	public int index;

	public CardPointer() {
		super();
	}

	public CardPointer(String stock, int index) {
		super();
		this.stock = stock;
		this.index = index;
	}

	public boolean equals(Object second){
		if(!(second instanceof CardPointer)){
			return false;
		}
		CardPointer sec=(CardPointer)second;
		if(sec.stock.equals(stock)&&sec.index==index){
			return true;
		}
		return false;
	}

	public int hashCode(){
		return stock.hashCode()^(new Integer(index).hashCode());
	}

	@Override
	public String toString() {
		return stock+"-"+index;
	}
	
}
