/*
 * Shows validation messages in an SWT table with a severity icon, the message text and, when
 * timestamps are enabled, the time of day. setMessages feeds the message list to a JFace
 * TableViewer. An inline label provider maps column index 0 to the icon, 1 to the text and 2 to
 * the formatted time. Clicking a column header installs a Sorter for that column and flips the
 * direction on repeated clicks. With timestamps the table starts sorted by time in the UP
 * direction.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A SWT based table for a list of validation messages.
 */
public class MessagesControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TableViewer tableViewer;

	private TableColumn levelColumn;
	private TableColumn textColumn;
	private TableColumn timeColumn;

	/**
	 * A time-only format in the default locale, so messages from different days show no date.
	 */
	private DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.LONG);

	// this listener is responsible for sorting
	private Listener sortListener = new Listener() {
		// This method is called when a user clicks on one of the column
		// headers. The
		// intent is to sort the content according to the column and
		// the current direction.
		@Override
		public void handleEvent(Event e) {
			// The sorted column is compared by identity with the clicked one to decide whether to
			// flip the direction or restart it.
			TableColumn curColumn = tableViewer.getTable().getSortColumn();
			TableColumn newColumn = (TableColumn) e.widget;

			// get the current direction
			int direction = tableViewer.getTable().getSortDirection();
			// Example: clicking the text column twice gives UP, then DOWN; clicking the level
			// column afterwards restarts at UP.
			if (curColumn == newColumn) {
				if (direction == SWT.UP) {
					direction = SWT.DOWN;
				} else {
					direction = SWT.UP;
				}
			} else { // column changed
				tableViewer.getTable().setSortColumn(newColumn);
				direction = SWT.UP;
			}

			// set the new direction
			tableViewer.getTable().setSortDirection(direction);
			// Installing a new Sorter replaces the previous one and makes the viewer re-sort its
			// rows.
			tableViewer.setSorter(new Sorter(newColumn, direction));
		}
	};

	private boolean showTimestamps;

	private ITableLabelProvider tableLabelProvider = new ITableLabelProvider() {
		public void dispose() {
		}

		public Image getColumnImage(Object element, int columnIndex) {
			// Only column 0 carries an icon; the text and time columns show text only.
			if (columnIndex != 0) {
				return null;
			}
			IValidationMessage message = (IValidationMessage) element;

			String iconName = null;
			switch (message.getSeverity()) {
			case IValidationState.SEVERITY_ERROR:
				iconName = "icons/error";
				break;
			case IValidationState.SEVERITY_WARNING:
				iconName = "icons/warning";
				break;
			case IValidationState.SEVERITY_INFO:
				iconName = "icons/info";
				break;
			default:
				break;
			}
			// Icons are looked up at small size relative to CommonStateControl and its class
			// loader; a severity outside the three cases leaves iconName null.
			return SWTTools.getImage(iconName,
					CommonStateControl.class,
					CommonStateControl.class.getClassLoader(),
					EnumIconSize.SMALL,
					getDisplay(),
					true);
		}

		public String getColumnText(Object element, int columnIndex) {
			IValidationMessage message = (IValidationMessage) element;
			// Index 1 is the text column and index 2 the time column, matching the order in which
			// initialize creates the columns.
			if (columnIndex == 1) {
				return message.getText();
			}
			if (columnIndex == 2) {
				return dateFormat.format(message.getTimestamp());
			}
			return null;
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	};

	/**
	 * Create a new control with timestamps.
	 * 
	 * 
	 * @param parent
	 *            The parent composite.
	 */
	public MessagesControl(Composite parent) {
		this(parent, true);
	}

	/**
	 * Create a new control.
	 * 
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param showTimestamps
	 *            flag if timestamps should be shown.
	 */
	public MessagesControl(Composite parent, boolean showTimestamps) {
		super(parent, SWT.NONE);
		this.showTimestamps = showTimestamps;
		initialize();
	}

	protected void initialize() {
		setLayout(new FillLayout());
		Table table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// first widget column
		levelColumn = new TableColumn(table, SWT.NONE);
		levelColumn.setText(Msg.getString("MessagesControl.LabelMessageLevel", new Object[0]));
		levelColumn.addListener(SWT.Selection, sortListener);
		levelColumn.setAlignment(SWT.CENTER);
		levelColumn.setWidth(40);

		// column text
		textColumn = new TableColumn(table, SWT.NONE);
		textColumn.setText(Msg.getString("MessagesControl.LabelMessageText", new Object[0]));
		textColumn.addListener(SWT.Selection, sortListener);
		// The widths keep the same total in both modes: 40 + 270 + 80 with timestamps and 40 + 350
		// without, both 390 pixels.
		if (showTimestamps) {
			textColumn.setWidth(270);
			// column time
			timeColumn = new TableColumn(table, SWT.NONE);
			timeColumn.setText(Msg.getString("MessagesControl.LabelMessageTime", new Object[0]));
			timeColumn.addListener(SWT.Selection, sortListener);
			timeColumn.setAlignment(SWT.CENTER);
			timeColumn.setWidth(80);
		} else {
			textColumn.setWidth(350);
		}

		tableViewer = new TableViewer(table);
		// ArrayContentProvider accepts the List passed to setMessages directly as the viewer
		// input.
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(tableLabelProvider);

		if (showTimestamps) {
			tableViewer.setColumnProperties(new String[] { "level", "text",
					"time" });
			// Sort column, direction indicator and Sorter are set together so the header arrow
			// matches the actual order; without timestamps no sorter is set and rows keep their
			// input order.
			tableViewer.getTable().setSortColumn(timeColumn);
			tableViewer.getTable().setSortDirection(SWT.UP);
			tableViewer.setSorter(new Sorter(timeColumn, SWT.UP));
		} else {
			tableViewer.setColumnProperties(new String[] { "level", "text" });
		}

	}

	/**
	 * Replaces the viewer input; the current Sorter, if any, orders the new list.
	 */
	public void setMessages(List<IValidationMessage> messages) {
		tableViewer.setInput(messages);
	}

	/**
	 * The messages sorter
	 */
	protected class Sorter extends ViewerSorter {
		private TableColumn column;
		private int dir;

		public Sorter(TableColumn column, int dir) {
			this.column = column;
			this.dir = dir;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			IValidationMessage m1 = (IValidationMessage) e1;
			IValidationMessage m2 = (IValidationMessage) e2;
			int result = 0;
			// For the level column a lower severity value yields 1, so under SWT.UP messages with
			// a higher numeric severity come first.
			if (column == levelColumn) {
				if (m1.getSeverity() == m2.getSeverity()) {
					result = 0;
				} else if (m1.getSeverity() < m2.getSeverity()) {
					result = 1;
				} else {
					result = -1;
				}
			}
			// Columns are compared by identity, so at most one branch matches; a column matching
			// none leaves result at 0.
			if (column == textColumn) {
				result = m1.getText().compareTo(m2.getText());
			}
			if (column == timeColumn) {
				result = m1.getTimestamp().compareTo(m2.getTimestamp());
			}
			// DOWN simply negates the ascending result, for example 1 becomes -1.
			if (dir == SWT.DOWN) {
				result = -result;
			}
			return result;
		}
	}
}
