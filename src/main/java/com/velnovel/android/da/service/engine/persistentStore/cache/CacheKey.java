package com.velnovel.android.da.service.engine.persistentStore.cache;

/**
 * Key of a cached store result: it names the query and says until when the result holds.
 */
public class CacheKey {

	public final String name;
	private final long expiresAt;

	/**
	 * @param name      what the cached result is
	 * @param expiresAt the time (ms) from which the result no longer holds
	 */
	public CacheKey(String name, long expiresAt) {
		this.name = name;
		this.expiresAt = expiresAt;
	}

	public boolean isValid(long now) {
		return now < expiresAt;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CacheKey && ((CacheKey) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
