/*
 * Names one card by stock name and index, e.g. index 3 in stock s prints as s-3; equals and
 * hashCode use both fields, so it can key TuteAction's card-value map.
 */
package base.game.tute;

import java.io.Serializable;

public class CardPointer implements Serializable
{
	public String stock;
	public int    index;
	
	public CardPointer()
	{
	}	
	
	public CardPointer(String stock, int index)
	{
		super();
		this.stock = stock;
		this.index = index;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof CardPointer))
			return false;
		CardPointer c = (CardPointer)o;
		if (c.stock.equals(stock) && c.index == index)
			return true;
		return false;
	}
	
	public int hashCode()
	{
		return stock.hashCode()^new Integer(index).hashCode();
	}
	
	public String toString()
	{
		return stock+"-"+index;
	}
}
