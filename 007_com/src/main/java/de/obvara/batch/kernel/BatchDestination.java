package de.obvara.batch.kernel;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The destination of a {@link BatchDestinationTemplate} in one run: collects the targets handed
 * over and, if the template says so, copies them to its path (deleting the source if wanted).
 */
public class BatchDestination implements IBatchDestination, IPresentationSupport,
		INotificationSupport {

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final BatchRun run;

	private final List<IBatchTarget> targets = new ArrayList<>();

	private final BatchDestinationTemplate template;

	public BatchDestination(BatchRun run, BatchDestinationTemplate template) {
		this.run = run;
		this.template = template;
	}

	@Override
	public void add(IBatchTarget target) throws BatchException {
		// The target is first turned into its transferable form. A file target passes itself
		// through unchanged.
		IBatchTarget transferable = target.createTransferable(this);
		if (isCopySource()) {
			// Without copying, the transferable is stored as is and no file is touched.
			transferable = copy(transferable);
		}
		synchronized (targets) {
			targets.add(transferable);
		}
		// Notification happens outside the lock, so listeners never run while holding the target
		// list's monitor.
		dispatcher.triggerChanged("targets", null, transferable); //$NON-NLS-1$
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	protected IBatchTarget copy(IBatchTarget target) throws BatchException {
		File source = target.getPathResolved();
		File dir = template.getPathResolved();
		// Nothing is copied for a target without a file, a destination without a path, or a
		// folder. The target passes through unchanged, and its children are not copied.
		if (source == null || dir == null || !source.isFile()) {
			return target;
		}
		// The copy keeps the source's file name; an existing file of that name is replaced.
		File destination = new File(dir, source.getName());
		try {
			// The destination directory is created on demand.
			Files.createDirectories(dir.toPath());
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The source is deleted only when wanted, not read-only, and not the very file just
			// written. Deleting the latter would remove the only copy.
			if (isDeleteSource() && !target.isReadOnly()
					&& !Files.isSameFile(source.toPath(), destination.toPath())) {
				Files.delete(source.toPath());
			}
		} catch (IOException e) {
			// Files copied before the failure stay in place.
			throw new BatchException(e.getMessage(), e);
		}
		// The copy gets no companion source and starts with no children. Each child, such as an
		// attachment, is copied into the same directory and attached to the copy.
		IBatchTarget copy = target.createEmpty(null, destination);
		for (IBatchTarget child : target.getChildren()) {
			copy.attach(copy(child));
		}
		return copy;
	}

	@Override
	public String getDescription() {
		return template.getDescription();
	}

	@Override
	public String getIconName() {
		return template.getIconName();
	}

	@Override
	public String getLabel() {
		return template.getLabel();
	}

	@Override
	public String getName() {
		return template.getName();
	}

	public BatchRun getRun() {
		return run;
	}

	@Override
	public List<IBatchTarget> getTargets() {
		synchronized (targets) {
			return Collections.unmodifiableList(new ArrayList<>(targets));
		}
	}

	public BatchDestinationTemplate getTemplate() {
		return template;
	}

	@Override
	public String getTip() {
		return template.getTip();
	}

	public boolean isCopySource() {
		return template.isCopySource();
	}

	public boolean isDeleteSource() {
		return template.isDeleteSource();
	}

	@Override
	public boolean isEmpty() {
		synchronized (targets) {
			return targets.isEmpty();
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
