package de.obvara.tools.environment.file;

/**
 * Access to the {@link IFileEnvironment} shared by the application.
 */
public class FileEnvironment {

	/**
	 * volatile is needed so the double-checked read in get sees a fully built environment.
	 */
	private static volatile IFileEnvironment Shared;

	/**
	 * The shared file environment (a {@link StandardFileEnvironment} until another is set).
	 */
	public static IFileEnvironment get() {
		IFileEnvironment result = Shared;
		if (result == null) {
			synchronized (FileEnvironment.class) {
				// The check is repeated under the lock so that two first callers create only one
				// instance.
				if (Shared == null) {
					Shared = new StandardFileEnvironment();
				}
				result = Shared;
			}
		}
		return result;
	}

	/**
	 * Share <code>fileEnvironment</code> (null for the default).
	 */
	public static void setShared(final IFileEnvironment fileEnvironment) {
		// Setting null makes the next get create a new StandardFileEnvironment.
		Shared = fileEnvironment;
	}

	private FileEnvironment() {
	}
}
