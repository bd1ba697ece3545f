/*
 * Keeps a small static ring buffer of cover bitmaps keyed by URI string, plus one cached default
 * cover drawn from a layer drawable. initBufferImage must run first to size the parallel arrays.
 * getImageForUrl then looks the URI up with isBuffered, and on a miss loads and scales it through
 * bufferize. It falls back to getDefaultImage when covers are off, loading fails or the cached
 * bitmap was recycled. All state is shared by every caller, and resetBuffer clears it without
 * resizing.
 */
package com.belberio.equalizerplus.utils.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;

import com.belberio.equalizerplus.utils.LogUtils;

import java.io.InputStream;

public class BufferImage {
	
	private static final String TAG = "BufferImage";
	
	/**
	 * Parallel arrays: slot i of _tabUrl names the source of the bitmap in slot i of _tabImage,
	 * and a null URL marks a free or failed slot.
	 */
	public static String [] _tabUrl;
	public static Bitmap [] _tabImage;
	/**
	 * Index of the slot written last; bufferize advances it before writing, so starting from 0 the
	 * first load lands in slot 1.
	 */
	public static int _currentPosition = 0;
	public static int _length;
	
	public static final int DEFAULT_COVER_ALBUM = 0;
	public static final int DEFAULT_COVER_MUSIC = 0;
	
	/**
	 * The default cover is rebuilt only when a different drawable id is requested with a positive
	 * size; defaultCoverId 0 means nothing has been drawn since start or resetBuffer.
	 */
	private static Bitmap defaultCover = null;
	private static int defaultCoverId = 0;
	
	public static Resources _ressources = null;
	
	public static void initBufferImage(Resources ressources, int lengthBuffer){
		BufferImage._length = lengthBuffer;
		BufferImage._tabUrl = new String[_length];
		BufferImage._tabImage = new Bitmap[_length];
		initTab();
		
		if(BufferImage._ressources == null)
			BufferImage._ressources = ressources;
	}

	public static Bitmap getImageForUrl(Context context, String url, boolean displayCover, int widthAlbumCover, int heightAlbumCover, int defaultCoverId){
		Bitmap albumCover = null;
		int newPosition;
		
		if(displayCover){
			newPosition = isBuffered(url);
			if(newPosition != -1){
				// A hit whose bitmap was recycled elsewhere gets the default cover, and the slot
				// is not reloaded.
				if(_tabImage[newPosition].isRecycled()) albumCover = getDefaultImage(context, defaultCoverId, widthAlbumCover, heightAlbumCover);
				else albumCover = _tabImage[newPosition];
			}
			else{
				
				albumCover = bufferize(context, url, widthAlbumCover, heightAlbumCover);
				
				if(albumCover == null){
					albumCover = getDefaultImage(context, defaultCoverId, widthAlbumCover, heightAlbumCover);
				}
				
			}
		}
		else albumCover = getDefaultImage(context, defaultCoverId, widthAlbumCover, heightAlbumCover);
		
		return albumCover;
	}
	
	public static Bitmap getDefaultImage(Context context, int defaultCoverId, int width, int height){
		// Sizes are checked because createBitmap rejects non-positive dimensions; when the id
		// matches or a size is not positive, the previous default, possibly null, is returned.
		if(BufferImage.defaultCoverId != defaultCoverId && width>0 && height>0){
			
			// Création du bitmap
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			BufferImage.defaultCoverId = defaultCoverId;
			// The resource must be a LayerDrawable, otherwise this cast throws.
			LayerDrawable ld = (LayerDrawable) context.getResources().getDrawable(defaultCoverId);
		 	ld.setBounds(0, 0, width, height);
		 	ld.draw(new Canvas(b));
			
		    defaultCover = b;
		}
		
		return defaultCover;
	}
	
	private static Bitmap bufferize(Context context, String url, int width, int height){
		
		Bitmap imageTempo = null;
		// Round-robin advance: with _length 3 the slot goes 0, 1, 2, then back to 0, overwriting
		// the oldest entry.
		BufferImage._currentPosition++;
		BufferImage._currentPosition %= _length;
		// The URL is stored before decoding; setImage clears it again if no bitmap results, so a
		// failed load never counts as buffered.
		BufferImage._tabUrl[BufferImage._currentPosition] = url;
		Bitmap bitmap;
		
		if(url != null){
			try{
				
				Uri uri = Uri.parse(url);
				ContentResolver res = context.getContentResolver();
				InputStream in = res.openInputStream(uri);
				try{
					imageTempo = BitmapFactory.decodeStream(in);
				}finally{
					if(in != null) in.close();
				}
						
			}catch(Exception e){
				// Open and decode errors are only logged; imageTempo stays null and the slot is
				// cleared below.
				LogUtils.logError(TAG, e.getLocalizedMessage());	
			}
			
			if(imageTempo!=null){
				
				try{
					
					// Scaled to a square on the larger side, e.g. a 200x150 request gives 200x200,
					// whatever the source's aspect ratio.
					int size = Math.max(width, height);
					Bitmap image = Bitmap.createScaledBitmap(imageTempo, size, size, true);
					bitmap = setImage(_currentPosition, image);
					
				}catch(Exception e){
					bitmap = setImage(_currentPosition, null);
				}
				
			}
			else bitmap = setImage(_currentPosition, null);
			
		}
		else bitmap = setImage(_currentPosition, null);
		
		return bitmap;
	}
	
	private static int isBuffered(String url){
		
		int ret = -1;
		
		for(int i=0;i<_length;i++){
			// Returns the first matching slot; a null url never matches, because null slots are
			// skipped and equals(null) is false.
			if(_tabUrl[i] != null && _tabUrl[i].equals(url)){
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
	private static void initTab(){
		for(int i=0; i<_length;i++){
			_tabUrl[i] = null;
		}
	}
	
	public static void resetBuffer(){
		for(int i=0;i<_length;i++){
			_tabUrl[i] = null;
			_tabImage[i] = null;
		}
		defaultCoverId = 0;
		defaultCover = null;
	}
	
	/**
	 * Replaces the bitmap in the current slot and returns it; a null bitmap also drops that slot's
	 * URL.
	 */
	private static Bitmap setImage(int currentPosition, Bitmap bitmap){
		
		// On supprime l'image
		if(_tabImage[currentPosition] != null){
			_tabImage[currentPosition] = null;
		}
		
		// On met à jour le buffer
		_tabImage[BufferImage._currentPosition] = bitmap;	
		if(bitmap == null) _tabUrl[BufferImage._currentPosition] = null;
		
		return bitmap;
	}
	

}
