package app.cache.sync;

import android.content.Context;
import android.support.v4.util.LruCache;

import app.music.model.Device;
import app.music.model.PagedResult;
import app.music.model.Playlist;
import app.network.rest.ConnectionWatchdog;
import app.network.rest.api.ErrorHandlingCallback;
import app.network.rest.filecache.DownloadedFileCache;
import app.cache.sync.rest.error.ApiError;
import app.cache.sync.rest.error.NetworkError;
import app.cache.sync.rest.error.http.BadRequestError;
import app.cache.sync.rest.error.http.NotFoundError;
import app.cache.sync.rest.error.http.UnauthorizedError;
import app.model.Album;
import app.model.Artist;
import app.model.CatalogItem;
import app.catalog.DeviceItem;
import app.model.LibraryItem;
import app.model.Track;
import app.model.PlaylistRepositoryListener;
import app.model.AsyncResult.MusicSourceResult;
import app.model.AsyncResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.client.Response;

/**
 * Serves each list request from an entry kept per request kind and key, and fetches at most one
 * page per call. An entry's state is 1 while a page is still needed, 0 when partly loaded and 2
 * when complete. It is 42 after a general error or an offset mismatch, 404, 400 or 401 after those
 * HTTP errors, and 505 after a network error. Before a request, an entry is left alone only when
 * its state is 2 and its item count equals its total. Every other state, errors included, goes
 * back to 1, so the next call retries. The held item count is the offset sent, so a retry resumes
 * where the items end rather than starting over. Example: 0 items held gives offset 0. A reply
 * with 25 of 60 leaves state 0, so the next call sends offset 25. Once 60 are held with total 60,
 * calls send nothing and return the held items.
 */
public class PageCacheLoader extends AsyncResult {
	// Connection used for all requests
	private ConnectionWatchdog watchdog;

	// Track caches keyed by numeric id
	private LruCache<String, MusicSourceResult<Track>> playlistTracksById;

	// Track caches keyed by numeric id
	private LruCache<String, MusicSourceResult<Track>> albumTracksById;

	// Track caches keyed by numeric id
	private LruCache<String, MusicSourceResult<Track>> artistTracksById;

	// Album caches keyed by numeric id
	private LruCache<String, MusicSourceResult<Album>> idEntriesA;

	// Album caches keyed by numeric id
	private LruCache<String, MusicSourceResult<Album>> artistAlbumsById;

	// Track cache keyed by query
	private LruCache<String, MusicSourceResult<Track>> trackFinds;

	// Artist cache keyed by query
	private LruCache<String, MusicSourceResult<Artist>> artistFinds;

	// Album cache keyed by query
	private LruCache<String, MusicSourceResult<Album>> albumFinds;

	// Catalog cache keyed by query
	private LruCache<String, MusicSourceResult<CatalogItem>> playlistFinds;

	// Track search cache
	private LruCache<String, MusicSourceResult<Track>> trackSearches;

	// Artist search cache
	private LruCache<String, MusicSourceResult<Artist>> artistSearches;

	// Album search cache
	private LruCache<String, MusicSourceResult<Album>> albumSearches;

	// Catalog search cache
	private LruCache<String, MusicSourceResult<CatalogItem>> playlistSearches;

	// Results of the unkeyed loads
	private MusicSourceResult<Track> allTracks;
	/**
	 * These unkeyed entries stay null until the first matching load call creates them, and are
	 * kept from then on. The callback holds the same object, so what it writes shows up here.
	 * Unlike keyed entries, they carry no id or query.
	 */
	private MusicSourceResult<Artist> allArtists;
	private MusicSourceResult<Album> allAlbums;
	private MusicSourceResult<CatalogItem> allPlaylists;

	// Context handed in by setContext
	private Context context;

	// File cache
	private DownloadedFileCache fileCache;

