package de.obvara.fsm.kernel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.kernel.ULSResponse;

/**
 * A file system monitor: it watches a directory (a "hot folder") and passes every file found there
 * to the service as one packet.
 * <p>
 * Each scan (every {@link #getMonitorDelay()} seconds) takes the files matching the monitor pattern
 * and extension (and containing the packet marker, if one is set), moves each into the temp
 * directory and posts its content to the service. The answer is written to the output directory
 * under the output file name; a failed file is moved to the error directory. File names are
 * templates that may use <code>${event.params.INPUTFILENAME}</code>,
 * <code>INPUTFILEBASENAME</code>, <code>INPUTFILEEXTENSION</code>, <code>INPUTFILEPATH</code>,
 * <code>RELATIVEPATH</code>, <code>${event.attributes.*}</code> and the <code>system</code> and
 * <code>environment</code> variables. The collision templates give the name used when the
 * computed name is taken; without one, an existing file is replaced.
 * <p>
 * A service that answers "unavailable" (503) suspends processing for {@link #getTestDelay()}
 * seconds, leaving the file in the monitor directory; other failures are tried again after
 * {@link #getRetryDelay()} seconds, up to the retry count.
 */
public class FSMListener extends ULSListener {

	/**
	 * Names of the per-file params that templates reach as ${event.params.NAME}.
	 */
	public static final String PARAM_INPUTFILENAME = "INPUTFILENAME"; //$NON-NLS-1$

	public static final String PARAM_INPUTFILEBASENAME = "INPUTFILEBASENAME"; //$NON-NLS-1$

	public static final String PARAM_INPUTFILEEXTENSION = "INPUTFILEEXTENSION"; //$NON-NLS-1$

	public static final String PARAM_INPUTFILEPATH = "INPUTFILEPATH"; //$NON-NLS-1$

	public static final String PARAM_RELATIVEPATH = "RELATIVEPATH"; //$NON-NLS-1$

	/**
	 * Attribute with the listener's running request number for the file, counted from 1.
	 */
	public static final String ATTR_REQUESTID = "com.cabaret.uls.requestid"; //$NON-NLS-1$

	private static final String LOCK_FILE = ".lock"; //$NON-NLS-1$

	private static final ILogger Log = LogTools.getLogger(FSMListener.class);

	private String monitorDirName;

	private String monitorPattern = "*"; //$NON-NLS-1$

	private String monitorExtension = "*"; //$NON-NLS-1$

	/**
	 * Seconds between scans.
	 */
	private int monitorDelay = 5;

	private boolean scanSubDir;

	private boolean lockMonitorDir;

	private String tempDirName;

	private String outputDirName;

	private String outputFileName = "${event.params.INPUTFILENAME}"; //$NON-NLS-1$

	private String outputFileNameCollision;

	private String outputMarker;

	private String errorDirName;

	private String errorFileName = "${event.params.INPUTFILENAME}"; //$NON-NLS-1$

	private String errorFileNameCollision;

	private String packetMarker;

	private String packetLogFileName;

	private boolean packetGlobalErrorHandling;

	private String attachmentExtension;

	private boolean transparentFiles;

	private String transparentPattern;

	private String transparentExtension;

	private boolean deleteImmediately;

	/**
	 * Seconds a retired file stays in the temp directory; zero or less keeps it there
	 * indefinitely.
	 */
	private int deleteAfter;

	private boolean deleteSubdirectories;

	private boolean discardInput;

	private boolean keepLastModified;

	/**
	 * Seconds between attempts at a failing file.
	 */
	private int retryDelay = 10;

	/**
	 * Seconds to wait after the service answers "unavailable".
	 */
	private int testDelay = 30;

	/**
	 * Volatile because the monitor thread polls it while stopListening clears it from another
	 * thread.
	 */
	private volatile Thread monitorThread;

	private RandomAccessFile lockFile;

	private FileLock lock;

	/**
	 * Guarded by this object's lock.
	 */
	private long requestCounter;

	public FSMListener() {
		super();
	}

