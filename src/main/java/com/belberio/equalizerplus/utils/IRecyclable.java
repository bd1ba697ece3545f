package com.belberio.equalizerplus.utils;

/**
 * RecyclerUtils calls release() on these instead of removing their children.
 */
public interface IRecyclable
{

	/**
	 * allow to release the dynamic memory used to display an element
	 */
	public abstract void release();

}
