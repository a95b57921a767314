package de.obvara.swing.viewer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.reflect.IRelationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * Needs a display (CI runs Xvfb).
 */
class AbstractObjectListViewerTest {

	/**
	 * An item that tells its one listener of attribute changes.
	 */
	static class Item implements INotificationSupport {
		INotificationListener listener;

		@Override
		public void addNotificationListener(EventType type, INotificationListener listener) {
			this.listener = listener;
		}

		@Override
		public void removeNotificationListener(EventType type, INotificationListener listener) {
			this.listener = null;
		}
	}

	/**
	 * Lists the items of a list value; the edit is cancelled while {@link #cancelEdit} is set.
	 */
	static class ListViewer extends AbstractObjectListViewer {
		boolean cancelEdit;

		ListViewer() {
			super(0);
			setRelationProvider(new IRelationHandler<List<Object>, Object>() {
				@Override
				public Object[] get(List<Object> host) {
					return host.toArray();
				}

				@Override
				public Object insert(List<Object> host, Object newValue) {
					host.add(newValue);
					return newValue;
				}

				@Override
				public Object remove(List<Object> host, Object oldValue) {
					return host.remove(oldValue) ? oldValue : null;
				}

				@Override
				public Object update(List<Object> host, Object oldValue, Object newValue) {
					host.set(host.indexOf(oldValue), newValue);
					return newValue;
				}
			});
		}

		@Override
		protected TableModel createModel() {
			return new AbstractTableModel() {
				@Override
				public int getColumnCount() {
					return 1;
				}

				@Override
				public int getRowCount() {
					return ((List<?>) getValue()).size();
				}

				@Override
				public Object getValueAt(int row, int column) {
					return row < 0 ? null : ((List<?>) getValue()).get(row);
				}
			};
		}

		@Override
		protected Object elementEdit(Object element, boolean create) {
			return cancelEdit ? null : element;
		}
	}

	@Test
	void cancelledEditKeepsTheItem() {
		List<Object> items = new ArrayList<Object>(Arrays.asList("a", "b"));
		ListViewer viewer = new ListViewer();
		viewer.setValue(items);
		viewer.setSingleSelection("b");
		viewer.cancelEdit = true;

		viewer.elementEdit();

		assertEquals(Arrays.asList("a", "b"), items);
	}

	@Test
	void deleteButtonOnTheEventThreadRemovesTheItem() throws Exception {
		List<Object> items = new ArrayList<Object>(Arrays.asList("a", "b"));
		SwingUtilities.invokeAndWait(() -> {
			ListViewer viewer = new ListViewer();
			viewer.setValue(items);
			viewer.setSingleSelection("a");

			viewer.getBtnDelete().doClick();

			assertEquals(Arrays.asList("b"), items);
			assertEquals("b", viewer.getSingleSelection());
		});
	}

	@Test
	void itemChangeOnTheEventThreadIsHandled() throws Exception {
		Item item = new Item();
		SwingUtilities.invokeAndWait(() -> {
			ListViewer viewer = new ListViewer();
			viewer.setValue(new ArrayList<Object>(Arrays.asList(item)));
			viewer.armItem(item);

			item.listener.handleEvent(new AttributeChangedEvent<Item, String>(item, "name",
					"old", "new"));
		});
	}
}
