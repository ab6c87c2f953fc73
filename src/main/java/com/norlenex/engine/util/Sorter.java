package com.norlenex.engine.util;

import java.util.Comparator;

/**
 * <p>Implementers of this class provide algorithms to sort generic arrays.</p>
 */
public abstract class Sorter<Type> {

	/**
	 * <p>Sort the given array.</p>
	 * @param array the array to sort
	 * @param arrayLen how much of the array is in use
	 * @param comp Comparator used to compare array members
	 */
	public abstract void sort(Type[] array, int arrayLen, Comparator<Type> comp);

}
