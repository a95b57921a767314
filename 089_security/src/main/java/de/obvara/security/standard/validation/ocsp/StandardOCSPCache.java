/*
 * Stores OCSP responses per certificate, issuer and URL, keeps only the newest response for each
 * key, and drops entries older than maxCachingTime in a fixed-delay background pass. Callers store
 * with cacheResponse and read with either lookupResponse; both build an OCSPCacheKey through
 * createKey and reach the map through the synchronized basic methods. start must run before any
 * cleanUp pass, because basicStart both sets the date environment that cleanUp reads and schedules
 * the pass; stop shuts the executor down.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.CertificateID;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.date.IDateEnvironment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * In-memory OCSP response cache keyed by OCSPCacheKey. The map is held through a SoftReference, so
 * the garbage collector may drop the whole cache under memory pressure, and getEntries then starts
 * again from empty. Access to the HashMap is synchronized on this cache, because cleanUp runs on
 * the executor thread.
 */
public class StandardOCSPCache implements IOCSPCache, IStartStop {

	/**
	 * Null until first use and after clear; getEntries recreates it.
	 */
	private SoftReference<Map<OCSPCacheKey, StandardOCSPCacheEntry>> entries;

	/**
	 * The maximum age (in millis) a cached ocsp response is accepted for reuse.
	 * A value of <code>-1</code> means infinite reuse, a value of <code>0</code>
	 * means no caching at all.
	 */
	private long maxCachingTime = -1;

	/**
	 * Milliseconds before the first cleanUp pass and between passes. It is read once in
	 * basicStart, so later changes do not alter a running schedule.
	 */
	private long cleanUpDelay = 60000;
	
	/**
	 * The current scheduled executor service
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, new ThreadFactory(){
		@Override
		public Thread newThread(Runnable runnable) {
			Thread t = new Thread(runnable, "TimeServer update thread");
			t.setDaemon(true);
			return t;
		}
		
	});
	
	/**
	 * start, stop and stopRequested go through this handler, whose hooks call back into
	 * basicStart, basicStop and basicStopRequested of this cache.
	 */
	private final IStartStop lifecycleHandler = new CommonStartStop() {

		@Override
		protected void basicStart() {
			StandardOCSPCache.this.basicStart();
		}

		@Override
		protected void basicStop() {
			StandardOCSPCache.this.basicStop();
		}

		@Override
		public boolean stopRequested(@SuppressWarnings("rawtypes") Set visited) {
			return StandardOCSPCache.this.basicStopRequested(visited);
		}

	};

	private Runnable cleanUpCommand = new Runnable(){
		@Override
		public void run() {
			cleanUp();
		}
	};
	
	private IDateEnvironment dateEnvironment;
	
	protected synchronized StandardOCSPCacheEntry basicLookupEntry(OCSPCacheKey key) {
		return getEntries().get(key);
	}

	protected synchronized void basicRemoveEntry(OCSPCacheKey key) {
		getEntries().remove(key);
	}

	protected synchronized void basicSetEntry(OCSPCacheKey key, StandardOCSPCacheEntry entry) {
		getEntries().put(key, entry);
	}

	protected void basicStart() {
		dateEnvironment = DateEnvironment.get();
		// The date environment is read before scheduling, because cleanUp uses it to measure entry
		// age.
		executor.scheduleWithFixedDelay(cleanUpCommand, getCleanUpDelay(), getCleanUpDelay(), TimeUnit.MILLISECONDS);
	}

	protected void basicStop() {
		// Stops further passes and tries to interrupt a running one.
		executor.shutdownNow();
	}

	protected boolean basicStopRequested(@SuppressWarnings("rawtypes") Set visited) {
		return true;
	}