	// Public constructor
	public PageCacheLoader(int sourceId, ConnectionWatchdog watchdog) {
		super(sourceId);
		// Keep the connection
		this.watchdog = watchdog;
		// Create small caches for page listeners
		this.playlistTracksById = new LruCache<String, MusicSourceResult<Track>>(10);
		// Tracks by id, playlist tracks and collection tracks each have their own map, so one
		// numeric id used by two of them never shares an entry or its offset.
		this.albumTracksById = new LruCache<String, MusicSourceResult<Track>>(10);
		this.artistTracksById = new LruCache<String, MusicSourceResult<Track>>(10);
		this.idEntriesA = new LruCache<String, MusicSourceResult<Album>>(10);
		this.artistAlbumsById = new LruCache<String, MusicSourceResult<Album>>(10);
		this.trackFinds = new LruCache<String, MusicSourceResult<Track>>(10);
		this.artistFinds = new LruCache<String, MusicSourceResult<Artist>>(10);
		this.albumFinds = new LruCache<String, MusicSourceResult<Album>>(10);
		this.playlistFinds = new LruCache<String, MusicSourceResult<CatalogItem>>(10);
		this.trackSearches = new LruCache<String, MusicSourceResult<Track>>(10);
		this.artistSearches = new LruCache<String, MusicSourceResult<Artist>>(10);
		this.albumSearches = new LruCache<String, MusicSourceResult<Album>>(10);
		this.playlistSearches = new LruCache<String, MusicSourceResult<CatalogItem>>(10);
		// File cache holding four entries
		this.fileCache = new DownloadedFileCache(4);
	}

	// Returns the cached entry for this key, creating and caching an empty
	// one that still needs loading if there is none.
	private static <T extends LibraryItem> MusicSourceResult<T> getOrCreateEntry(LruCache<String, MusicSourceResult<T>> cache, String id) {
		// First, fetch cached entry from root cache map
		MusicSourceResult<T> entry = cache.get(id);
		// Make sure there is something
		if (entry == null) {
			// Create an empty entry
			entry = new MusicSourceResult<T>();
			// State 1: needs loading
			entry.setState(1);
			// Use the key as id and query
			entry.setId(id);
			// The query starts out equal to the key. The search and find methods set it again to
			// the same value.
			entry.setQuery(id);
			// Commit this entry to cache
			cache.put(id, entry);
		}
		// Use this entry
		return entry;
	}

	/**
	 * Used for the unkeyed lists. Null gives a fresh entry in state 1 with no id or query. An
	 * existing entry is returned unchanged, whatever its state.
	 */
	private static <T extends LibraryItem> MusicSourceResult<T> ensureLoading(MusicSourceResult<T> entry) {
		// Create the entry if there is none yet
		if (entry == null) {
			// Create the basic entry
			entry = new MusicSourceResult<T>();
			// State 1: needs loading
			entry.setState(1);
		}
		// Use this entry
		return entry;
	}

	// Copies the entry for handing out, stamping the position on its items
	static <T extends LibraryItem> MusicSourceResult<T> snapshot(MusicSourceResult<T> entry, int sourceId) {
		// Callbacks may change the entry concurrently
		synchronized (entry) {
			// Create new entry
			MusicSourceResult<T> next = new MusicSourceResult<T>();
			// Copy the id
			next.setId(entry.getRequestId());
			// Make a list we will submit
			List<T> items = new ArrayList<T>();
			// Copy the items into it
			items.addAll(entry.getResultList());
			// Loop through all contained items to set the position
			for (T item : items) {
				// Rewrite it
				item.setSourceId(sourceId);
			}
			// Hand out a read-only view
			List<T> unmod = Collections.unmodifiableList(items);
			// The list is new, so later appends to the entry do not show in this copy, and
			// receivers cannot add or remove items. The items are the same objects the entry
			// holds, so the position stamped above is also written onto the cached items.
			next.setItems(unmod);
			// Copy total, state and query
			next.setTotalCount(entry.getTotal());
			// The state is copied as is, so receivers see the same codes, errors included, and a
			// copy taken right after a request was sent shows 1.
			next.setState(entry.getResultCode());
			next.setQuery(entry.getQuery());
			// Report back
			return next;
		}
	}

