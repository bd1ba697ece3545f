/*
 * Randomly reorders a list in place, using one Random instance shared by every call.
 */
package com.belberio.equalizerplus.utils;

import java.util.ArrayList;
import java.util.Random;

public class PlayerUtils
{
	private static final String TAG = "PlayerUtils";
	
	private static final Random random = new Random();
	
	private static final int NB_ITERATION_RANDOM = 2;
	
	/**
     *  shuffles the list by swapping random pairs, NB_ITERATION_RANDOM times per element
     */
    public static <E> void shuffle(ArrayList<E> list) {
    	// A list of 5 gives 10 passes; each pass draws two indices independently, so it may swap
    	// an element with itself. An empty list gives zero passes, so nextInt(0) is never reached.
    	int nbIteration = list.size()*NB_ITERATION_RANDOM;
    	for(int i=0;i<nbIteration;i++)
    	{
    		int index1 = random.nextInt(list.size());
    		int index2 = random.nextInt(list.size());
    		E value1 = list.get(index1);
    		E value2 = list.get(index2);
    		list.set(index1,value2);
    		list.set(index2,value1);
    	}
    }
}
