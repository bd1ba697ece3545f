/*
 * Walks a view tree depth-first to release its views, then requests garbage collection. recycle
 * handles the root and subRecycle repeats the same per-child steps for every nested ViewGroup,
 * without the gc call. For each child the subtree is handled first; then the parent has release()
 * called if it implements IRecyclable, or otherwise drops the child unless it is an AdapterView;
 * finally the child's animation and drawing cache are cleared.
 */
package com.belberio.equalizerplus.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class RecyclerUtils
{
	private static final String TAG = "Recycleur";

	public static void recycle(View viewParam)
	{
		if (viewParam!=null && (viewParam instanceof ViewGroup))
		{
			// Counting down keeps removeView from shifting the children still to be visited; the
			// null checks skip any index for which getChildAt returns nothing.
			for (int i = ((ViewGroup)viewParam).getChildCount() ; i >= 0; i--)
			{
				View v = ((ViewGroup)viewParam).getChildAt(i);

				if (v != null)
				{
					subRecycle(v);
				}

				if (v != null)
				{
					try
					{
						// AdapterView children stay in place because AdapterView's removeView
						// throws UnsupportedOperationException, which is also caught below.
						if (viewParam instanceof IRecyclable)
						{
							IRecyclable recyclable = (IRecyclable)viewParam;
							recyclable.release();
						}
						else if (!(viewParam instanceof AdapterView))
						{
							((ViewGroup)viewParam).removeView(v);
						}
					}
					catch (UnsupportedOperationException e)
					{
						e.printStackTrace();
					}
				}

				if (v != null)
				{
					v.clearAnimation();
					v.destroyDrawingCache();
				}
			}
			LogUtils.logDebug(TAG, "call gc");
			// Requested once per recycle call, after the whole tree has been walked.
			System.gc();
		}
	}

	private static void subRecycle(View viewParam)
	{
		if (viewParam!=null && (viewParam instanceof ViewGroup))
		{
			for (int i = ((ViewGroup)viewParam).getChildCount() ; i >= 0; i--)
			{
				View v = ((ViewGroup)viewParam).getChildAt(i);

				if (v != null)
				{
					subRecycle(v);
				}

				if (v != null)
				{
					try
					{
						if (viewParam instanceof IRecyclable)
						{
							IRecyclable recyclable = (IRecyclable)viewParam;
							recyclable.release();
						}
						else if (!(viewParam instanceof AdapterView))
						{
							((ViewGroup)viewParam).removeView(v);
						}
					}
					catch (UnsupportedOperationException e)
					{
						e.printStackTrace();
					}
				}

				if (v != null)
				{
					v.clearAnimation();
					v.destroyDrawingCache();
				}
			}
		}
	}
}