	// Returns a new list holding the items of both lists
	private static <T> List<T> concatLists(List<T> list0, List<? extends T> list1) {
		// Make a base list
		List<T> concat = new ArrayList<T>();
		// Add the first to the base
		concat.addAll(list0);
		// Then add the another one to it
		concat.addAll(list1);
		// Return the newly created list
		return concat;
	}

	// Marks the entry for loading unless it is complete,
	// and reports the number of items it holds
	private static <T> int refreshState(MusicSourceResult<T> entry) {
		// Lock down the synchronization lock of our entry
		synchronized (entry) {
			// Get item count from current list
			int count = entry.getResultList().size();
			// Total not reached yet
			if (entry.getTotal() != count) {
				// Back to the loading state
				entry.setState(1);
			}
			// Not marked complete
			if (entry.getResultCode() != 2) {
				// Back to the loading state
				entry.setState(1);
			}
			// Use this item count
			return count;
		}
	}

	// Combines result set with the provided entry
	private static <T extends LibraryItem> void applyResponse(MusicSourceResult<T> entry, PagedResult<? extends T> delivery) {
		// Lock down the synchronization lock of our entry
		synchronized (entry) {
			// A page is appended only when the delivery starts exactly after the held items. With
			// 25 of 60 held, a delivery at offset 25 carrying 35 items gives 60 items and state 2,
			// and one carrying 20 gives 45 items and state 0. A delivery at any other offset
			// leaves the items as they are and sets 42. That covers a second reply for offset 25
			// arriving after the first was appended. The server total is taken over even when the
			// items are rejected. The entry counts as complete only when its item count equals
			// that total exactly.
			int knownTotal = entry.getTotal();
			// Read under the entry's lock, which snapshot and the state check also take, so none
			// of them can see the list between this size and the stored combined list.
			int currentCount = entry.getResultList().size();
			// Total reported by the server
			int claimedTotal = delivery.getTotal();
			// Offset the delivery starts at
			int actualOffset = delivery.getOffset();
			// Take over a changed total
			if (knownTotal != claimedTotal) {
				// Update the cached count
				entry.setTotalCount(claimedTotal);
			}
			// Only append when the delivery continues right after the held items
			if (currentCount == actualOffset) {
				// Get the items as list
				List<? extends T> items = delivery.getItems();
				// Append them to the held items
				List<T> combined = concatLists(entry.getResultList(), items);
				// Store the combined list
				entry.setItems(combined);
				// Complete once the total is reached
				if (combined.size() == claimedTotal) {
					// State 2: complete
					entry.setState(2);
				} else {
					// State 0: partially loaded
					entry.setState(0);
				}
			} else {
				// State 42: general error
				entry.setState(RESULT_ERROR);
			}
		}
	}

	/**
	 * Built fresh on every call, without a request or any caching. With the device as its only
	 * item, total 1 and state 2, it already meets the complete rule.
	 */
	public MusicSourceResult<DeviceItem> currentItem() {
		// Current device of the connection
		Device data = watchdog.getService().getDevice();
		// Create a list holding only the device
		List<DeviceItem> next = new ArrayList<DeviceItem>();
		next.add(data);
		// Create the result object
		MusicSourceResult<DeviceItem> list = ensureLoading(null);
		// Now apply the data
		list.setItems(next);
		// Set number of items to the known value
		list.setTotalCount(1);
		// Complete
		list.setState(2);
		// Use the device id as id and query
		list.setId(data.getItemId());
		// The device id serves as both id and query, the same way keyed entries use their key.
		list.setQuery(data.getItemId());
		// Report to the view
		return list;
	}

	/**
	 * The watchdog that all requests go through also serves as the source client.
	 */
	public ConnectionWatchdog getClient() {
		return watchdog;
	}

