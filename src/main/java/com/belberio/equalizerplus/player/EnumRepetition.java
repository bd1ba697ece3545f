/*
 * Lists the repetition modes and gives each a fixed integer index.
 */
package com.belberio.equalizerplus.player;

/**
 * Types of repetition
 */
public enum EnumRepetition {
	none, one, list;

	/**
	 * Indices follow declaration order, so none gives 0 and list gives 2.
	 */
	public static int toInt(EnumRepetition rep) {
		int repIndex = 0;
		switch (rep) {
		case none:
			repIndex = 0;
			break;
		case one:
			repIndex = 1;
			break;
		case list:
			repIndex = 2;
			break;
		}
		return repIndex;
	}
}
