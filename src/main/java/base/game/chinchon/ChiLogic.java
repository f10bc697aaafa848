package base.game.chinchon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Card encoding and hand evaluation for chinchón: card ids, sorting, set checks and scoring of
 * every way to split a hand.
 */
public class ChiLogic
{
	/**
	 * Advances {combination[0], combination[1]} to the next pair where the second mask is a subset
	 * of the first, with mask = 1 << n for n cards. The second mask never gets bit n-1, so the
	 * last grouped card always goes to group 2. Returns false, with state saved, once the first
	 * mask reaches mask. Starting from {0,0}, the first pair returned is {1,0}.
	 */
	static private boolean nextMask(int[] combination, int mask)
	{
		int bit = mask >> 1;
		int conf = combination[0], set = combination[1];

		while (true)
		{
			if ((++set & bit) != 0) // Has to many?
			{
				conf++;
				if ((conf & mask) != 0)
				{
					combination[0] = conf; // Guardar estado.
					combination[1] = set;
					return false;
				}
				set = 0;
			}

			// A card can be in group 1 only if it is in one of the groups at all.
			if ((~conf & set) == 0)
				break;
		}

		combination[0] = conf; // Guardar estado.
		combination[1] = set;
		return true;
	}

	static public void sortCards(ChiContract contract, List<Integer> cards)
	{
		// Orders by rank index, then suit, then raw id. The id tie-break keeps the order total
		// when two decks give the same rank and suit. The scratch arrays are reused by every
		// compare of this sort.
		Collections.sort(cards, new Comparator()
		{
			private int[] cardA = new int[4];
			private int[] cardB = new int[4];

			public int compare(Object oA, Object oB)
			{
				Integer a = (Integer)oA;
				Integer b = (Integer)oB;

				card(contract, a, cardA);
				card(contract, b, cardB);

				if (cardA[1] < cardB[1])
					return -1;

				if (cardA[1] > cardB[1])
					return 1;

				if (cardA[0] < cardB[0])
					return -1;

				if (cardA[0] > cardB[0])
					return 1;

				return a.compareTo(b);
			}
		});
	}

	static public int[] card(ChiContract contract, Integer card, int[] result)
	{
		if (result == null)
			result = new int[4];
		// Tens give the suit (mod 4, so a second deck's ids 40..79 repeat suits 0..3) and units
		// the rank index 0..9. Example: 27 is suit 2, index 7, number 10, worth 10 points.
		result[0] = (card / 10) % 4;
		result[1] = card % 10;

		// Indices 0..6 are numbers 1..7 and 7..9 jump to 10..12, so index order has no gap between
		// 7 and 10.
		if (result[1] <= 6)
		{
			result[2] = result[1] + 1; // Número
			result[3] = result[1] + 1; // Puntos
		}
		else
		{
			result[2] = result[1] + 3; // Número
			result[3] = 10;            // Puntos
		}

		if (isComodin(contract, result))
			result[3] = 25; // Los comodines valen 25 puntos.

		return result;
	}

	/**
	 * Only suit 0, index 0 qualifies, which is id 0 and, with two decks, id 40.
	 */
	static public boolean isComodin(ChiContract contract, int[] card)
	{
		// Con la opción 2 no hay comodines.
		if ((!contract.hasOption(2)) && (card[0] == 0) && (card[1] == 0))
			return true;
		return false;
	}

	static public List<Integer> getDeck(ChiContract contract, int playerNum)
	{
		List<Integer> deck = new ArrayList<>();
		// More than four players use two 40-card decks.
		int max = ((playerNum <= 4) ? 40 : 80);

		for (int i = 0; i < max; i++)
			deck.add(i);

		return deck;
	}

	/**
	 * Obtiene el mejor conjunto de combinaciones en función de los puntajes total.
	 *
	 * @param combinations
	 * @return
	 */
	static public List<Integer>[] chooseBestCombination(Map<List<Integer>[], Integer> combinations)
	{
		Map.Entry<List<Integer>[], Integer> highestSet = null;
		// Lowest score wins. Starting at 1000 means an entry scored 1000 or more is never picked,
		// and an empty map gives null. Keys are arrays, so ties go to whichever comes first in
		// iteration order.
		int highestPoints = 1000;

		for (Map.Entry<List<Integer>[], Integer> entry : combinations.entrySet())
		{
			Integer points = entry.getValue();

			if (highestPoints > points)
			{
				highestPoints = points;
				highestSet = entry;
			}
		}

		return (highestSet != null) ? highestSet.getKey() : null;
	}

