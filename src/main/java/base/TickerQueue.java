/*
 * Keeps a list of tickers and picks one at random, with chances proportional to each ticker's
 * weight. setTickerQueue deep-copies the tickers it is given, then rewrites their weights so they
 * add up to roughly 100. Tickers with an explicit weight share at most weightLimit, and tickers
 * with weight 0 split the rest. Two queues are equal when they hold the same number of tickers
 * with the same set of uids, in any order.
 */
package base;

import com.nkdata.rsb.StreamBindingAnnotation;
import com.nkdata.rsb.TypeBinding;
import com.nkdata.util.Serializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class TickerQueue implements Serializable {

	private static int weightLimit = 50; // tickers with an explicit weight share at most 50% of the total

	@SuppressWarnings("serial")
	public static class Ticker implements Serializable {
		public int uid;
		@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)
		public int type;
		public String header, body, url;
		@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)
		public int weight;
		@StreamBindingAnnotation(streamType=TypeBinding.UBYTE)
		public int userType;
		
		/**
		 * Tickers compare by uid only; type, texts and weight are ignored.
		 */
		public boolean equals( final Object o ) {
			return (o instanceof Ticker && ((Ticker)o).uid == uid);
		}
	}

	public List<Ticker> tickerList = new ArrayList<Ticker>();
	/**
	 * Transient, so it is null after deserialization; selectNextTicker creates a new one when it
	 * finds null.
	 */
	private transient Random random = new Random( System.currentTimeMillis() );

		
	public TickerQueue(List<Ticker> tickerQueue) {
		setTickerQueue(tickerQueue);
	}
	
	public TickerQueue(){}
	
	public void setTickerQueue(List<Ticker> tickerQueue) {
		tickerList.clear();
		for( Iterator<Ticker> iter=tickerQueue.iterator(); iter.hasNext(); ) {
			// The copy keeps the weight rescaling below from changing the caller's Ticker objects.
			tickerList.add(Serializer.<Ticker>deepCopy(iter.next()));
		}
		if (tickerList.size() == 0) {
			return;
		}
		int percentSum = 0;
		int zeroWeightCount = 0;
		for( Iterator<Ticker> iter=tickerList.iterator(); iter.hasNext(); ){
			Ticker ticker = iter.next();
			if (ticker.weight == 0) {
				zeroWeightCount++;
			} else {
				percentSum+=ticker.weight;
			}
		}
		// With weights 40, 30, 0, 0 the sum is 70, which is above 50. The explicit weights become
		// 40*50/70=28 and 30*50/70=21 by integer division. Each zero-weight ticker gets 50/2=25,
		// for a total of 99.
		if (percentSum > weightLimit) {
			for( Iterator<Ticker> iter=tickerList.iterator(); iter.hasNext(); ){
				Ticker ticker = iter.next();
				if (ticker.weight > 0) {
					ticker.weight = (ticker.weight * weightLimit) / percentSum;
				} else {
					// Runs only when a zero-weight ticker exists, so zeroWeightCount is at least 1
					// here.
					ticker.weight = (100 - weightLimit)/zeroWeightCount;
				}
			}
		} else {
			// With weights 20, 0, 0 the sum of 20 stays, and each zero gets (100-20)/2=40. If no
			// ticker has weight 0, nothing changes.
			for( Iterator<Ticker> iter=tickerList.iterator(); iter.hasNext(); ){
				Ticker ticker = iter.next();
				if (ticker.weight == 0) {
					ticker.weight = (100 - percentSum)/zeroWeightCount;
				}
			}			
		}
	}
	
	public Ticker selectNextTicker() {
		if (tickerList == null || tickerList.size() == 0) {
			return null;
		}
		int total = 0;
		for( Iterator<Ticker> iter=tickerList.iterator(); iter.hasNext(); ) total += iter.next().weight;
		if (random == null) random = new Random();
		// The bound of at least 1 keeps nextInt valid when every weight is 0. rand is then 0, no
		// ticker matches, and the result is null.
		int rand = random.nextInt(Math.max(total, 1));
		int currPosition = 0;
		Ticker result = null;
		for( Iterator<Ticker> iter=tickerList.iterator(); iter.hasNext(); ){
			Ticker ticker = iter.next();
			// Each ticker owns the half-open range starting at the sum of the weights before it.
			// Weights 28, 21, 25, 25 give [0,28), [28,49), [49,74) and [74,99).
			if( currPosition <= rand && rand < currPosition + ticker.weight ) {
				result = ticker;
				break;
			}
			currPosition += ticker.weight;
		}
		return result;
	}
			
	public boolean equals( final Object o ){
		if( !(o instanceof TickerQueue) ) return false; 
		final TickerQueue tq = (TickerQueue)o; 
		// Sizes must match, and then each uid in the other queue must occur in this one.
		if( tickerList.size() != tq.tickerList.size() ) return false; 
		final Set<Integer> ids = new HashSet<Integer>();
		for( Iterator<Ticker> iter=tickerList.iterator(); iter.hasNext(); ) ids.add(iter.next().uid);
		final Iterator<Ticker> iter = tq.tickerList.iterator();
		while( iter.hasNext() ) {
			if( !ids.contains(iter.next().uid) ) return false;  
		}
		return true;
	}

}