	// Loads the albums for a numeric id
	@Override
	public MusicSourceResult<Album> loadAlbumsById(String id, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Album> next = getOrCreateEntry(this.artistAlbumsById, id);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// The id must be numeric
			try {
				// A non-numeric id never reaches the server. The entry becomes 42 at once, no
				// callback runs and listeners are not told, so the returned copy is the only
				// report. The next call turns 42 back into 1 and parses again.
				long identity = Long.parseLong(id);
				// Send the request to the remote API
				watchdog.getService().getApi().getAlbumsById(identity, offset, null, new ProfileByIdLoadCallback(this, next));

			} catch (NumberFormatException cause) {
				// Set failed state
				next.setState(RESULT_ERROR);
				// Use this entry
				return snapshot(next, getId());
			}
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Searches albums by query
	@Override
	public MusicSourceResult<Album> searchAlbums(String id) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Album> next = getOrCreateEntry(this.albumSearches, id);
		// Keep the query on the entry
		next.setQuery(id);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().searchAlbums(id, offset, null, new NameLoadCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Loads the albums page by page
	@Override
	public MusicSourceResult<Album> loadAlbums(int position) {
		// Prepare the entry
		this.allAlbums = ensureLoading(this.allAlbums);
		// Examine cache state
		int offset = refreshState(this.allAlbums);
		// Check for new request
		if (this.allAlbums.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().getAlbums(offset, null, new ProfileLoadCallback(this, this.allAlbums));
		} else {
			// Mark complete
			this.allAlbums.setState(2);
		}
		// Use this entry
		return snapshot(this.allAlbums, getId());
	}

	/**
	 * Loads the artists page by page.
	 *
	 * @param position
	 *            unused
	 */
	@Override
	public MusicSourceResult<Artist> loadArtists(int position) {
		// Prepare the monitor entry
		allArtists = ensureLoading(allArtists);
		// Examine cache state
		int offset = refreshState(allArtists);
		// Check for new request
		if (allArtists.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().getArtists(offset, null, new ItemsLoadCallback(this, allArtists));
		} else {
			// Mark complete
			allArtists.setState(2);
		}
		// Use this entry
		return snapshot(allArtists, getId());
	}

	/**
	 * Loads the catalog items page by page.
	 *
	 * @param position
	 *            unused
	 */
	@Override
	public MusicSourceResult<CatalogItem> loadCatalogItems(int position) {
		// Prepare the monitor entry
		allPlaylists = ensureLoading(allPlaylists);
		// Examine cache state
		int offset = refreshState(allPlaylists);
		// Check for new request
		if (allPlaylists.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().getCatalogItems(offset, null, new DetailsLoadCallback(this, allPlaylists));
		} else {
			// Mark complete
			allPlaylists.setState(2);
		}
		// Use this entry
		return snapshot(allPlaylists, getId());
	}

	// Loads the tracks page by page
	@Override
	public MusicSourceResult<Track> loadTracks(int position) {
		// Prepare the entry
		this.allTracks = ensureLoading(this.allTracks);
		// Examine cache state
		int offset = refreshState(this.allTracks);
		// Check for new request
		if (this.allTracks.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().getTracks(offset, null, new EntriesLoadCallback(this, this.allTracks));
		} else {
			// Mark complete
			this.allTracks.setState(2);
		}
		// Use this entry
		return snapshot(this.allTracks, getId());
	}

	// Searches artists by query
	@Override
	public MusicSourceResult<Artist> searchArtists(String query) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Artist> next = getOrCreateEntry(this.artistSearches, query);

		// Keep the query on the entry
		next.setQuery(query);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().searchArtists(query, offset, null, new ItemByNameLoadCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Searches catalog items by query
	@Override
	public MusicSourceResult<CatalogItem> searchCatalogItems(String query) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<CatalogItem> next = getOrCreateEntry(this.playlistSearches, query);
		// Keep the query on the entry
		next.setQuery(query);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().searchCatalogItems(query, offset, null, new DetailByNameLoadCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Searches tracks by query
	@Override
	public MusicSourceResult<Track> searchTracks(String query) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Track> next = getOrCreateEntry(this.trackSearches, query);
		// Keep the query on the entry
		next.setQuery(query);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().searchTracks(query, offset, null, new NamedLoadCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Loads the tracks for a numeric id
	@Override
	public MusicSourceResult<Track> loadTracksById(String id, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Track> next = getOrCreateEntry(this.albumTracksById, id);
		// Keep the query on the entry
		next.setQuery(id);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// The id must be numeric
			try {
				// Same rule as for album ids: a non-numeric id sets 42 without a request, and
				// onTracksByIdLoaded is not called for it.
				long identity = Long.parseLong(id);
				// Send the request to the remote API
				watchdog.getService().getApi().getTracksById(identity, offset, null, new IdEntryLoadCallback(this, next));

			} catch (NumberFormatException cause) {
				// Set failed state
				next.setState(RESULT_ERROR);
				// Use this entry
				return snapshot(next, getId());
			}
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Reads the contents of the playlist with the provided id
	@Override
	public MusicSourceResult<Track> loadPlaylistTracks(String id, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Track> next = getOrCreateEntry(this.playlistTracksById, id);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// The id must be numeric
			try {
				// A non-numeric playlist id sets 42 without a request, and onPlaylistTracksLoaded
				// is not called for it.
				long identity = Long.parseLong(id);
				// Send the request to the remote API
				watchdog.getService().getApi().getPlaylistTracks(identity, offset, null, new IdPageLoadCallback(this, next));

			} catch (NumberFormatException cause) {
				// Set failed state
				next.setState(RESULT_ERROR);
				// Use this entry
				return snapshot(next, getId());
			}
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Loads the tracks of the collection with the provided id
	@Override
	public MusicSourceResult<Track> loadCollectionTracks(String id, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Track> next = getOrCreateEntry(this.artistTracksById, id);
		// Keep the query on the entry
		next.setQuery(id);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// The id must be numeric
			try {
				// A non-numeric collection id sets 42 without a request, and
				// onCollectionTracksLoaded is not called for it.
				long identity = Long.parseLong(id);
				// Send the request to the remote API
				watchdog.getService().getApi().getCollectionTracks(identity, offset, null, new PageLoadCallback(this, next));

			} catch (NumberFormatException cause) {
				// Set failed state
				next.setState(RESULT_ERROR);
				// Use this entry
				return snapshot(next, getId());
			}
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Keeps the context
	@Override
	public void setContext(Context ctx) {
		this.context = ctx;
	}

	// Finds albums by query
	@Override
	public MusicSourceResult<Album> findAlbums(String query, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Album> next = getOrCreateEntry(albumFinds, query);
		// Keep the query on the entry
		next.setQuery(query);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().findAlbums(query, offset, null, new ProfileLoadByNameCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Finds artists by query
	@Override
	public MusicSourceResult<Artist> findArtists(String query, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Artist> next = getOrCreateEntry(artistFinds, query);
		// Keep the query on the entry
		next.setQuery(query);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().findArtists(query, offset, null, new ItemLoadCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Finds catalog items by query
	@Override
	public MusicSourceResult<CatalogItem> findCatalogItems(String query, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<CatalogItem> next = getOrCreateEntry(playlistFinds, query);
		// Keep the query on the entry
		next.setQuery(query);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().findCatalogItems(query, offset, null, new DetailLoadCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Finds tracks by query
	@Override
	public MusicSourceResult<Track> findTracks(String query, int position) {
		// Receive previous listener cache entry for examination
		MusicSourceResult<Track> next = getOrCreateEntry(this.trackFinds, query);
		// Keep the query on the entry
		next.setQuery(query);
		// Examine cache state
		int offset = refreshState(next);
		// Check for new request
		if (next.getResultCode() == 1) {
			// Send the request to the remote API
			watchdog.getService().getApi().findTracks(query, offset, null, new SortedLoadCallback(this, next));
		} else {
			// Mark complete
			next.setState(2);
		}
		// Use this entry
		return snapshot(next, getId());
	}

	// Writes the response or error state into the page, then lets the subclass notify
	abstract class RequestCallback<T extends LibraryItem, U extends T> extends ErrorHandlingCallback<PagedResult<U>> {
		// Result the callback writes to
		protected MusicSourceResult<T> page;

		// Default constructor
		public RequestCallback(MusicSourceResult<T> page) {
			// Bind the page to write to
			this.page = page;
		}

		/**
		 * An error keeps the items already held and only changes the state. Since that state is
		 * not 2, the next call for this entry resends the request from the held count. The first
		 * matching error type decides the code.
		 */
		@Override
		public void onError(ApiError error) {
			if (error instanceof NotFoundError) {
				// Not found
				page.setState(404);
			} else if (error instanceof BadRequestError) {
				// Bad request
				page.setState(400);
			} else if (error instanceof UnauthorizedError) {
				// Unauthorized
				page.setState(401);
			} else if (error instanceof NetworkError) {
				// 505 marks a network failure. Only this case is reported to the watchdog. HTTP
				// errors are not.
				page.setState(505);
				// Tell the connection watchdog
				watchdog.onTimeoutTick();
			} else {
				// Unknown/general error
				page.setState(RESULT_ERROR);
			}
			// Report back
			onFinished();
		}

		/**
		 * The page is merged before onFinished runs, so listeners always get the updated entry. A
		 * delivery rejected by the offset check is still reported to them, with state 42. Any
		 * reply that arrives resets the watchdog, even one whose items were rejected.
		 */
		@Override
		public void success(PagedResult<U> response, Response r) {
			// Update the contained listing and check if complete
			PageCacheLoader.applyResponse(page, response);
			// Tell the watchdog the request went through
			watchdog.reset();
			// Report back
			onFinished();
		}

		/**
		 * Called once per reply on both the success and the error path, after the state has been
		 * written.
		 */
		public abstract void onFinished();
	}

	// Implements the completion action for load request
	class DetailLoadCallback extends RequestCallback<CatalogItem, Playlist> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		DetailLoadCallback(PageCacheLoader copy, MusicSourceResult<CatalogItem> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		/**
		 * Used by findCatalogItems. One copy, taken after the state was written, is shared by all
		 * listeners. Its list cannot be changed, but its items are the cached objects.
		 */
		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<CatalogItem> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onCatalogItemsFound(snap);
			}
		}
	}

	// Implements the completion action for load request
	class DetailsLoadCallback extends RequestCallback<CatalogItem, Playlist> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		DetailsLoadCallback(PageCacheLoader copy, MusicSourceResult<CatalogItem> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		/**
		 * Used by loadCatalogItems, so it writes to the unkeyed catalog entry.
		 */
		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<CatalogItem> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onPlaylistsLoaded(snap);
			}
		}
	}

	// Implements the completion action for load request
	class ItemsLoadCallback extends RequestCallback<Artist, app.music.model.Artist> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		ItemsLoadCallback(PageCacheLoader copy, MusicSourceResult<Artist> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		/**
		 * Used by loadArtists, so it writes to the unkeyed artist entry.
		 */
		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Artist> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onArtistsLoaded(snap);
			}
		}
	}

	// Implements the completion action for load request
	class ProfileLoadByNameCallback extends RequestCallback<Album, app.music.model.Album> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		ProfileLoadByNameCallback(PageCacheLoader copy, MusicSourceResult<Album> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		/**
		 * Used by findAlbums.
		 */
		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Album> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onAlbumsFound(snap);
			}
		}
	}

	/**
	 * Used by findArtists, and reports through onArtistsFound.
	 */
	class ItemLoadCallback extends RequestCallback<Artist, app.music.model.Artist> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		ItemLoadCallback(PageCacheLoader copy, MusicSourceResult<Artist> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Artist> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onArtistsFound(snap);
			}
		}
	}

	/**
	 * Used by findTracks, and reports through onTracksFound.
	 */
	class SortedLoadCallback extends RequestCallback<Track, app.music.model.Track> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		SortedLoadCallback(PageCacheLoader copy, MusicSourceResult<Track> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Track> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onTracksFound(snap);
			}
		}
	}

	/**
	 * Used by loadCollectionTracks.
	 */
	class PageLoadCallback extends RequestCallback<Track, app.music.model.Track> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		PageLoadCallback(PageCacheLoader copy, MusicSourceResult<Track> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Track> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onCollectionTracksLoaded(snap);
			}
		}
	}

