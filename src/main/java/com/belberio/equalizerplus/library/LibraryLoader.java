/*
 * Thread that loads the Library singleton in run(), so listener callbacks fire on this thread.
 */
package com.belberio.equalizerplus.library;

import android.content.Context;

public class LibraryLoader extends Thread {

	private Context c = null;
	
	public LibraryLoader(Context context) {
		c = context;
	}
	
	@Override
	public void run() {
		Library.getInstance().initLibrary(c);
	}
}
