package com.garsazo.catstudio.support;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Random Number Generator
 * 
 */
public class RandomNumber {
	
	/**
	 * Return a non-negative number that is less than bound.
	 * @param bound Return a number less than bound, including zero.
	 * @return A random integer in the range [0, bound)
	 */
	public static int pickNumber(int bound) {
		Random generator;
		// Negative bounds are flipped, so -10 behaves like 10 and yields [0, 10).
		if(bound <=0) bound=Math.abs(bound);
		generator = new Random();
		return(generator.nextInt(bound));
	}
	
	/**
	 * Return a number within min and max.
	 * @param min
	 * @param max
	 * @return A random, unspecified integer in the range
	 * [min, max]
	 */
	public static int pickNumberInRange(int min, int max) {
		// Swapped so min <= max; callers may pass the bounds in either order.
		if(min >= max) {
			int temp = min;
			min = max;
			max = temp;
		}
		Random generator = new Random();
		// Computed in long because the width can exceed int: min = Integer.MIN_VALUE, max =
		// Integer.MAX_VALUE gives 2^32.
		long range = (long) max - (long) min + 1;
		// compute a fraction of the range, 0 <= frac < range 
		long fraction = (long) (range * generator.nextDouble());
		// fraction < range, so the sum lies in [min, max] and the cast back to int cannot
		// overflow.
		return (int)(fraction +  min); 
	}
	
	/**
	 * Return a list of non-negative numbers that are less than bound.
	 * @param bound Return each number less than bound, including zero.
	 * @param no No. of integers to be included in a list
	 * @return A list of random integers in the range [0, bound)
	 */
	public static List pickNumbers(int bound, int no) {
		Random generator;
		if(bound <=0) bound=Math.abs(bound);
		// A negative count is flipped as well; 0 gives an empty list.
		if(no <=0) no=Math.abs(no);
		generator = new Random();
		ArrayList no_list = new ArrayList();
		// Each value is drawn independently, so duplicates can occur.
		for(int i=0; i<no; i++) no_list.add(new Integer(generator.nextInt(bound)));
		return (no_list);
	}
}