	/**
	 * Turns the wildcard into a case-insensitive regex: '*' is any run, '?' is one character, and
	 * everything else is literal. E.g. "*.XML" matches "a.xml". An empty or null wildcard matches
	 * all.
	 */
	private static boolean matches(String wildcard, String value) {
		if (StringTools.isEmpty(wildcard)) {
			return true;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*') {
				regex.append(".*"); //$NON-NLS-1$
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(value).matches();
	}

	/**
	 * Only the last dot counts: "a.b.txt" gives "a.b". A name without a dot is returned whole.
	 */
	private static String baseName(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * "a.b.txt" gives "txt"; a name without a dot gives "".
	 */
	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1); //$NON-NLS-1$
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Each attribute falls back to the current value, so a missing attribute keeps the default
		// or an earlier setting.
		setMonitorDir(ElementTools.getString(element, "monitorDir", getMonitorDirName())); //$NON-NLS-1$
		setMonitorPattern(ElementTools.getString(element, "monitorPattern", getMonitorPattern())); //$NON-NLS-1$
		setMonitorExtension(ElementTools.getString(element, "monitorExtension", getMonitorExtension())); //$NON-NLS-1$
		setMonitorDelay(ElementTools.getInt(element, "monitorDelay", getMonitorDelay())); //$NON-NLS-1$
		setScanSubDir(ElementTools.getBoolean(element, "scanSubDir", isScanSubDir())); //$NON-NLS-1$
		setLockMonitorDir(ElementTools.getBoolean(element, "lockMonitorDir", isLockMonitorDir())); //$NON-NLS-1$
		setTempDir(ElementTools.getString(element, "tempDir", getTempDirName())); //$NON-NLS-1$
		setOutputDir(ElementTools.getString(element, "outputDir", getOutputDirName())); //$NON-NLS-1$
		setOutputFileName(ElementTools.getString(element, "outputFileName", getOutputFileName())); //$NON-NLS-1$
		setOutputFileNameCollision(
				ElementTools.getString(element, "outputFileNameCollision", getOutputFileNameCollision())); //$NON-NLS-1$
		setOutputMarker(ElementTools.getString(element, "outputMarker", getOutputMarker())); //$NON-NLS-1$
		setErrorDir(ElementTools.getString(element, "errorDir", getErrorDirName())); //$NON-NLS-1$
		setErrorFileName(ElementTools.getString(element, "errorFileName", getErrorFileName())); //$NON-NLS-1$
		setErrorFileNameCollision(
				ElementTools.getString(element, "errorFileNameCollision", getErrorFileNameCollision())); //$NON-NLS-1$
		setPacketMarker(ElementTools.getString(element, "packetMarker", getPacketMarker())); //$NON-NLS-1$
		setPacketLogFileName(ElementTools.getString(element, "packetLogFileName", getPacketLogFileName())); //$NON-NLS-1$
		setPacketGlobalErrorHandling(
				ElementTools.getBoolean(element, "packetGlobalErrorHandling", isPacketGlobalErrorHandling())); //$NON-NLS-1$
		setAttachmentExtension(ElementTools.getString(element, "attachmentExtension", getAttachmentExtension())); //$NON-NLS-1$
		setTransparentFiles(ElementTools.getBoolean(element, "transparentFiles", isTransparentFiles())); //$NON-NLS-1$
		setTransparentPattern(ElementTools.getString(element, "transparentPattern", getTransparentPattern())); //$NON-NLS-1$
		setTransparentExtension(ElementTools.getString(element, "transparentExtension", getTransparentExtension())); //$NON-NLS-1$
		setDeleteImmediately(ElementTools.getBoolean(element, "deleteImmediately", isDeleteImmediately())); //$NON-NLS-1$
		setDeleteAfter(ElementTools.getInt(element, "deleteAfter", getDeleteAfter())); //$NON-NLS-1$
		setDeleteSubdirectories(ElementTools.getBoolean(element, "deleteSubdirectories", isDeleteSubdirectories())); //$NON-NLS-1$
		setDiscardInput(ElementTools.getBoolean(element, "discardInput", isDiscardInput())); //$NON-NLS-1$
		setKeepLastModified(ElementTools.getBoolean(element, "keepLastModified", isKeepLastModified())); //$NON-NLS-1$
		setRetryDelay(ElementTools.getInt(element, "retryDelay", getRetryDelay())); //$NON-NLS-1$
		setTestDelay(ElementTools.getInt(element, "testDelay", getTestDelay())); //$NON-NLS-1$
	}

	/**
	 * The template evaluator for the names concerning <code>input</code>.
	 */
	protected IStringEvaluator createEvaluator(Map<String, String> params, Map<String, Object> attributes) {
		// Templates reach these maps as event.params and event.attributes.
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("params", params); //$NON-NLS-1$
		event.put("attributes", attributes); //$NON-NLS-1$
		return TaggedStringEvaluator.decorate(MapResolver.create("event", event), ExpressionEvaluator.get()); //$NON-NLS-1$
	}

