/*
 * Checks that TickerQueue normalises ticker weights on its own copies, leaving the caller's
 * tickers untouched, and that selectNextTicker only returns tickers equal to those of the list,
 * also after a Serializer deep copy.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nkdata.util.Serializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TickerQueueTest {

    private static TickerQueue.Ticker ticker(int uid, int weight) {
        TickerQueue.Ticker ticker = new TickerQueue.Ticker();
        ticker.uid = uid;
        ticker.weight = weight;
        return ticker;
    }

    @Test
    public void weightsAreNormalisedOnCopies() {
        // Weights 40, 40 and 0 come out in the queue as 25, 25 and 50, while the caller's list
        // still holds 40 and 0.
        List<TickerQueue.Ticker> tickers = Arrays.asList(ticker(1, 40), ticker(2, 40), ticker(3, 0));
        TickerQueue queue = new TickerQueue(tickers);
        assertEquals(25, queue.tickerList.get(0).weight);
        assertEquals(25, queue.tickerList.get(1).weight);
        assertEquals(50, queue.tickerList.get(2).weight);
        assertEquals(40, tickers.get(0).weight);
        assertEquals(0, tickers.get(2).weight);

        // With 20, 0 and 0 the weighted ticker keeps 20 and each zero ticker gets 40.
        queue = new TickerQueue(Arrays.asList(ticker(1, 20), ticker(2, 0), ticker(3, 0)));
        assertEquals(20, queue.tickerList.get(0).weight);
        assertEquals(40, queue.tickerList.get(1).weight);
        assertEquals(40, queue.tickerList.get(2).weight);
    }

    @Test
    public void selectsTickersOfTheQueue() {
        // An empty queue yields null instead of throwing.
        assertNull(new TickerQueue(new ArrayList<TickerQueue.Ticker>()).selectNextTicker());
        List<TickerQueue.Ticker> tickers = Arrays.asList(ticker(1, 30), ticker(2, 0));
        TickerQueue queue = new TickerQueue(tickers);
        // Repeated picks guard against a selection that strays outside the list.
        for (int i = 0; i < 50; i++) {
            assertTrue(tickers.contains(queue.selectNextTicker()));
        }
        // The deep copy must still select a ticker from the original list.
        assertTrue("a copy", tickers.contains(Serializer.<TickerQueue>deepCopy(queue).selectNextTicker()));
    }
}
