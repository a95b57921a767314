package de.obvara.service.uls.fsm;

import de.obvara.fsm.kernel.FSMListener;
import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.kernel.ULSListener;

import java.io.File;

/**
 * A file system container for services.
 * 
 */
public class FSMServiceContainer extends ULSServiceContainer {

	/**
	 * These defaults apply before configure runs, so a configuration can still override them.
	 */
	@Override
	protected ULSListener createListener() throws ObjectCreationException {
		FSMListener listener = new FSMListener();
		// scan subdirectories and delete processed files immediately
		listener.setScanSubDir(true);
		listener.setDeleteImmediately(true);
		return listener;
	}

	public String getAttachmentExtension() {
		return getListener().getAttachmentExtension();
	}

	public int getDeleteAfter() {
		return getListener().getDeleteAfter();
	}

	public File getErrorDir() {
		return getListener().getErrorDir();
	}

	public String getErrorDirName() {
		return getListener().getErrorDirName();
	}

	public String getErrorFileName() {
		return getListener().getErrorFileName();
	}

	public String getErrorFileNameCollision() {
		return getListener().getErrorFileNameCollision();
	}

	/**
	 * The cast holds because createListener always returns an FSMListener; calling setListener
	 * with another ULSListener type makes every accessor here fail.
	 */
	@Override
	public FSMListener getListener() {
		return (FSMListener) super.getListener();
	}

	public int getMonitorDelay() {
		return getListener().getMonitorDelay();
	}

	public File getMonitorDir() {
		return getListener().getMonitorDir();
	}

	public String getMonitorDirName() {
		return getListener().getMonitorDirName();
	}

	/**
	 * Wildcard matching any filename extension, e.g. ".xdp"
	 */
	public String getMonitorExtension() {
		return getListener().getMonitorExtension();
	}

	/**
	 * Wildcard matching filenames to be processed.
	 */
	public String getMonitorPattern() {
		return getListener().getMonitorPattern();
	}

	public File getOutputDir() {
		return getListener().getOutputDir();
	}

	public String getOutputDirName() {
		return getListener().getOutputDirName();
	}

	public String getOutputFileName() {
		return getListener().getOutputFileName();
	}

	public String getOutputFileNameCollision() {
		return getListener().getOutputFileNameCollision();
	}

	public String getOutputMarker() {
		return getListener().getOutputMarker();
	}

	public String getPacketLogFileName() {
		return getListener().getPacketLogFileName();
	}

	public String getPacketMarker() {
		return getListener().getPacketMarker();
	}

	public int getRetryDelay() {
		return getListener().getRetryDelay();
	}

	@Override
	public File getTempDir() {
		return getListener().getTempDir();
	}

	public String getTempDirName() {
		return getListener().getTempDirName();
	}

	/**
	 * The number of seconds to suspend processing if the target service is
	 * marked as unavailable, e.g. because it requires starting.
	 * 
	 * @return The number of seconds to wait for receiving the the info that the
	 *         destination service is available again
	 */
	public int getTestDelay() {
		return getListener().getTestDelay();
	}

	/**
	 * The wildcard to mark files as not being processed but included in the
	 * output data. Messages will be generated for these files but they will not
	 * be routed.
	 */
	public String getTransparentExtension() {
		return getListener().getTransparentExtension();
	}

	/**
	 * The wildcard to mark files as not being processed but included in the
	 * output data. Messages will be generated for these files but they will not
	 * be routed.
	 */
	public String getTransparentPattern() {
		return getListener().getTransparentPattern();
	}

