package com.renletix.common.util;

import java.util.Vector;

/**
 * The Class Sorter.
 */
public class Sorter {

	/**
	 * Sort.
	 *
	 * @param v the v
	 * @return the vector
	 */
	public static Vector sort(Vector v) {
		// Sorts in place and returns the same vector. All elements must be mutually Comparable. An
		// empty or one-element vector does no work.
		quickSort(v, 0, v.size() - 1);
		return v;
	}

	/**
	 * Quick sort.
	 *
	 * @param v the v
	 * @param p the p
	 * @param r the r
	 */
	private static void quickSort(Vector v, int p, int r) {
		if (r > p) {

			int i = p - 1;
			int j = r;
			// The last element is the pivot. The left scan always stops at it because it compares
			// equal to itself. The j > 0 guard stops the right scan at index 0.
			Comparable ref = (Comparable) v.elementAt(r);
			do {
				while (ref.compareTo(v.elementAt(++i)) > 0) {
					;
				}
				while (j > 0 && ref.compareTo(v.elementAt(--j)) < 0) {
					;
				}
				if (i >= j) {
					break;
				}

				swap(v, i, j);

			} while (true);

			// This puts the pivot in its final slot i. The two halves then exclude it.
			swap(v, i, r);

			quickSort(v, p, i - 1);
			quickSort(v, i + 1, r);
		}

	}

	/**
	 * Swap.
	 *
	 * @param v the v
	 * @param a the a
	 * @param b the b
	 */
	private static void swap(Vector v, int a, int b) {
		Object tmp = v.elementAt(a);
		v.setElementAt(v.elementAt(b), a);
		v.setElementAt(tmp, b);
	}

}