	/**
	 * Retorna las combinaciones posibles de juegos en función de las cartas de la mano.
	 *
	 * @param contract
	 * @param cards    Cartas sobre las cuales trabajar.
	 * @return Mapa con las combinaciones encontradas, key la lista, value el puntaje de la combinación.
	 */
	static public Map<List<Integer>[], Integer> generateCombinations(ChiContract contract, List<Integer> cards)
	{
		Map<List<Integer>[], Integer> result = new HashMap<>();
		int[] combination = new int[2];
		int[] cardInfo = new int[4];    // Info de la carta.
		// One bit per card. The dedup hash packs each mask into 8 bits, so it tells splits apart
		// only for up to 8 cards.
		int bits = 1 << cards.size();   // Total de bits para bitmask
		List<Integer> set1 = new ArrayList<>(combination.length);
		List<Integer> set2 = new ArrayList<>(combination.length);
		List<Integer> otherSet = new ArrayList<>(combination.length);
		Set<Integer> used = new HashSet<>();

		// Walks every split into group 1, group 2 and free cards. Splits with fewer than three
		// grouped cards cannot hold a set and are skipped.
		while (nextMask(combination, bits))
		{
			// Quitar esta combinación si no hay al menos un trio de cartas.
			if (Integer.bitCount(combination[0]) < 3)
				continue;

			// Determinar combinaciones para set1, set2 y otro.
			set1.clear();
			set2.clear();
			otherSet.clear();

			for (int z = 0, setsMask = combination[0], set1Mask = combination[1]; z < cards.size(); z++)
			{
				// Establecer donde ubicar la carta por su valor de grupo 1 ó 2, esto con setsMask
				if ((setsMask & 1) != 0)
				{
					if ((set1Mask & 1) != 0)
						set1.add(cards.get(z));
					else
						set2.add(cards.get(z));
				}
				else // Otro set de valores.
				{
					int card = cards.get(z);
					cardInfo = card(contract, card, cardInfo);
					otherSet.add(card);
				}

				setsMask = setsMask >> 1; // Correr los vits para que el valor de la izquierda esté a la derecha.
				set1Mask = set1Mask >> 1; // Correr los vits para que el valor de la izquierda esté a la derecha.
			}

			// Verificar set1 y set2
			boolean isValid1 = (checkForSet(contract, set1) != 0);
			boolean isValid2 = (checkForSet(contract, set2) != 0);

			// Agregar al result si alguno de los sets es valido.
			if ((isValid1) || (isValid2))
			{
				// Máscaras de las cartas de cada set.
				int set1Mask = combination[1];
				// An invalid group moves to the free cards with its mask zeroed. Splits that
				// differ only inside an invalid group then hash equal and are scored once.
				int set2Mask = (combination[0] & (~combination[1]));

				// Verificar donde quedan los valores según si un set es valido o no.
				if (!isValid1)
				{
					otherSet.addAll(set1);
					set1.clear();
					set1Mask = 0;
				}
				else if (!isValid2)
				{
					otherSet.addAll(set2);
					set2.clear();
					set2Mask = 0;
				}

				// En esta instancia puede haber combinaciones repetidas o invertidas, identificarlas por un hash y solo validar una de esas combinaciones.
				int hash1 = (set1Mask | (set2Mask << 8));
				// hash2 is the mirrored pairing. Marking both keeps (A,B) and (B,A) from both
				// being scored.
				int hash2 = ((set1Mask << 8) | set2Mask);

				if (!used.contains(hash1))
				{
					used.add(hash1);
					used.add(hash2);

					// Puntaje de las combinaciones.
					int points = getCombinationPoints(contract, set1, set2, otherSet);

					// set1 siempre será el set más largo.
					if (set1.size() < set2.size())
					{
						List<Integer> tmp = set2;
						set2 = set1;
						set1 = tmp;
					}

					// Ordenar cartas.
					sortCards(contract, set1);
					sortCards(contract, set2);
					// Copies are stored because these lists are cleared and refilled for the next
					// split.
					sortCards(contract, otherSet);

					// Agregar al result...
					result.put(new List[]{new ArrayList(set1), new ArrayList(set2), new ArrayList(otherSet)}, points);
				}
			}
		}

		return result;
	}

	/**
	 * Drops splits scoring above the contract's free-card limit or leaving more than one card
	 * unmatched.
	 */
	static public void filterValidCombinations(ChiContract contract, Map<List<Integer>[], Integer> combinations)
	{
		for (Iterator<Map.Entry<List<Integer>[], Integer>> i = combinations.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry<List<Integer>[], Integer> entry = i.next();
			Integer points = entry.getValue();

			if (points > contract.getMaxFreeCardsPoints())
			{
				i.remove();
				continue;
			}

			List<Integer>[] set = entry.getKey();

			// Si hay mas de una carta libre.. quitar.
			if (set[2].size() > 1)
				i.remove();
		}
	}

