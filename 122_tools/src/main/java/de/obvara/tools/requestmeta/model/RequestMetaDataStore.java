package de.obvara.tools.requestmeta.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the meta data of the latest requests (a bounded store, the oldest entry is dropped
 * first).
 */
public class RequestMetaDataStore {

	/**
	 * The number of entries kept by default.
	 */
	public static final int DEFAULT_CAPACITY = 100;

	/**
	 * One shared store, created with the class, keeping the latest 100 requests.
	 */
	private static final RequestMetaDataStore ACTIVE = new RequestMetaDataStore(DEFAULT_CAPACITY);

	/**
	 * The store requests are recorded to and read from.
	 * 
	 * @return the active store
	 */
	public static RequestMetaDataStore getActive() {
		return ACTIVE;
	}

	private final int capacity;

	private final Deque<RequestMetaData> entries = new ArrayDeque<>();

	public RequestMetaDataStore(int capacity) {
		super();
		this.capacity = capacity;
	}

	/**
	 * The recorded entries, oldest first.
	 * 
	 * @return a copy of the store contents
	 */
	public synchronized List<RequestMetaData> fetch() {
		// The copy is taken under the lock, so callers can iterate it while requests are still
		// being recorded.
		return new ArrayList<>(entries);
	}

	/**
	 * Add the meta data of a request.
	 * 
	 * @param data
	 */
	public synchronized void record(RequestMetaData data) {
		// ArrayDeque refuses null, so recording null throws NullPointerException.
		entries.addLast(data);
		// With capacity 100, the 101st record drops the oldest entry; a capacity of 0 keeps
		// nothing.
		while (entries.size() > capacity) {
			entries.removeFirst();
		}
	}

}
