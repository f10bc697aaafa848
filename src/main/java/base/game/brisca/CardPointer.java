/*
 * Points at one card slot by stock name and index in that stock, and compares by both, so pointers
 * can key maps such as the card-value map applied when cards are assigned.
 */
package base.game.brisca;

import java.io.Serializable;

public class CardPointer implements Serializable
{
		public String stock;
		public int index;
		
		/**
		 * Leaves stock null, so equals and hashCode throw NullPointerException until stock is set.
		 */
		public CardPointer()
		{
			
		}
		
		public CardPointer(String stock, int index)
		{
			this.stock = stock;
			this.index = index;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(!(o instanceof CardPointer))
			{
				return false;
			}
			else
			{
				CardPointer other = (CardPointer)o;
				return other.stock.equals(this.stock) && other.index == this.index;
			}
		}
		
		@Override
		public int hashCode()
		{
			return stock.hashCode() ^ new Integer(index).hashCode();
		}
		
		@Override
		public String toString()
		{
			return stock + "-" + index;
		}
}
