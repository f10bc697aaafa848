/*
 * Holds one shared Random, a SHA1PRNG SecureRandom created when the class loads.
 */
package base;

import java.security.SecureRandom;
import java.util.Random;

public class Util {
	public static Random random;
	static {
		// If getInstance throws, the stack trace is printed and random stays null.
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
}