	/**
	 * Delete the processed files kept in the temp directory for longer than
	 * {@link #getDeleteAfter()} seconds.
	 */
	protected void deleteExpired() {
		File tempDir = getTempDir();
		// There is nothing to expire if files are deleted right away, if no age limit is set or if
		// no temp directory exists.
		if (deleteImmediately || deleteAfter <= 0 || tempDir == null || !tempDir.isDirectory()) {
			return;
		}
		// E.g. with deleteAfter 3600, files last modified more than an hour ago are deleted. The
		// long factor keeps large values from overflowing int.
		long limit = System.currentTimeMillis() - deleteAfter * 1000L;
		File[] files = tempDir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isFile() && file.lastModified() < limit && !file.delete()) {
				Log.warn("can't delete {}", file); //$NON-NLS-1$
			}
		}
	}

	private String evaluate(IStringEvaluator evaluator, String template) throws IOException {
		try {
			return String.valueOf(evaluator.evaluate(template, null));
		} catch (Exception e) {
			throw new IOException("can't evaluate '" + template + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public String getAttachmentExtension() {
		return attachmentExtension;
	}

	public int getDeleteAfter() {
		return deleteAfter;
	}

	public File getErrorDir() {
		return resolveDir(errorDirName);
	}

	public String getErrorDirName() {
		return errorDirName;
	}

	public String getErrorFileName() {
		return errorFileName;
	}

	public String getErrorFileNameCollision() {
		return errorFileNameCollision;
	}

	public int getMonitorDelay() {
		return monitorDelay;
	}

	public File getMonitorDir() {
		return resolveDir(monitorDirName);
	}

	public String getMonitorDirName() {
		return monitorDirName;
	}

	public String getMonitorExtension() {
		return monitorExtension;
	}

	public String getMonitorPattern() {
		return monitorPattern;
	}

	public File getOutputDir() {
		return resolveDir(outputDirName);
	}

	public String getOutputDirName() {
		return outputDirName;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public String getOutputFileNameCollision() {
		return outputFileNameCollision;
	}

	public String getOutputMarker() {
		return outputMarker;
	}

	public String getPacketLogFileName() {
		return packetLogFileName;
	}

	public String getPacketMarker() {
		return packetMarker;
	}

	public int getRetryDelay() {
		return retryDelay;
	}

	public File getTempDir() {
		return resolveDir(tempDirName);
	}

	public String getTempDirName() {
		return tempDirName;
	}

	public int getTestDelay() {
		return testDelay;
	}

	public String getTransparentExtension() {
		return transparentExtension;
	}

	public String getTransparentPattern() {
		return transparentPattern;
	}

	public boolean isDeleteImmediately() {
		return deleteImmediately;
	}

	public boolean isDeleteSubdirectories() {
		return deleteSubdirectories;
	}

	public boolean isDiscardInput() {
		return discardInput;
	}

	public boolean isKeepLastModified() {
		return keepLastModified;
	}

	public boolean isLockMonitorDir() {
		return lockMonitorDir;
	}

	public boolean isPacketGlobalErrorHandling() {
		return packetGlobalErrorHandling;
	}

	public boolean isScanSubDir() {
		return scanSubDir;
	}

	public boolean isTransparentFiles() {
		return transparentFiles;
	}

	/**
	 * A file to be processed: it matches pattern and extension, carries the packet marker (if
	 * set) and is no attachment or lock file.
	 */
	protected boolean isPacketFile(File file) {
		String name = file.getName();
		// The monitor's own lock file must never be posted.
		if (name.equals(LOCK_FILE)) {
			return false;
		}
		// Attachments are not packets; they travel with the packet file of the same base name.
		if (!StringTools.isEmpty(attachmentExtension) && matches(attachmentExtension, extension(name))) {
			return false;
		}
		// The marker is a plain, case-sensitive substring test, unlike the wildcard tests.
		if (!StringTools.isEmpty(packetMarker) && !name.contains(packetMarker)) {
			return false;
		}
		return matches(monitorPattern, name) && matches(monitorExtension, extension(name));
	}

	/**
	 * A file included in the output as it is, without being passed to the service.
	 */
	protected boolean isTransparentFile(File file) {
		if (!transparentFiles) {
			return false;
		}
		String name = file.getName();
		return matches(transparentPattern, name) && matches(transparentExtension, extension(name));
	}

	private void logPacket(IStringEvaluator evaluator, File input, String result) {
		if (StringTools.isEmpty(packetLogFileName)) {
			return;
		}
		try {
			File logFile = new File(evaluate(evaluator, packetLogFileName));
			// A relative log name is placed in the output directory if one is set, otherwise in
			// the working directory.
			if (!logFile.isAbsolute() && getOutputDir() != null) {
				logFile = new File(getOutputDir(), logFile.getPath());
			}
			// Appends one line per packet: time in milliseconds, input path and result.
			try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
				out.println(System.currentTimeMillis() + ";" + input.getPath() + ";" + result); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			Log.log(Level.WARN, "can't write packet log", e); //$NON-NLS-1$
		}
	}

	/**
	 * Move <code>file</code> into <code>dir</code> under the name computed from
	 * <code>template</code> (or <code>collision</code>, if that name is taken).
	 */
	private File place(File dir, String template, String collision, IStringEvaluator evaluator) throws IOException {
		// The file is not moved here. The caller moves or writes the target and replaces any
		// existing file there, including when the collision name is taken too.
		if (dir == null) {
			throw new IOException("no directory"); //$NON-NLS-1$
		}
		Files.createDirectories(dir.toPath());
		File target = new File(dir, evaluate(evaluator, template));
		if (target.exists() && !StringTools.isEmpty(collision)) {
			target = new File(dir, evaluate(evaluator, collision));
		}
		return target;
	}

	/**
	 * Process one file of the monitor directory.
	 * 
	 * @return false if the service is unavailable and processing is to be suspended.
	 */
	protected boolean processFile(File monitorDir, File file) throws IOException {
		// The path of the parent relative to the monitor directory: "" for files at the top, e.g.
		// "a/b" for a file in monitorDir/a/b.
		String relativePath = monitorDir.toPath().relativize(file.getParentFile().toPath()).toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_INPUTFILENAME, file.getName());
		params.put(PARAM_INPUTFILEBASENAME, baseName(file.getName()));
		params.put(PARAM_INPUTFILEEXTENSION, extension(file.getName()));
		params.put(PARAM_INPUTFILEPATH, file.getAbsolutePath());
		params.put(PARAM_RELATIVEPATH, relativePath);
		if (!StringTools.isEmpty(outputMarker)) {
			params.put("outputMarker", outputMarker); //$NON-NLS-1$
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		// scan is public, so files may be processed on more than one thread; the lock keeps
		// request numbers unique.
		synchronized (this) {
			attributes.put(ATTR_REQUESTID, String.valueOf(++requestCounter));
		}
		IStringEvaluator evaluator = createEvaluator(params, attributes);
		List<File> attachments = new ArrayList<File>();
		// Attachments are siblings with the same base name and the attachment extension, gathered
		// before the packet is moved.
		if (!StringTools.isEmpty(attachmentExtension)) {
			File[] siblings = file.getParentFile().listFiles();
			for (File sibling : siblings == null ? new File[0] : siblings) {
				if (sibling.isFile() && baseName(sibling.getName()).equals(baseName(file.getName()))
						&& matches(attachmentExtension, extension(sibling.getName()))) {
					attachments.add(sibling);
				}
			}
		}
		// Transparent files go to the output unposted. Their attachments are left where they are.
		if (isTransparentFile(file)) {
			File target = place(getOutputDir(), outputFileName, outputFileNameCollision, evaluator);
			Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			logPacket(evaluator, file, "transparent"); //$NON-NLS-1$
			return true;
		}
		// The timestamp is read before anything moves, so keepLastModified can copy the input's
		// time onto the output.
		byte[] content = Files.readAllBytes(file.toPath());
		long lastModified = file.lastModified();
		ULSResponse response = null;
		IOException failure = null;
		// There are retry count + 1 attempts, with waits only between them. E.g. a retry count of
		// 2 gives 3 attempts and 2 waits. An interrupted wait stops retrying and keeps the last
		// failure.
		for (int attempt = 0; attempt <= getRetryCount(); attempt++) {
			try {
				response = dispatch(params, "application/octet-stream", content); //$NON-NLS-1$
				failure = null;
				break;
			} catch (IOException e) {
				failure = e;
				if (attempt < getRetryCount() && !sleep(retryDelay)) {
					break;
				}
			}
		}
		// Checked before any move, so neither the file nor its attachments change place.
		if (response != null && response.isRetry()) {
			// the service is unavailable; the file stays for the next scan
			return false;
		}
		if (response != null && response.isOk()) {
			// With discardInput no output is written, but the input is still retired.
			if (!discardInput) {
				// Output is written before the input is retired. If writing throws, the input
				// stays in the monitor directory and is tried again on the next scan.
				File target = place(getOutputDir(), outputFileName, outputFileNameCollision, evaluator);
				Files.write(target.toPath(), response.getContent());
				if (keepLastModified) {
					target.setLastModified(lastModified);
				}
			}
			retire(file, evaluator);
			for (File attachment : attachments) {
				retire(attachment, evaluator);
			}
			logPacket(evaluator, file, "ok"); //$NON-NLS-1$
		} else {
			// A null response means every attempt threw; otherwise the service answered with a
			// status that is not ok.
			String reason = response == null ? String.valueOf(failure) : "status " + response.getStatus(); //$NON-NLS-1$
			Log.warn("packet {} failed ({})", file, reason); //$NON-NLS-1$
			File target = place(getErrorDir(), errorFileName, errorFileNameCollision, evaluator);
			Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Attachments go beside the error file under their own names; the error templates do
			// not apply to them.
			for (File attachment : attachments) {
				Files.move(attachment.toPath(), new File(target.getParentFile(), attachment.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			logPacket(evaluator, file, "error " + reason); //$NON-NLS-1$
			// Rethrowing lets scanDir mark the directory as failed.
			if (failure != null) {
				throw failure;
			}
			throw new IOException("packet " + file + " failed (" + reason + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return true;
	}

	/**
	 * Remove a processed input: deleted at once, or moved into the temp directory (where it is
	 * deleted after {@link #getDeleteAfter()} seconds).
	 */
	private void retire(File file, IStringEvaluator evaluator) throws IOException {
		File tempDir = getTempDir();
		// Without a temp directory, processed files are deleted.
		if (deleteImmediately || tempDir == null) {
			Files.deleteIfExists(file.toPath());
		} else {
			Files.createDirectories(tempDir.toPath());
			// A file of the same name already in the temp directory is replaced.
			Files.move(file.toPath(), new File(tempDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * A directory name relative to the working directory; null for an empty name.
	 */
	protected File resolveDir(String name) {
		if (StringTools.isEmpty(name)) {
			return null;
		}
		try {
			// The name may contain expressions; if evaluation fails, the raw name is used.
			// Relative results resolve against the working directory.
			return new File(String.valueOf(TaggedStringEvaluator.decorate(ExpressionEvaluator.get()).evaluate(name,
					null)));
		} catch (Exception e) {
			return new File(name);
		}
	}

	/**
	 * The monitor loop: scan, then wait for the monitor delay.
	 */
	protected void run() {
		// The loop ends once stopListening clears monitorThread or another thread replaces it.
		while (monitorThread == Thread.currentThread()) {
			int delay = monitorDelay;
			try {
				// While the service is unavailable, the next scan waits testDelay instead of
				// monitorDelay.
				if (!scan()) {
					delay = testDelay;
				}
				deleteExpired();
			} catch (Exception e) {
				Log.log(Level.WARN, "scan of " + getMonitorDir() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// An interrupt during the wait ends the thread.
			if (!sleep(delay)) {
				return;
			}
		}
	}

	/**
	 * Process the files of the monitor directory once.
	 * 
	 * @return false if the service is unavailable.
	 */
	public boolean scan() {
		File monitorDir = getMonitorDir();
		if (monitorDir == null || !monitorDir.isDirectory()) {
			return true;
		}
		return scanDir(monitorDir, monitorDir);
	}

	private boolean scanDir(File monitorDir, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		// Sorting fixes the order in which files are processed: by pathname, with subdirectories
		// in between.
		Arrays.sort(files);
		boolean failed = false;
		for (File file : files) {
			if (file.isDirectory()) {
				// Output, error and temp directories are skipped so results placed inside the
				// monitor directory are not fed back in.
				if (scanSubDir && !file.equals(getOutputDir()) && !file.equals(getErrorDir()) && !file.equals(getTempDir())) {
					// An unavailable service in a subdirectory stops the whole scan.
					if (!scanDir(monitorDir, file)) {
						return false;
					}
					String[] left = file.list();
					// Only directories emptied by this scan's processing (or already empty) are
					// removed.
					if (deleteSubdirectories && left != null && left.length == 0) {
						file.delete();
					}
				}
				continue;
			}
			// An earlier file in this loop may have moved this one, e.g. as its attachment.
			if (!file.exists() || !(isPacketFile(file) || isTransparentFile(file))) {
				continue;
			}
			try {
				// The failed flag is per directory. Once set, the remaining files go to the error
				// directory unposted, under their own names.
				if (failed && packetGlobalErrorHandling && getErrorDir() != null) {
					// the whole directory fails with its first failing file
					Files.createDirectories(getErrorDir().toPath());
					Files.move(file.toPath(), new File(getErrorDir(), file.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
					continue;
				}
				if (!processFile(monitorDir, file)) {
					return false;
				}
			} catch (IOException e) {
				failed = true;
				Log.log(Level.WARN, "processing " + file + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return true;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		setAttribute(element, "monitorDir", monitorDirName); //$NON-NLS-1$
		setAttribute(element, "monitorPattern", monitorPattern); //$NON-NLS-1$
		setAttribute(element, "monitorExtension", monitorExtension); //$NON-NLS-1$
		setAttribute(element, "monitorDelay", String.valueOf(monitorDelay)); //$NON-NLS-1$
		setAttribute(element, "scanSubDir", String.valueOf(scanSubDir)); //$NON-NLS-1$
		setAttribute(element, "lockMonitorDir", String.valueOf(lockMonitorDir)); //$NON-NLS-1$
		setAttribute(element, "tempDir", tempDirName); //$NON-NLS-1$
		setAttribute(element, "outputDir", outputDirName); //$NON-NLS-1$
		setAttribute(element, "outputFileName", outputFileName); //$NON-NLS-1$
		setAttribute(element, "outputFileNameCollision", outputFileNameCollision); //$NON-NLS-1$
		setAttribute(element, "outputMarker", outputMarker); //$NON-NLS-1$
		setAttribute(element, "errorDir", errorDirName); //$NON-NLS-1$
		setAttribute(element, "errorFileName", errorFileName); //$NON-NLS-1$
		setAttribute(element, "errorFileNameCollision", errorFileNameCollision); //$NON-NLS-1$
		setAttribute(element, "packetMarker", packetMarker); //$NON-NLS-1$
		setAttribute(element, "packetLogFileName", packetLogFileName); //$NON-NLS-1$
		setAttribute(element, "packetGlobalErrorHandling", String.valueOf(packetGlobalErrorHandling)); //$NON-NLS-1$
		setAttribute(element, "attachmentExtension", attachmentExtension); //$NON-NLS-1$
		setAttribute(element, "transparentFiles", String.valueOf(transparentFiles)); //$NON-NLS-1$
		setAttribute(element, "transparentPattern", transparentPattern); //$NON-NLS-1$
		setAttribute(element, "transparentExtension", transparentExtension); //$NON-NLS-1$
		setAttribute(element, "deleteImmediately", String.valueOf(deleteImmediately)); //$NON-NLS-1$
		setAttribute(element, "deleteAfter", String.valueOf(deleteAfter)); //$NON-NLS-1$
		setAttribute(element, "deleteSubdirectories", String.valueOf(deleteSubdirectories)); //$NON-NLS-1$
		setAttribute(element, "discardInput", String.valueOf(discardInput)); //$NON-NLS-1$
		setAttribute(element, "keepLastModified", String.valueOf(keepLastModified)); //$NON-NLS-1$
		setAttribute(element, "retryDelay", String.valueOf(retryDelay)); //$NON-NLS-1$
		setAttribute(element, "testDelay", String.valueOf(testDelay)); //$NON-NLS-1$
	}

	private void setAttribute(IElement element, String name, String value) {
		// Null settings are omitted, so configure falls back to defaults for them.
		if (value != null) {
			element.setAttributeValue(name, value);
		}
	}

	public void setAttachmentExtension(String attachmentExtension) {
		this.attachmentExtension = attachmentExtension;
	}

	public void setDeleteAfter(int deleteAfter) {
		this.deleteAfter = deleteAfter;
	}

	public void setDeleteImmediately(boolean deleteImmediately) {
		this.deleteImmediately = deleteImmediately;
	}

	public void setDeleteSubdirectories(boolean deleteSubdirectories) {
		this.deleteSubdirectories = deleteSubdirectories;
	}

	public void setDiscardInput(boolean discardInput) {
		this.discardInput = discardInput;
	}

	public void setErrorDir(String errorDir) {
		this.errorDirName = errorDir;
	}

	public void setErrorFileName(String errorFileName) {
		this.errorFileName = errorFileName;
	}

	public void setErrorFileNameCollision(String errorFileNameCollision) {
		this.errorFileNameCollision = errorFileNameCollision;
	}

	public void setKeepLastModified(boolean keepLastModified) {
		this.keepLastModified = keepLastModified;
	}

	public void setLockMonitorDir(boolean lockMonitorDir) {
		this.lockMonitorDir = lockMonitorDir;
	}

	public void setMonitorDelay(int monitorDelay) {
		this.monitorDelay = monitorDelay;
	}

	public void setMonitorDir(String monitorDir) {
		this.monitorDirName = monitorDir;
	}

	public void setMonitorExtension(String monitorExtension) {
		this.monitorExtension = monitorExtension;
	}

	public void setMonitorPattern(String monitorPattern) {
		this.monitorPattern = monitorPattern;
	}

	public void setOutputDir(String outputDir) {
		this.outputDirName = outputDir;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public void setOutputFileNameCollision(String outputFileNameCollision) {
		this.outputFileNameCollision = outputFileNameCollision;
	}

	public void setOutputMarker(String outputMarker) {
		this.outputMarker = outputMarker;
	}

	public void setPacketGlobalErrorHandling(boolean packetGlobalErrorHandling) {
		this.packetGlobalErrorHandling = packetGlobalErrorHandling;
	}

	public void setPacketLogFileName(String packetLogFileName) {
		this.packetLogFileName = packetLogFileName;
	}

	public void setPacketMarker(String packetMarker) {
		this.packetMarker = packetMarker;
	}

	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}

	public void setScanSubDir(boolean scanSubDir) {
		this.scanSubDir = scanSubDir;
	}

	public void setTempDir(String tempDir) {
		this.tempDirName = tempDir;
	}

	public void setTestDelay(int testDelay) {
		this.testDelay = testDelay;
	}

	public void setTransparentExtension(String transparentExtension) {
		this.transparentExtension = transparentExtension;
	}

	public void setTransparentFiles(boolean transparentFiles) {
		this.transparentFiles = transparentFiles;
	}

	public void setTransparentPattern(String transparentPattern) {
		this.transparentPattern = transparentPattern;
	}

	/**
	 * @return false if interrupted.
	 */
	private boolean sleep(int seconds) {
		try {
			// Waits at least one second, so a delay of 0 or less cannot spin; 0 becomes 1000 ms.
			Thread.sleep(Math.max(1, seconds) * 1000L);
			return true;
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers and later waits still see it.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Lock the monitor directory (if so configured) and start the monitor thread.
	 */
	@Override
	protected void startListening() throws Exception {
		File monitorDir = getMonitorDir();
		if (monitorDir == null) {
			throw new ConfigurationException("monitorDir is required property"); //$NON-NLS-1$
		}
		Files.createDirectories(monitorDir.toPath());
		if (lockMonitorDir) {
			// The lock file stays open for the listener's lifetime. tryLock gives null if another
			// process holds the lock.
			lockFile = new RandomAccessFile(new File(monitorDir, LOCK_FILE), "rw"); //$NON-NLS-1$
			lock = lockFile.getChannel().tryLock();
			if (lock == null) {
				lockFile.close();
				lockFile = null;
				throw new IOException("monitor directory " + monitorDir + " locked by another monitor"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		Thread thread = new Thread(this::run, "file system monitor " + monitorDir); //$NON-NLS-1$
		// Daemon, so a running monitor does not keep the JVM alive.
		thread.setDaemon(true);
		// Set before start so that run's loop condition already holds.
		monitorThread = thread;
		thread.start();
	}

	@Override
	protected void stopListening() throws Exception {
		Thread thread = monitorThread;
		// Clearing the field is the stop signal, and the interrupt cuts short a running sleep. The
		// lock is released only after the thread ends or the 10 second wait expires.
		monitorThread = null;
		if (thread != null) {
			thread.interrupt();
			thread.join(10000);
		}
		if (lock != null) {
			lock.release();
			lock = null;
		}
		if (lockFile != null) {
			lockFile.close();
			lockFile = null;
		}
	}

}