	/**
	 * Obtiene el puntaje de una combinación.
	 *
	 * @param contract
	 * @param set1
	 * @param set2
	 * @param otherCards
	 * @return puntaje.
	 */
	static public int getCombinationPoints(ChiContract contract, List<Integer> set1, List<Integer> set2, List<Integer> otherCards)
	{
		// El set1 siempre será el set más largo.
		if (set1.size() < set2.size())
		{
			List<Integer> tmp = set2;
			set2 = set1;
			set1 = tmp;
		}

		// Seven cards in one group score -1000, or -50 if one is a comodín. Seven across two
		// groups score -10. Otherwise the free cards' points are counted.
		if (set1.size() == 7)
		{
			int comodins = 0;
			int[] info = new int[4];

			for (Integer card : set1)
			{
				info = card(contract, card, info);
				if (isComodin(contract, info))
				{
					comodins = 1;
					break;
				}
			}

			if (comodins != 0)
				return -50;
			else
				return -1000;
		}
		else if ((set1.size() + set2.size() == 7))
			return -10;
		else
			return getCardsPoints(contract, otherCards);
	}

	/**
	 * Obtiene el valor puntual de las cartas.
	 *
	 * @param contract
	 * @param cards
	 * @return
	 */
	static public int getCardsPoints(ChiContract contract, List<Integer> cards)
	{
		int score = 0;
		int[] info = new int[4];

		for (Integer card : cards)
		{
			info = card(contract, card, info);
			if (isComodin(contract, info))
			{
				score += 25;
			}
			else
			{
				score += info[3];
			}
		}

		return score;
	}

	/**
	 * Verifica si las cartas forman un set válido.
	 *
	 * @param contract
	 * @param set
	 * @return 0 = no set válido, 1 = trio o quad, 2 = escala. Un set válido requiere al menos tres cartas.
	 */
	static public int checkForSet(ChiContract contract, List<Integer> set)
	{
		// Verificar si tiene al menos tres cartas.
		if (set.size() < 3)
			return 0;

		// Si aun hay cartas libres, no es válido
		for (Integer card : set)
			if (card < 0)
				return 0;

		// At most one comodín is allowed in either kind of set. The count is checked before the
		// trio result is returned.
		int[] info = new int[4];
		int comodins = 0;
		int def = -1;
		boolean trio = true;

		// Comprobaciones de trio o quad...
		for (int z = 0; z < set.size(); z++)
		{
			info = card(contract, set.get(z), info);
			// def takes the rank of the first non-comodín card, and every later non-comodín must
			// match it.
			if (def == -1)
			{
				if (!isComodin(contract, info))
					def = info[1];
				else
					comodins++;
			}
			else if (!isComodin(contract, info))
			{
				if (def != info[1])
				{
					trio = false;
					break;
				}
			}
			else
				comodins++;
		}

		if (comodins > 1)
			return 0;

		if (trio)
			return 1;

		// No es trío, verificar escala...
		def = -1;
		trio = true;
		comodins = 0;

		// Escala pass: every non-comodín must share one suit.
		for (int z = 0; z < set.size(); z++)
		{
			int card = set.get(z);
			info = card(contract, set.get(z), info);
			if (def == -1)
			{
				if (!isComodin(contract, info))
				{
					def = info[0];
				}
				else
					comodins++;
			}
			else if (!isComodin(contract, info))
			{
				if (def != info[0])
				{
					trio = false;
					break;
				}
			}
			else
				comodins++;
		}

		if ((!trio) || (comodins > 1))
			return 0;

		// Verificar valores de la escala...
		List<Integer> combination = new ArrayList<>(set.size());

		// cargar numeros.
		for (Integer card : set)
		{
			info = card(contract, card, info);
			if (!isComodin(contract, info))
				combination.add(info[1]);
		}

		// Ordena numericamente.
		Collections.sort(combination);

		// Verificar que no haya huecos; cada comodín puede cubrir un hueco de una carta.
		info[1] = -1;
		// info[1] now holds the previous value. Example: indices 3, 5, 6 plus one comodín pass,
		// with the comodín filling 4. A repeated index or a gap of two returns 0. A comodín left
		// unused still gives a valid escala.
		for (Integer value : combination)
		{
			// Si es el primer valor
			if (info[1] == -1)
			{
				info[1] = value;
				continue;
			}

			// Dos números seguidos?
			if (info[1] == value - 1)
			{
				info[1] = value;
				continue;
			}

			// Detectar falta de uno.
			if (info[1] == value - 2)
			{
				if (comodins > 0)
				{
					comodins--;
					info[1] = value;
					continue;
				}
				return 0;
			}

			// Falta más de una carta.
			return 0;
		}

		return 2;
	}
}
