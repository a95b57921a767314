/*
 * Shows the progress of running activities in a status area whose StackLayout switches between
 * three panels: a determinate bar with a label, an indeterminate activity bar with a label, and an
 * empty panel. Each reportStatus change from the application wraps the new ReportStatus in a
 * ReportStatusUpdater and appends it to a list kept on the widget item. The updater's callbacks
 * choose the panel and text, and every widget change is handed to Toolkit.invokeUpdate. Panels,
 * labels and the bar are stored as widget item attributes at creation so the update methods can
 * find them later.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.swt.SWTModelDrivenWidgetFactory;

import de.obvara.app.application.Application;
import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.activity.ui.IReportStatusUI;
import de.obvara.tools.activity.ui.ReportStatusUpdater;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;
import de.obvara.tools.ui.Toolkit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Widget;

public class SWTAppProgressDisplayFactory extends SWTModelDrivenWidgetFactory {

	/**
	 * Keys under which the created panels, labels, determinate bar and updater list are kept on
	 * the widget item.
	 */
	private static final Attribute ATTR_ACTIVITY = new Attribute(
			"activityBar"); //$NON-NLS-1$
	private static final Attribute ATTR_ACTIVITYLABEL = new Attribute(
			"activityLabel"); //$NON-NLS-1$
	private static final Attribute ATTR_EMPTY = new Attribute("empty"); //$NON-NLS-1$
	private static final Attribute ATTR_PROGRESS = new Attribute("progress"); //$NON-NLS-1$
	private static final Attribute ATTR_PROGRESSBAR = new Attribute(
			"progressBar"); //$NON-NLS-1$
	private static final Attribute ATTR_PROGRESSLABEL = new Attribute(
			"progressLabel"); //$NON-NLS-1$
	private static final Attribute ATTR_UPDATERS = new Attribute(
			"reportStatuses"); //$NON-NLS-1$

	public SWTAppProgressDisplayFactory() {
		super();
	}

	@Override
	protected Widget basicCreateImpl(WidgetItem widgetItem, Object data) {
		Composite parent = (Composite) data;
		// create a panel with a layout and three subcomponents:
		// - activity
		// - progress
		// - empty
		Composite container = new Composite(parent, SWT.NONE);
		StackLayout layout = new StackLayout();
		// All three panels are added to the stack before topControl is set. The empty panel starts
		// on top, so nothing shows until a status arrives. The updater list is stored on the item
		// before any reportStatus change can read it.
		container.setLayout(layout);

		// create and init the progress bar variant
		createProgressBar(widgetItem, container);
		// create and init the activity progress variant
		createActivityBar(widgetItem, container);
		// create and init an empty panel
		layout.topControl = createEmptyBar(widgetItem, container);
		// register our list of status
		widgetItem.setAttribute(ATTR_UPDATERS, new ArrayList());
		applySize(widgetItem, container, LayoutConstants
				.getMediumEntryFieldWidth(), -1);

		return container;
	}

	@Override
	protected void basicDisposeImpl(WidgetItem widgetItem) {
		super.basicDisposeImpl(widgetItem);
		widgetItem.removeAttribute(ATTR_ACTIVITY);
		widgetItem.removeAttribute(ATTR_ACTIVITYLABEL);
		widgetItem.removeAttribute(ATTR_EMPTY);
		widgetItem.removeAttribute(ATTR_PROGRESS);
		widgetItem.removeAttribute(ATTR_PROGRESSBAR);
		widgetItem.removeAttribute(ATTR_PROGRESSLABEL);
	}

	/**
	 * Puts the empty panel on top, and does nothing when the item has no container.
	 */
	protected void clearStatus(IWidgetItem widgetItem) {
		final Composite container = (Composite) getImpl(widgetItem);
		if (container == null) {
			return;
		}
		final Composite empty = (Composite) widgetItem.getAttribute(ATTR_EMPTY);
		Runnable runnable = new Runnable() {
			public void run() {
				StackLayout layout = (StackLayout) container.getLayout();
				layout.topControl = empty;
				container.layout();
				container.update();
			}
		};
		Toolkit.get().invokeUpdate(runnable);
	}

	protected Composite createActivityBar(IWidgetItem widgetItem, Composite container) {
		Composite activity = new Composite(container, SWT.NONE);
		GridLayoutTools.applyLayout(activity, 2, false);
		widgetItem.setAttribute(ATTR_ACTIVITY, activity);
		Label label = new Label(activity, SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		widgetItem.setAttribute(ATTR_ACTIVITYLABEL, label);
		// The indeterminate bar is not stored as an attribute, because no update changes it; only
		// its label carries text.
		ProgressBar pg = new ProgressBar(activity, SWT.HORIZONTAL | SWT.INDETERMINATE);
		pg.setForeground(pg.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
		GridData pgLayout = new GridData();
		pgLayout.grabExcessVerticalSpace = true;
		pgLayout.widthHint = 50;
		pgLayout.verticalAlignment = SWT.CENTER;
		pg.setLayoutData(pgLayout);
		pg.setMinimum(0);
		pg.setMaximum(100);
		return activity;
	}

	protected Composite createEmptyBar(IWidgetItem widgetItem, Composite container) {
		Composite empty = new Composite(container, SWT.NONE);
		GridLayoutTools.applyLayout(empty, 1, false);
		new Label(empty, SWT.NONE);
		widgetItem.setAttribute(ATTR_EMPTY, empty);
		return empty;
	}

	protected Composite createProgressBar(IWidgetItem widgetItem, Composite container) {
		Composite progress = new Composite(container, SWT.NONE);
		GridLayoutTools.applyLayout(progress, 2, false);
		widgetItem.setAttribute(ATTR_PROGRESS, progress);
		Label label = new Label(progress, SWT.RIGHT);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		widgetItem.setAttribute(ATTR_PROGRESSLABEL, label);
		ProgressBar pg = new ProgressBar(progress, SWT.HORIZONTAL);
		GridData pgLayout = new GridData();
		pgLayout.grabExcessVerticalSpace = true;
		pgLayout.verticalAlignment = SWT.CENTER;
		pgLayout.widthHint = 50;
		pg.setLayoutData(pgLayout);
		pg.setMinimum(0);
		pg.setMaximum(100);
		widgetItem.setAttribute(ATTR_PROGRESSBAR, pg);
		return progress;
	}

	@Override
	protected INotificationSupport getModel(IWidgetItem widgetItem) {
		return (INotificationSupport) Application.get();
	}

	@Override
	protected void onModelChange(final IWidgetItem widgetItem, Event event) {
		Object attribute = ((AttributeChangedEvent) event).getAttribute();
		// Only reportStatus changes are handled, and the event's new value must be a ReportStatus.
		if ("reportStatus" //$NON-NLS-1$
				.equals(attribute)) {
			// create a new ReportStatusUpdater and register it in the list
			ReportStatus reportStatus = (ReportStatus) ((AttributeChangedEvent) event)
					.getNewValue();
			// This list, created in basicCreateImpl, is shared by all updaters of this widget item
			// and also serves as their lock.
			final List updaters = (List) widgetItem.getAttribute(ATTR_UPDATERS);
			ReportStatusUpdater updater = new ReportStatusUpdater(reportStatus,
					new IReportStatusUI() {

						// Runs when an updater finishes, removing it under the list's lock. If
						// none remain, the empty panel is shown. Otherwise the most recently added
						// remaining updater re-sends its state, so the display no longer shows the
						// finished one's text.
						public void clearStatus(ReportStatusUpdater source) {
							synchronized (updaters) {
								updaters.remove(source);
								if (updaters.isEmpty()) {
									SWTAppProgressDisplayFactory.this
											.clearStatus(widgetItem);
								} else {
									// advance to a state known to the next
									// reporter in line
									ReportStatusUpdater updater = (ReportStatusUpdater) updaters
											.get(updaters.size() - 1);
									updater.updateReportStatus();
								}
							}
						}

						public void updateStatus(ReportStatusUpdater source,
								String text) {
							SWTAppProgressDisplayFactory.this.updateStatus(
									widgetItem, text);
						}

						// The subtask name is shown when it is non-empty, otherwise the task name,
						// together with the progress value.
						public void updateStatus(ReportStatusUpdater source,
								String taskName, String subTaskName,
								float p) {
							String text = subTaskName;
							if (StringTools.isEmpty(text)) {
								text = taskName;
							}
							SWTAppProgressDisplayFactory.this.updateStatus(
									widgetItem, text, p);
						}
					});
			// The add uses the same lock as the removal in clearStatus.
			synchronized (updaters) {
				updaters.add(updater);
			}
			// The new updater is asked to push its state at once. It is now last in the list, so a
			// later clear falls back to it first.
			updater.updateReportStatus();
		}
	}

	/**
	 * Text-only updates switch to the activity panel. The widgets are looked up before scheduling
	 * and are changed only inside the runnable.
	 */
	protected void updateStatus(IWidgetItem widgetItem, final String text) {
		final Composite container = (Composite) getImpl(widgetItem);
		if (container == null) {
			return;
		}
		final Composite activity = (Composite) widgetItem
				.getAttribute(ATTR_ACTIVITY);
		final Label label = (Label) widgetItem.getAttribute(ATTR_ACTIVITYLABEL);
		Runnable runnable = new Runnable() {
			public void run() {
				label.setText(text);
				StackLayout layout = (StackLayout) container.getLayout();
				layout.topControl = activity;
				container.layout();
				container.update();
			}
		};
		Toolkit.get().invokeUpdate(runnable);
	}

	/**
	 * Progress updates switch to the determinate panel, whose bar runs 0 to 100. The (int) cast
	 * drops the fraction, so 42.9 shows as 42.
	 */
	protected void updateStatus(IWidgetItem widgetItem, final String text,
			final float p) {
		final Composite container = (Composite) getImpl(widgetItem);
		if (container == null) {
			return;
		}
		final Composite progress = (Composite) widgetItem
				.getAttribute(ATTR_PROGRESS);
		final Label label = (Label) widgetItem
				.getAttribute(ATTR_PROGRESSLABEL);
		final ProgressBar pg = (ProgressBar) widgetItem
				.getAttribute(ATTR_PROGRESSBAR);
		Runnable runnable = new Runnable() {
			public void run() {
				label.setText(text);
				pg.setSelection((int) p);
				StackLayout layout = (StackLayout) container.getLayout();
				layout.topControl = progress;
				container.layout();
				container.update();
			}
		};
		Toolkit.get().invokeUpdate(runnable);
	}

}
