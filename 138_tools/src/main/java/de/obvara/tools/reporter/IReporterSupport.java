package de.obvara.tools.reporter;

/**
 * An object that sends its reports to the reporters added to it.
 */
public interface IReporterSupport {

	/**
	 * Once added, the reporter receives this object's reports until it is removed.
	 */
	public void addReporter(IReporter reporter);

	public void removeReporter(IReporter reporter);

}
