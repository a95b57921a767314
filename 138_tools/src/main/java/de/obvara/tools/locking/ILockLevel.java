package de.obvara.tools.locking;

/**
 * The level of a lock: several owners may hold a shared lock at the same time,
 * an exclusive lock has a single owner.
 */
public interface ILockLevel {

	/**
	 * A standard level.
	 */
	public static final class Level implements ILockLevel {
		private final boolean exclusive;

		private final String name;

		/**
		 * Private, so EXCLUSIVE and SHARED are the only Level instances and can be compared by
		 * identity.
		 */
		private Level(String name, boolean exclusive) {
			this.name = name;
			this.exclusive = exclusive;
		}

		@Override
		public boolean isExclusive() {
			return exclusive;
		}

		@Override
		public String toString() {
			// The level name, for messages.
			return name;
		}
	}

	public static final ILockLevel EXCLUSIVE = new Level("exclusive", true); //$NON-NLS-1$

	public static final ILockLevel SHARED = new Level("shared", false); //$NON-NLS-1$

	/**
	 * <code>true</code> if only one owner may hold the lock at this level.
	 */
	public boolean isExclusive();
}