	/**
	 * Used by loadPlaylistTracks.
	 */
	class IdPageLoadCallback extends RequestCallback<Track, app.music.model.Track> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		IdPageLoadCallback(PageCacheLoader copy, MusicSourceResult<Track> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Track> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onPlaylistTracksLoaded(snap);
			}
		}
	}

	/**
	 * Used by loadTracksById.
	 */
	class IdEntryLoadCallback extends RequestCallback<Track, app.music.model.Track> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		IdEntryLoadCallback(PageCacheLoader copy, MusicSourceResult<Track> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Track> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onTracksByIdLoaded(snap);
			}
		}
	}

	/**
	 * Used by searchTracks, and reports through onTrackSearchLoaded.
	 */
	class NamedLoadCallback extends RequestCallback<Track, app.music.model.Track> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		NamedLoadCallback(PageCacheLoader copy, MusicSourceResult<Track> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Track> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onTrackSearchLoaded(snap);
			}
		}
	}

	/**
	 * Used by searchCatalogItems.
	 */
	class DetailByNameLoadCallback extends RequestCallback<CatalogItem, Playlist> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		DetailByNameLoadCallback(PageCacheLoader copy, MusicSourceResult<CatalogItem> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<CatalogItem> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onCatalogSearchLoaded(snap);
			}
		}
	}

	/**
	 * Used by searchArtists.
	 */
	class ItemByNameLoadCallback extends RequestCallback<Artist, app.music.model.Artist> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		ItemByNameLoadCallback(PageCacheLoader copy, MusicSourceResult<Artist> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Artist> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onArtistSearchLoaded(snap);
			}
		}
	}

	/**
	 * Used by loadAlbumsById.
	 */
	class ProfileByIdLoadCallback extends RequestCallback<Album, app.music.model.Album> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		ProfileByIdLoadCallback(PageCacheLoader copy, MusicSourceResult<Album> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Album> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onAlbumsByIdLoaded(snap);
			}
		}
	}

	/**
	 * Used by searchAlbums.
	 */
	class NameLoadCallback extends RequestCallback<Album, app.music.model.Album> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		NameLoadCallback(PageCacheLoader copy, MusicSourceResult<Album> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Album> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onAlbumSearchLoaded(snap);
			}
		}
	}

	/**
	 * Used by loadAlbums, so it writes to the unkeyed album entry.
	 */
	class ProfileLoadCallback extends RequestCallback<Album, app.music.model.Album> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		ProfileLoadCallback(PageCacheLoader copy, MusicSourceResult<Album> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Album> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onAlbumsLoaded(snap);
			}
		}
	}

	/**
	 * Used by loadTracks, so it writes to the unkeyed track entry.
	 */
	class EntriesLoadCallback extends RequestCallback<Track, app.music.model.Track> {
		// Reference to outer class
		final PageCacheLoader copy;

		// Default constructor
		EntriesLoadCallback(PageCacheLoader copy, MusicSourceResult<Track> page) {
			// Parent constructor
			super(page);
			// Bind the outer reference
			this.copy = copy;
		}

		@Override
		public void onFinished() {
			// Id of the source, stamped on the items
			int sourceId = copy.getId();
			// Create a unique snapshot
			MusicSourceResult<Track> snap = snapshot(page, sourceId);
			// Walk through the listeners
			for (PlaylistRepositoryListener j : copy.listeners) {
				// Notify that the entries changed
				j.onTracksLoaded(snap);
			}
		}
	}
}
