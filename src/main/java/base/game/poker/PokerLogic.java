/*
 * Evaluates poker hands over cards numbered 0 to 51, where number / 13 indexes the suit in "scdh"
 * and number % 13 + 1 is the value, with 1 raised to 14 so the ace ranks highest. findCombination
 * tries every five-card subset through getCombination, which counts values and suits, picks a
 * category and builds a list of deciding values. CardComparator then orders the five cards by that
 * list. The resulting Combination objects compare by category and then value by value, so the best
 * hand is the greatest. Static helpers convert between card numbers and strings such as "Kd".
 */
package base.game.poker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public final class PokerLogic {
    public static class Combination implements Comparable<Combination> {
        /**
         * Categories in ascending strength; compareTo orders hands by these numbers before looking
         * at kickers.
         */
        public static final int KICKER = 0, PAIR = 1, TWO_PAIRS = 2, TRIPS = 3, STRAIGHT = 4, FLUSH = 5,
                FULL_HOUSE = 6, QUADS = 7, STRAIGHT_FLUSH = 8;
        /**
         * Indexed by category, this gives how many leading entries of kickers make up the
         * combination itself; the rest are side cards. For example TWO_PAIRS 2 splits [13, 7, 2]
         * into [13, 7] and [2].
         */
        public static final int[] PRIMES_KICKERS = {5, 1, 2, 1, 1, 5, 2, 1, 1};

        public int compareTo(Combination other) {
            if (combination != other.combination)
                return new Integer(combination).compareTo(other.combination);
            // Within one category getCombination yields a fixed kicker count: 5 for kicker and
            // flush, 4 for pair, 3 for two pairs and trips, 2 for full house and quads, and 1 for
            // straights. The arrays therefore align position by position.
            assert kickers.length == other.kickers.length;
            for (int i = 0; i < kickers.length; i++)
                if (kickers[i] != other.kickers[i])
                    return new Integer(kickers[i]).compareTo(other.kickers[i]);
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Combination)
                if (compareTo((Combination) o) == 0) return true;
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the category only, which stays consistent with equals because hands that
            // compare equal share a category.
            return new Integer(combination).hashCode();
        }

        @Override
        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append(combinationNames[combination]).append(':');
            for (Integer c : cards)
                b.append(card2str(c)).append(' ');
            b.append("[");
            for (int v : kickers)
                b.append(cardNames.get(v)).append(' ');
            // Drops the space after the last value before closing the bracket, giving for example
            // "pair:Kc Kh 9s 5d 2s [K 9 5 2]".
            b.deleteCharAt(b.length() - 1).append(']');
            return b.toString();
        }

        public List<Integer> getCards() {
            return cards;
        }

        public int getCombination() {
            return combination;
        }

        public int[] getKickers() {
            return kickers;
        }

        /**
         * Splits kickers at PRIMES_KICKERS[combination]. Trips of eights with K and 4 have kickers
         * [8, 13, 4] and return [[8], [13, 4]]; for kicker and flush hands all five values land in
         * the first array and the second is empty.
         */
        public int[][] getPrimesAndKickers() {
            int[] primes = new int[PRIMES_KICKERS[combination]];
            System.arraycopy(kickers, 0, primes, 0, primes.length);
            int[] kickers2 = new int[kickers.length - primes.length];
            System.arraycopy(kickers, primes.length, kickers2, 0, kickers2.length);
            return new int[][]{primes, kickers2};
        }

        private List<Integer> cards;
        private int combination;
        private int[] kickers;

        protected Combination(List<Integer> cards, int combination, int[] kickers) {
            this.cards = cards;
            this.combination = combination;
            this.kickers = kickers;
        }
    }

    /**
     * Puts cards whose value appears earlier in ranked first and cards whose value is absent last,
     * treating a missing value as index 100. Ties are broken by higher value first and then by
     * higher card number first.
     */
    private static final class CardComparator implements Comparator {
        public CardComparator(boolean ace_low, List<Integer> ranked) {
            this.ranked = ranked;
            aceLow = ace_low;
        }

        public final int compare(Object o1, Object o2) {
            Integer i1 = (Integer) o1, i2 = (Integer) o2;
            int v1 = cardValue(i1), v2 = cardValue(i2);
            int r1, r2;
            if ((r1 = ranked.indexOf(v1)) < 0) r1 = 100;
            if ((r2 = ranked.indexOf(v2)) < 0) r2 = 100;
            if (r1 != r2) return new Integer(r1).compareTo(r2);
            // With aceLow, an ace not named in ranked sorts as value 1. The wheel, with ranked
            // [5], therefore comes out 5 4 3 2 A, while broadway, with ranked [14], keeps the ace
            // in front.
            if (aceLow) {
                if (v1 == 14 && r1 == 100) v1 = 1;
                if (v2 == 14 && r2 == 100) v2 = 1;
            }
            if (v1 != v2) return -new Integer(v1).compareTo(v2);
            return -new Integer(i1).compareTo(i2);
        }

        private List<Integer> ranked;
        private boolean aceLow;
    }

    /**
     * List index equals card value: 2..10, J=11, Q=12, K=13, A=14; index 1 "a" is the low ace, and
     * cardValue never yields 0 or 1.
     */
    static final List<String> cardNames = Arrays
            .asList("* a 2 3 4 5 6 7 8 9 10 J Q K A".split("\\s"));

    static String[] combinationNames = {"kicker", "pair", "two pairs", "trips",
            "straight", "flush", "full house", "quads", "straight flush"};

    public static int cardValue(Integer cardno) {
        int v;
        // Numbers 0, 13, 26 and 39 give 1 here and become 14.
        if ((v = cardno % 13 + 1) == 1) v = 14;
        return v;
    }

    public static int cardSuit(Integer cardno) {
        return cardno / 13;
    }

    public static Integer cardNumber(int value, int suit) {
        // Inverse of cardValue and cardSuit: the ace maps back to remainder 0, e.g. cardNumber(14,
        // 1) = 13.
        if (value == 14) value = 1;
        return value - 1 + suit * 13;
    }

    /**
     * The last character is the suit and the rest is the value name. "10h" gives suit 3 and value
     * 10, so 9 + 39 = 48. Both "A" and "a" resolve to the ace, because cardNumber maps 14 and 1
     * alike.
     */
    public static Integer str2card(String s) {
        int suit = "scdh".indexOf(s.substring(s.length() - 1));
        String v = s.substring(0, s.length() - 1);
        return cardNumber(cardNames.indexOf(v), suit);
    }

    public static String card2str(Integer c) {
        int value = cardValue(c), suit = cardSuit(c);
        return cardNames.get(value) + "scdh".charAt(suit);
    }

    /**
     * Needs at least five cards: with n below five, mask 31 already has bit n set, so the loop
     * never runs and last() throws NoSuchElementException. The method reads no instance state.
     */
    public final Combination findCombination(List<Integer> cards) {
        // free is bit n. Masks only grow, and the first five-bit value past every subset of n
        // cards has that bit set, which ends the loop.
        int free = 1 << cards.size();
        TreeSet set = new TreeSet();
        List m = new ArrayList(cards.size());
        // iterate over every 5-card subset, encoded as a bit mask
        for (int mask = 31; (mask & free) == 0; ) {
            m.clear();
            int mask2 = mask;
            for (int i = 0; i < cards.size(); i++) {
                if ((mask2 & 1) != 0) m.add(cards.get(i));
                mask2 >>= 1;
            }
            // The TreeSet orders hands by compareTo and keeps the first of any equal hands, so on
            // a tie the card list of the earliest subset is returned. Seven cards give 21 subsets.
            set.add(getCombination(m));
            while (Integer.bitCount(++mask) != 5) ;
        }
        return (Combination) set.last();
    }

    public final Combination getCombination(List<Integer> cards) {
        assert cards.size() == 5;
        int[] ct = new int[15], cs = new int[4];
        for (Integer i : cards) {
            ct[cardValue(i)]++;
            cs[cardSuit(i)]++;
        }
        // Copies the ace count into slot 1 so the straight scan, which runs from 1 upward, can use
        // the ace as the low end.
        ct[1] = ct[14];
        List ranked = new ArrayList();
        boolean flush = cs[0] == 5 || cs[1] == 5 || cs[2] == 5 || cs[3] == 5;
        boolean pair = false, twoPairs = false, trips = false, fullhouse = false, quads = false;
        boolean straight = false;
        // Scanning high to low puts the combination's values first and single cards after them in
        // descending order. A pair, trips or quads goes to the front, and a second pair or a full
        // house's pair goes to index 1. K K 7 7 2 gives [13, 7, 2], and 5 5 5 9 9 gives [5, 9],
        // since the trips are inserted ahead of the earlier pair.
        for (int value = 14, c; value >= 2; value--) {
            if ((c = ct[value]) == 4) {
                quads = true;
                ranked.add(0, Integer.valueOf(value));
            } else if (c == 3) {
                if (pair) {
                    fullhouse = true;
                    pair = false;
                } else trips = true;
                ranked.add(0, Integer.valueOf(value));
            } else if (c == 2) {
                if (trips) {
                    fullhouse = true;
                    ranked.add(1, Integer.valueOf(value));
                } else if (pair) {
                    twoPairs = true;
                    pair = false;
                    ranked.add(1, Integer.valueOf(value));
                } else {
                    pair = true;
                    ranked.add(0, Integer.valueOf(value));
                }
            } else if (c == 1) ranked.add(Integer.valueOf(value));
        }
        // Straights are only looked for when all five values differ.
        if (!pair && !twoPairs && !trips && !fullhouse && !quads) {
            int seqlen = 0, c;
            for (int value = 1; value <= 14; value++) {
                if ((c = ct[value]) == 0) {
                    // A missing 2 resets the run instead of ending the scan, so a lone ace counted
                    // at slot 1 does not block 10-J-Q-K-A. Any other gap after a run has started
                    // ends the search.
                    if (value == 2)
                        seqlen = 0;
                    else if (seqlen > 0) {
                        break;
                    }
                } else seqlen += 1;
                if (seqlen == 5) {
                    straight = true;
                    ranked.clear();
                    // Only the top value decides a straight: A2345 stores [5], and 10 to A stores
                    // [14].
                    ranked.add(Integer.valueOf(value));
                    break;
                }
            }
        }
        int combination;
        if (straight && flush)
            combination = Combination.STRAIGHT_FLUSH;
        else if (quads)
            combination = Combination.QUADS;
        else if (fullhouse)
            combination = Combination.FULL_HOUSE;
        else if (flush)
            combination = Combination.FLUSH;
        else if (straight)
            combination = Combination.STRAIGHT;
        else if (trips)
            combination = Combination.TRIPS;
        else if (twoPairs)
            combination = Combination.TWO_PAIRS;
        else if (pair)
            combination = Combination.PAIR;
        else
            combination = Combination.KICKER;
        // A flush is ranked by all five values from high to low, not by its top card alone.
        if (combination == Combination.FLUSH) {
            ranked.clear();
            for (int value = 14; value >= 2; value--)
                for (int i = 0, max = ct[value]; i < max; i++) ranked.add(Integer.valueOf(value));
        }
        // Sorts a copy, leaving the caller's list unchanged; this matters for the subset list that
        // findCombination reuses across iterations.
        cards = new ArrayList(cards);
        Collections.sort(cards, new CardComparator(straight, ranked));
        int[] kickers = new int[ranked.size()];
        for (int i = 0; i < ranked.size(); i++) kickers[i] = ((Integer) ranked.get(i)).intValue();
        return new Combination(cards, combination, kickers);
    }

    /**
     * Tokens are split at each whitespace character and parsed by str2card, so "As Kd" gives [0,
     * 38].
     */
    public static List<Integer> parseSet(String set) {
        String[] strs = set.split("\\s");
        List cards = new ArrayList();
        for (String s : strs) cards.add(str2card(s));
        return cards;
    }
}