	/**
	 * File based requests are bound to a protocol session unless configured otherwise.
	 */
	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return true;
	}

	public boolean isDeleteImmediately() {
		return getListener().isDeleteImmediately();
	}

	public boolean isDeleteSubdirectories() {
		return getListener().isDeleteSubdirectories();
	}

	public boolean isDiscardInput() {
		return getListener().isDiscardInput();
	}

	public boolean isKeepLastModified() {
		return getListener().isKeepLastModified();
	}

	public boolean isLockMonitorDir() {
		return getListener().isLockMonitorDir();
	}

	public boolean isPacketGlobalErrorHandling() {
		return getListener().isPacketGlobalErrorHandling();
	}

	/**
	 * {@code true} if subdirectories should be scanned and treated as potential
	 * sources for data packets.
	 * 
	 * @return {@code true} if subdirectories should be scanned and treated as
	 *         potential sources for data packets.
	 */
	public boolean isScanSubDir() {
		return getListener().isScanSubDir();
	}

	public boolean isTransparentFiles() {
		return getListener().isTransparentFiles();
	}

	/**
	 * Every setter reads the old value before passing on the new one, so the change event carries
	 * both; the value is stored only by the listener.
	 */
	public void setAttachmentExtension(String attachmentExtension) {
		String oldAttachmentExtension = getAttachmentExtension();
		getListener().setAttachmentExtension(attachmentExtension);
		triggerChanged("attachmentExtension", oldAttachmentExtension,
				attachmentExtension);
	}

	public void setDeleteAfter(int deleteAfter) {
		Integer oldDeleteAfter = getDeleteAfter();
		getListener().setDeleteAfter(deleteAfter);
		triggerChanged("deleteAfter", oldDeleteAfter, deleteAfter);
	}

	/**
	 * Set whether processed files should be deleted immediately.
	 * 
	 * @param deleteImmediately
	 *            {@code true} means processed files are removed.
	 */
	public void setDeleteImmediately(boolean deleteImmediately) {
		Boolean oldValue = isDeleteImmediately();
		getListener().setDeleteImmediately(deleteImmediately);
		triggerChanged("deleteImmediately", oldValue, deleteImmediately);
	}

	public void setDeleteSubdirectories(boolean deleteSubdirectories) {
		Boolean oldValue = isDeleteSubdirectories();
		getListener().setDeleteSubdirectories(deleteSubdirectories);
		triggerChanged("deleteSubdirectories", oldValue, deleteSubdirectories);
	}

	public void setDiscardInput(boolean discardInput) {
		Boolean oldValue = isDiscardInput();
		getListener().setDiscardInput(discardInput);
		triggerChanged("discardInput", oldValue, discardInput);
	}

	/**
	 * The change event reports the old directory name against the new string as given, not
	 * resolved File objects.
	 */
	public void setErrorDir(String errorDir) {
		String oldErrorDirName = getErrorDirName();
		getListener().setErrorDir(errorDir);
		triggerChanged("errorDir", oldErrorDirName, errorDir);
	}

	public void setErrorFileName(String errorFileName) {
		String oldErrorFileName = getErrorFileName();
		getListener().setErrorFileName(errorFileName);
		triggerChanged("errorFileName", oldErrorFileName, errorFileName);
	}

	public void setErrorFileNameCollision(String errorFileNameCollision) {
		String oldErrorFileNameCollision = getErrorFileNameCollision();
		getListener().setErrorFileNameCollision(errorFileNameCollision);
		triggerChanged("errorFileNameCollision", oldErrorFileNameCollision,
				errorFileNameCollision);
	}

	public void setKeepLastModified(boolean keepLastModified) {
		Boolean oldValue = isKeepLastModified();
		getListener().setKeepLastModified(keepLastModified);
		triggerChanged("keepLastModified", oldValue, keepLastModified);
	}

	public void setLockMonitorDir(boolean lockMonitorDir) {
		Boolean oldValue = isLockMonitorDir();
		getListener().setLockMonitorDir(lockMonitorDir);
		triggerChanged("lockMonitorDir", oldValue, lockMonitorDir);
	}

	public void setMonitorDelay(int monitorDelay) {
		Integer oldMonitorDelay = getMonitorDelay();
		getListener().setMonitorDelay(monitorDelay);
		triggerChanged("monitorDelay", oldMonitorDelay, monitorDelay);
	}

	/**
	 * Like errorDir, the event compares directory names, not File objects.
	 */
	public void setMonitorDir(String monitorDir) {
		String oldMonitorDirName = getMonitorDirName();
		getListener().setMonitorDir(monitorDir);
		triggerChanged("monitorDir", oldMonitorDirName, monitorDir);
	}

	/**
	 * 
	 * @param monitorExtension
	 *            Wildcard matching any filename extension, e.g. ".xdp"
	 */
	public void setMonitorExtension(String monitorExtension) {
		String oldMonitorExtension = getMonitorExtension();
		getListener().setMonitorExtension(monitorExtension);
		triggerChanged("monitorExtension", oldMonitorExtension,
				monitorExtension);
	}

	/**
	 * Set the wildcard for matching filenames to be processed.
	 * 
	 * @param monitorPattern
	 */
	public void setMonitorPattern(String monitorPattern) {
		String oldMonitorPattern = getMonitorPattern();
		getListener().setMonitorPattern(monitorPattern);
		triggerChanged("monitorPattern", oldMonitorPattern, monitorPattern);
	}

	/**
	 * Same name based change event as the other directory setters.
	 */
	public void setOutputDir(String outputDir) {
		String oldOutputDirName = getOutputDirName();
		getListener().setOutputDir(outputDir);
		triggerChanged("outputDir", oldOutputDirName, outputDir);
	}

	public void setOutputFileName(String outputFileName) {
		String oldOutputFileName = getOutputFileName();
		getListener().setOutputFileName(outputFileName);
		triggerChanged("outputFileName", oldOutputFileName, outputFileName);
	}

	/**
	 * Set the action to take if we encounter a collision while computing the
	 * outputfilename.
	 * 
	 * @param outputFileNameCollision
	 */
	public void setOutputFileNameCollision(String outputFileNameCollision) {
		String oldOutputFileNameCollision = getOutputFileNameCollision();
		getListener().setOutputFileNameCollision(outputFileNameCollision);
		triggerChanged("outputFileNameCollision", oldOutputFileNameCollision,
				outputFileNameCollision);
	}

	/**
	 * Set the string that will indicate a file belongs to this routing.
	 * 
	 * @param outputMarker
	 */
	public void setOutputMarker(String outputMarker) {
		String oldOutputMarker = getOutputMarker();
		getListener().setOutputMarker(outputMarker);
		triggerChanged("outputMarker", oldOutputMarker, outputMarker);
	}

	/**
	 * If true errorhandling in batches is handled globally.
	 * 
	 * @param packetGlobalErrorHandling
	 */
	public void setPacketGlobalErrorHandling(boolean packetGlobalErrorHandling) {
		Boolean oldValue = isPacketGlobalErrorHandling();
		getListener().setPacketGlobalErrorHandling(packetGlobalErrorHandling);
		triggerChanged("packetGlobalErrorHandling", oldValue,
				packetGlobalErrorHandling);
	}

	public void setPacketLogFileName(String packetLogFileName) {
		String oldPacketLogFileName = getPacketLogFileName();
		getListener().setPacketLogFileName(packetLogFileName);
		triggerChanged("packetLogFileName", oldPacketLogFileName,
				packetLogFileName);
	}

	/**
	 * The string to include in the packetname to mark it as generated for this
	 * service.
	 * 
	 * @param packetMarker
	 */
	public void setPacketMarker(String packetMarker) {
		String oldPacketMarker = getPacketMarker();
		getListener().setPacketMarker(packetMarker);
		triggerChanged("packetMarker", oldPacketMarker, packetMarker);
	}

	public void setRetryDelay(int retryDelay) {
		Integer oldRetryDelay = getRetryDelay();
		getListener().setRetryDelay(retryDelay);
		triggerChanged("retryDelay", oldRetryDelay, retryDelay);
	}

	/**
	 * Set whether subdirectories should be scanned and treated as potential
	 * sources for data packets.
	 * 
	 * @param scanSubDir
	 *            {@code true} means subdirectories are checked for scanner
	 *            files.
	 */
	public void setScanSubDir(boolean scanSubDir) {
		Boolean oldValue = isScanSubDir();
		getListener().setScanSubDir(scanSubDir);
		triggerChanged("scanSubDir", oldValue, scanSubDir);
	}

	/**
	 * Same name based change event as the other directory setters.
	 */
	public void setTempDir(String tempDir) {
		String oldTempDirName = getTempDirName();
		getListener().setTempDir(tempDir);
		triggerChanged("tempDir", oldTempDirName, tempDir);
	}

	/**
	 * The number of seconds to suspend processing if the target service is
	 * marked as unavailable, e.g. because it requires starting.
	 * 
	 * @param testDelay
	 *            The number of seconds to wait for receiving the the info that
	 *            the destination service is available again
	 */
	public void setTestDelay(int testDelay) {
		Integer oldTestDelay = getTestDelay();
		getListener().setTestDelay(testDelay);
		triggerChanged("testDelay", oldTestDelay, testDelay);
	}

	/**
	 * Set the wildcard matching the filename extension of transparent files.
	 * 
	 * @param transparentExtension
	 */
	public void setTransparentExtension(String transparentExtension) {
		String oldTransparentExtension = getTransparentExtension();
		getListener().setTransparentExtension(transparentExtension);
		triggerChanged("transparentExtension", oldTransparentExtension,
				transparentExtension);
	}

	/**
	 * Set whether transparent files are handled.
	 * 
	 * @param transparentFiles
	 */
	public void setTransparentFiles(boolean transparentFiles) {
		Boolean oldValue = isTransparentFiles();
		getListener().setTransparentFiles(transparentFiles);
		triggerChanged("transparentFiles", oldValue, transparentFiles);
	}

	/**
	 * The wildcard to mark files as not being processed but included in the
	 * output data. Messages will be generated for these files but they will not
	 * be routed.
	 * 
	 * @param transparentPattern
	 */
	public void setTransparentPattern(String transparentPattern) {
		String oldTransparentPattern = getTransparentPattern();
		getListener().setTransparentPattern(transparentPattern);
		triggerChanged("transparentPattern", oldTransparentPattern,
				transparentPattern);
	}

}