	@Override
	public void cacheResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			BasicOCSPResp response) {
		// A limit of 0 means no caching, so the response is dropped without touching the map.
		if (getMaxCachingTime() == 0) {
			return;
		}
		OCSPCacheKey key = createKey(certificate, issuerCertificate, url);
		StandardOCSPCacheEntry oldEntry = basicLookupEntry(key);
		if (oldEntry == null) {
			StandardOCSPCacheEntry entry = new StandardOCSPCacheEntry();
			entry.setResponseObject(response);
			basicSetEntry(key, entry);
		} else {
			// we have a cache entry already, perform timestamp check
			if (response.getProducedAt().after(oldEntry.getProducedAt())) {
				StandardOCSPCacheEntry entry = new StandardOCSPCacheEntry();
				entry.setResponseObject(response);
				basicSetEntry(key, entry);				
			}
		}
	}

	protected synchronized void cleanUp() {
		Map<OCSPCacheKey, StandardOCSPCacheEntry> entries = getEntries();
		List<OCSPCacheKey> outdated = new ArrayList<OCSPCacheKey>();
		// Keys to drop are collected first and removed after the loop, so the map is not changed
		// while it is iterated.
		for (Map.Entry<OCSPCacheKey, StandardOCSPCacheEntry> mapEntry : new ArrayList<Map.Entry<OCSPCacheKey,StandardOCSPCacheEntry>>(entries.entrySet())) {
			StandardOCSPCacheEntry entry = mapEntry.getValue();
			// With -1 nothing expires. Age is measured from entry creation, not from producedAt:
			// with a limit of 300000, an entry created at 1000000 is removed by a pass at 1400000,
			// since 400000 > 300000. The limit is applied only here, so a lookup may still return
			// an entry until the next pass.
			if (getMaxCachingTime() > -1) {				
				long cachingTime = dateEnvironment.now().getTime() - entry.getCreationTime().getTime();
				if (cachingTime > getMaxCachingTime()) {
					// entry is too old for reuse
					outdated.add(mapEntry.getKey());
				}				
			}
		}
		for (OCSPCacheKey entry : outdated) {
			entries.remove(entry);
		}
	}

	@Override
	public synchronized void clear() {
		// Dropping the reference empties the cache; the next access makes a fresh map.
		entries = null;
	}

	protected OCSPCacheKey createKey(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url) {
		// The certificates are turned into CertificateID references, so keys compare by those
		// references rather than by the certificate objects.
		OCSPCacheKey key = new OCSPCacheKey();
		key.setCertificate(CertificateID.create(certificate));
		key.setIssuerCertificate(CertificateID.create(issuerCertificate));
		key.setUrl(url);
		return key;
	}

	public long getCleanUpDelay() {
		return cleanUpDelay;
	}

	protected synchronized Map<OCSPCacheKey, StandardOCSPCacheEntry> getEntries() {
		Map<OCSPCacheKey, StandardOCSPCacheEntry> result = null;
		// The garbage collector may have cleared the soft reference. Then get returns null and a
		// new empty map replaces it, so callers always receive a map, never null.
		if (entries != null) {
			result = entries.get();
		}
		if (result == null) {
			result = new HashMap<OCSPCacheKey, StandardOCSPCacheEntry>();
			entries = new SoftReference<Map<OCSPCacheKey, StandardOCSPCacheEntry>>(
					result);
		}
		return result;
	}

	public long getMaxCachingTime() {
		return maxCachingTime;
	}

	@Override
	public synchronized int getSize() {
		return getEntries().size();
	}

	@Override
	public boolean isStarted() {
		return lifecycleHandler.isStarted();
	}

	@Override
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url) {
		OCSPCacheKey key = createKey(certificate, issuerCertificate, url);
		StandardOCSPCacheEntry entry = basicLookupEntry(key);
		if (entry == null) {
			return null;
		}
		return entry.getResponseObject();
	}

	@Override
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			Date notOlderThan) {
		OCSPCacheKey key = createKey(certificate, issuerCertificate, url);
		StandardOCSPCacheEntry entry = basicLookupEntry(key);
		if (entry == null) {
			return null;
		}
		if (notOlderThan != null) {
			// A response produced exactly at notOlderThan is still returned; a null limit accepts
			// any age.
			if (notOlderThan.after(entry.getProducedAt())) {
				return null;
			}
		}
		return entry.getResponseObject();
	}

	public void setCleanUpDelay(long cleanUpDelay) {
		this.cleanUpDelay = cleanUpDelay;
	}

	/**
	 * The maximum age (in millis) a cached ocsp response is accepted for reuse.
	 * A value of <code>-1</code> means infinite reuse, a value of <code>0</code>
	 * means no caching at all.
	 * 
	 * @param maxCachingTime
	 */
	public void setMaxCachingTime(long maxCachingTime) {
		this.maxCachingTime = maxCachingTime;
	}

	@Override
	public void start() {
		lifecycleHandler.start();
	}

	@Override
	public void stop() {
		lifecycleHandler.stop();
	}

	@Override
	public boolean stopRequested(@SuppressWarnings("rawtypes") Set visited) {
		return lifecycleHandler.stopRequested(visited);
	}

}
