package de.obvara.batch.kernel;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A file or folder as batch target. A folder has its files (matching the regex filter) and, if
 * recursive, its sub folders as children; a file has its attachments as children.
 */
public class BatchFileTarget extends BatchTarget {

	private String attachmentsTemplate;

	private File currentFile;

	private boolean readOnly;

	/**
	 * True by default, so a folder target built without a template includes its sub folders.
	 */
	private boolean recursive = true;

	private String regexFilter;

	private File sourceFile;

	public BatchFileTarget(BatchRun run, IBatchNode companionSource) {
		super(run, companionSource);
	}

	public BatchFileTarget(BatchRun run, IBatchNode companionSource, File file) {
		super(run, companionSource);
		this.sourceFile = file;
		this.currentFile = file;
	}

	/**
	 * Attach the files beside this file whose names match the attachments template; in the
	 * template <code>${name}</code> stands for the name of this file without extension.
	 */
	public void createAttachments() {
		// Attachments exist only for regular files with a non-blank template.
		if (attachmentsTemplate == null || attachmentsTemplate.trim().isEmpty() || currentFile == null
				|| !currentFile.isFile()) {
			return;
		}
		String baseName = FileTools.getBaseName(currentFile.getName());
		Pattern pattern;
		try {
			// The base name is quoted so its characters match literally. For example, file
			// "scan.pdf" with template "${name}_.*\.xml" matches "scan_1.xml".
			String regex = (String) TaggedStringEvaluator.decorate(MapResolver.create("name", //$NON-NLS-1$
					Pattern.quote(baseName))).evaluate(attachmentsTemplate, Args.create());
			pattern = Pattern.compile(regex);
		} catch (EvaluationException | RuntimeException e) {
			// An undefined expression or an invalid regex (PatternSyntaxException is a
			// RuntimeException) silently yields no attachments.
			return;
		}
		// listFiles gives null on an I/O error; this is treated as no siblings.
		File[] siblings = currentFile.getParentFile() == null ? null : currentFile.getParentFile()
				.listFiles();
		if (siblings == null) {
			return;
		}
		// Sorted by path, so attachments come in a stable order.
		Arrays.sort(siblings);
		for (File sibling : siblings) {
			// The file itself is never its own attachment, even if its name matches.
			if (sibling.isFile() && !sibling.equals(currentFile)
					&& pattern.matcher(sibling.getName()).matches()) {
				BatchFileTarget attachment = new BatchFileTarget(getRun(), this, sibling);
				// Attachments inherit read-only, so a destination never deletes their source.
				attachment.setReadOnly(readOnly);
				attach(attachment);
			}
		}
	}

	@Override
	protected List<IBatchTarget> createChildren() {
		List<IBatchTarget> result = new ArrayList<>();
		if (currentFile == null || !currentFile.isDirectory()) {
			return result;
		}
		File[] files = currentFile.listFiles();
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		// The filter applies to file names only, never to folders, and must match the whole name.
		// An invalid regex throws here.
		Pattern pattern = regexFilter == null ? null : Pattern.compile(regexFilter);
		for (File file : files) {
			if (file.isDirectory()) {
				// A non-recursive folder yields only its files.
				if (!recursive) {
					continue;
				}
			} else if (pattern != null && !pattern.matcher(file.getName()).matches()) {
				continue;
			}
			// Children share this node's companion source, whereas attachments take this target as
			// theirs.
			BatchFileTarget child = new BatchFileTarget(getRun(), getCompanionSource(), file);
			// Filter, recursion, attachments and read-only are handed down, so every level behaves
			// the same.
			child.regexFilter = regexFilter;
			child.recursive = recursive;
			child.attachmentsTemplate = attachmentsTemplate;
			child.readOnly = readOnly;
			child.createAttachments();
			result.add(child);
		}
		return result;
	}

	@Override
	public IBatchTarget createEmpty(IBatchNode newCompanionSource, File newCurrentFile) {
		// The source file is kept and only the current file changes. Filter, recursion and
		// attachments template are not carried over, and the new target starts without children.
		BatchFileTarget newTarget = new BatchFileTarget(getRun(), newCompanionSource, sourceFile);
		newTarget.setCurrentFile(newCurrentFile);
		newTarget.setReadOnly(readOnly);
		newTarget.setChecked(isChecked());
		newTarget.setChildren(new ArrayList<IBatchTarget>());
		newTarget.setState(getState());
		newTarget.setReason(getReason());
		return newTarget;
	}

	@Override
	public IBatchTarget createTransferable(IBatchDestination destination) throws BatchException {
		// The same instance goes to the destination. Copying in BatchDestination creates a new
		// target.
		return this;
	}

	@Override
	public boolean exists() {
		return currentFile != null && currentFile.exists();
	}

	@Override
	public String getIconName() {
		return isFolder() ? "icons/batchfolder" : "icons/batchfile"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public ILocator getLocator() {
		return currentFile == null ? null : new FileLocator(currentFile);
	}

	@Override
	public String getName() {
		return currentFile == null ? "" : currentFile.getName(); //$NON-NLS-1$
	}

	@Override
	public File getPathResolved() {
		return currentFile;
	}

	@Override
	public File getSourceFile() {
		return sourceFile;
	}

	/**
	 * Take file, filter, recursion and attachments from <code>template</code>.
	 */
	public void initFromTemplate(BatchFileSourceTemplate template) {
		// A template without a path leaves the target without a file, so it has no children and no
		// attachments.
		this.sourceFile = template.getPathResolved();
		this.currentFile = sourceFile;
		this.regexFilter = template.getRegexFilter();
		this.recursive = template.isRecursive();
		this.attachmentsTemplate = template.getAttachmentsTemplate();
		// The root's attachments are created here; children get theirs in createChildren.
		createAttachments();
	}

	@Override
	public boolean isFolder() {
		return currentFile != null && currentFile.isDirectory();
	}

	@Override
	public boolean isItem() {
		return !isFolder();
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setCurrentFile(File file) {
		this.currentFile = file;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
