package de.obvara.tools.activity;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.ExecutionException;

/**
 * A request asking the user for a file to open or save; the answer is the
 * path of the file. Without a handler the request is cancelled.
 * 
 * @param <P>
 *            the type of the parent activity
 */
public class RequestFile<P extends IActivity<?>> extends Requester<String, P> {

	private static final ILogger Log = LogTools.getLogger(RequestFile.class);

	/**
	 * Ask for a file to save to and wait for the answer.
	 * 
	 * @param filterExtensions
	 *            the file name patterns offered (e.g. "*.cer") or
	 *            <code>null</code>
	 * @param filterNames
	 *            the names of the patterns or <code>null</code>
	 * @param directory
	 *            the directory shown first or <code>null</code>
	 * @param fileName
	 *            the file name proposed or <code>null</code>
	 * @param overwrite
	 *            <code>true</code> if an existing file may be chosen without
	 *            asking
	 * @return the path or <code>null</code> if the user cancelled
	 */
	public static String requestFileSave(IActivity<?> parent,
			String[] filterExtensions, String[] filterNames, String directory,
			String fileName, boolean overwrite) {
		// Always a save request, and modal. It blocks by default, so request() waits for the user.
		RequestFile<IActivity<?>> request = new RequestFile<>(parent, true);
		request.setFilterExtensions(filterExtensions);
		request.setFilterNames(filterNames);
		request.setDirectory(directory);
		request.setFileName(fileName);
		request.setOverwrite(overwrite);
		request.setModal(true);
		try {
			return request.request();
		} catch (ExecutionException e) {
			// A failure is logged and returned as null, so the caller cannot tell it from a
			// cancel.
			Log.warn("{} failed", request.getLogLabel(), e.getCause()); //$NON-NLS-1$
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag for callers further up, and cancels the request so it
			// does not stay open with nobody waiting.
			Thread.currentThread().interrupt();
			request.cancel(false);
			return null;
		}
	}

	/**
	 * Every field but save is read and written under lock.
	 */
	private String directory;

	private String fileName;

	private String[] filterExtensions;

	private String[] filterNames;

	private boolean overwrite;

	/**
	 * Final, so isSave reads it without the lock.
	 */
	private final boolean save;

	/**
	 * @param save
	 *            <code>true</code> to ask for a file to save to,
	 *            <code>false</code> for a file to open
	 */
	public RequestFile(P parent, boolean save) {
		super(parent);
		this.save = save;
	}

	public String getDirectory() {
		synchronized (lock) {
			return directory;
		}
	}

	public String getFileName() {
		synchronized (lock) {
			return fileName;
		}
	}

	public String[] getFilterExtensions() {
		synchronized (lock) {
			return filterExtensions;
		}
	}

	public String[] getFilterNames() {
		synchronized (lock) {
			return filterNames;
		}
	}

	/**
	 * <code>true</code> if an existing file may be chosen without asking.
	 */
	public boolean isOverwrite() {
		synchronized (lock) {
			return overwrite;
		}
	}

	/**
	 * <code>true</code> to ask for a file to save to.
	 */
	public boolean isSave() {
		return save;
	}

	public void setDirectory(String directory) {
		synchronized (lock) {
			this.directory = directory;
		}
	}

	public void setFileName(String fileName) {
		synchronized (lock) {
			this.fileName = fileName;
		}
	}

	public void setFilterExtensions(String[] filterExtensions) {
		synchronized (lock) {
			// The array is stored as passed, so later changes by the caller are seen by the
			// request.
			this.filterExtensions = filterExtensions;
		}
	}

	public void setFilterNames(String[] filterNames) {
		synchronized (lock) {
			this.filterNames = filterNames;
		}
	}

	public void setOverwrite(boolean overwrite) {
		synchronized (lock) {
			this.overwrite = overwrite;
		}
	}
}
