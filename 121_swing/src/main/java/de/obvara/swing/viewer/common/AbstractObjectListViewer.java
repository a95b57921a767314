package de.obvara.swing.viewer.common;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IRelationHandler;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Show a list of objects and perform actions on the list accordingly.
 * 
 */
abstract public class AbstractObjectListViewer extends Viewer {

	/**
	 * Button flags are bit masks, combined with OR; NONE shows no buttons. For example EDITABLE |
	 * DELETEABLE | INSERTABLE is 1 + 2 + 4 = 7.
	 */
	public static final int NONE = 0;

	public static final int EDITABLE = 1;

	public static final int DELETEABLE = 1 << 1;

	public static final int INSERTABLE = 1 << 2;

	public static final int SORTABLE = 1 << 3;

	public static final int COPYABLE = 1 << 4;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Items currently carrying listenItemChange, so disarmItems can detach every one of them
	 * later.
	 */
	private Set<Object> armed;

	private INotificationListener listenItemChange;

	private INotificationListener listenValueChange;

	private JTable tableControl;

	private JButton btnAdd;

	private JButton btnCopy;

	private JButton btnDelete;

	private JButton btnEdit;

	private JButton btnUp;

	private JButton btnDown;

	private final int buttonFlags;

	private boolean buttonShowImage;

	private boolean buttonShowText;

	private IRelationHandler relationProvider;

	protected AbstractObjectListViewer(int style) {
		// Default buttons are edit, delete and insert; copy and sort stay off unless requested.
		this(style, EDITABLE | DELETEABLE | INSERTABLE);
	}

	protected AbstractObjectListViewer(int style, int buttonFlags) {
		super(style);
		this.buttonFlags = buttonFlags;
		// Runs from the constructor, so every field and override it reads must already be usable
		// before subclass constructors run.
		createButtons();
	}

	/**
	 * Listens for attribute changes on items that support notification; plain objects are still
	 * recorded so disarming stays symmetric.
	 */
	protected void armItem(Object element) {
		if (element instanceof INotificationSupport) {
			((INotificationSupport) element).addNotificationListener(
					AttributeChangedEvent.ID, listenItemChange);
		}
		armed.add(element);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// A new model replaces the table model on every view update, so button state is recomputed
		// right after for the new rows.
		tableControl.setModel(createModel());
		onSelectionChanged();
	}

	/**
	 * Create buttons and register event handlers specified by the button
	 * flags.
	 */
	protected void createButtons() {
		// remove old buttons
		if (btnUp != null) {
			// Old buttons are removed first so that calling this again with other flags leaves no
			// duplicates on the panel.
			getControl().remove(btnUp);
			btnUp = null;
		}
		if (btnDown != null) {
			getControl().remove(btnDown);
			btnDown = null;
		}
		if (btnAdd != null) {
			getControl().remove(btnAdd);
			btnAdd = null;
		}
		if (btnCopy != null) {
			getControl().remove(btnCopy);
			btnCopy = null;
		}
		if (btnDelete != null) {
			getControl().remove(btnDelete);
			btnDelete = null;
		}
		if (btnEdit != null) {
			getControl().remove(btnEdit);
			btnEdit = null;
		}
		if (isInsertable()) {
			btnAdd = new JButton();
			if (isButtonShowText()) {
				btnAdd.setText(Msg.getString("AbstractObjectListViewer.btnAdd.label")); //$NON-NLS-1$
			}
			if (isButtonShowImage()) {
				// TODO add image
			}
			btnAdd.setToolTipText(Msg
					.getString("AbstractObjectListViewer.btnAdd.tip")); //$NON-NLS-1$
			btnAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent directEvent) {
					elementAdd();
				}
			});
			// These constraints are built but not passed to add, so the button is placed with the
			// panel's default constraints.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 1;
			getControl().add(btnAdd);
		}
		if (isCopyable()) {
			btnCopy = new JButton();
			if (isButtonShowText()) {
				btnCopy.setText(Msg
						.getString("AbstractObjectListViewer.btnCopy.label")); //$NON-NLS-1$
			}
			if (isButtonShowImage()) {
				// TODO add image
			}
			btnCopy.setToolTipText(Msg
					.getString("AbstractObjectListViewer.btnCopy.tip")); //$NON-NLS-1$
			btnCopy.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent directEvent) {
					elementCopy();
				}
			});
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 1;
			getControl().add(btnCopy);
		}
		if (isEditable()) {
			btnEdit = new JButton();
			if (isButtonShowText()) {
				btnEdit.setText(Msg
						.getString("AbstractObjectListViewer.btnEdit.label")); //$NON-NLS-1$
			}
			if (isButtonShowImage()) {
				// TODO add image
			}
			btnEdit.setToolTipText(Msg
					.getString("AbstractObjectListViewer.btnEdit.tip")); //$NON-NLS-1$
			btnEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent directEvent) {
					elementEdit();
				}
			});
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 1;
			getControl().add(btnEdit);
		}
		if (isDeleteable()) {
			btnDelete = new JButton();
			if (isButtonShowText()) {
				btnDelete.setText(Msg
						.getString("AbstractObjectListViewer.btnDelete.label")); //$NON-NLS-1$
			}
			if (isButtonShowImage()) {
				// TODO add image
			}
			btnDelete.setToolTipText(Msg
					.getString("AbstractObjectListViewer.btnDelete.tip")); //$NON-NLS-1$
			btnDelete.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent directEvent) {
					elementDelete();
				}
			});
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 1;
			getControl().add(btnDelete);
		}
		if (isSortable()) {
			btnUp = new JButton();
			if (isButtonShowText()) {
				btnUp.setText(Msg
						.getString("AbstractObjectListViewer.btnUp.label")); //$NON-NLS-1$
			}
			if (isButtonShowImage()) {
				// TODO add image
			}
			btnUp.setToolTipText(Msg
					.getString("AbstractObjectListViewer.btnUp.tip")); //$NON-NLS-1$
			btnUp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent directEvent) {
					elementUp();
				}
			});
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridx = 1;
			// Up and down always come as a pair under SORTABLE; both are null otherwise.
			getControl().add(btnUp);

			btnDown = new JButton();
			if (isButtonShowText()) {
				btnDown.setText(Msg
						.getString("AbstractObjectListViewer.btnDown.label")); //$NON-NLS-1$
			}
			if (isButtonShowImage()) {
				// TODO add image
			}
			btnDown.setToolTipText(Msg
					.getString("AbstractObjectListViewer.btnDown.tip")); //$NON-NLS-1$
			btnDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent directEvent) {
					elementDown();
				}
			});
			GridBagConstraints downConstraints = new GridBagConstraints();
			downConstraints.fill = GridBagConstraints.NONE;
			downConstraints.gridx = 1;
			getControl().add(btnDown);
		}
	}

	@Override
	protected Component createControl(int style) {
		JPanel cPanel = new JPanel();
		cPanel.setLayout(new GridBagLayout());
		tableControl = new JTable();
		JScrollPane scrollPane = new JScrollPane(tableControl);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		// The table spans six rows in column 0, leaving column 1 for the action buttons stacked
		// beside it.
		constraints.gridheight = 6;
		constraints.gridwidth = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		cPanel.add(scrollPane, constraints);

		tableControl.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent directEvent) {
						onSelectionChanged();
					}
				});
		tableControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Reacts on the press of a double click, not on release.
				if (e.getClickCount() == 2) {
					elementEdit();
				}
			}
		});
		tableControl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (KeyEvent.VK_DELETE == e.getKeyCode()) {
					elementDelete();
					// Consuming the key keeps the table's own handling, such as Enter moving the
					// row selection, from running as well.
					e.consume();
				} else if (KeyEvent.VK_INSERT == e.getKeyCode()) {
					elementAdd();
					e.consume();
				} else if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					elementEdit();
					e.consume();
				}
			}
		});
		// The scroll pane is returned, not cPanel, so buttons added later through getControl go to
		// whatever control Viewer keeps.
		return scrollPane;
	}

	/**
	 * @return The table model to be displayed.
	 */
	protected TableModel createModel() {
		// Subclasses must override; the null here is passed straight to setModel.
		return null;
	}

	protected void disarmItem(Object element) {
		if (element instanceof INotificationSupport) {
			((INotificationSupport) element).removeNotificationListener(
					AttributeChangedEvent.ID, listenItemChange);
		}
		armed.remove(element);
	}

	protected void disarmItems() {
		// Iterates over a snapshot because disarmItem removes from the armed set during the loop.
		Iterator<?> armedIterator = (new ArrayList<Object>(armed)).iterator();
		while (armedIterator.hasNext()) {
			Object current = armedIterator.next();
			disarmItem(current);
		}
	}

	/**
	 * The button "add" was pressed. Subclasses may override.
	 */
	protected void elementAdd() {
		Object newObject = elementCreate();
		if (newObject == null) {
			return;
		}
		// The new object is only inserted if the edit step returns it; null means the user
		// cancelled.
		newObject = elementEdit(newObject, true);
		if (newObject != null) {
			elementAdd(newObject);
		}
	}

	protected void elementAdd(Object element) {
		if (element == null) {
			return;
		}
		if (getRelationProvider() == null) {
			return;
		}
		// The object returned by insert, not the one passed in, is selected afterwards.
		Object newObject = getRelationProvider().insert(getValue(), element);
		if (newObject != null) {
			onValueChange(getValue());
			setSingleSelection(newObject);
		}
	}

	/**
	 * The button "copy" was pressed. Subclasses may override.
	 */
	protected void elementCopy() {
		Object sourceObject = getSingleSelection();
		if (sourceObject == null) {
			return;
		}
		Object newObject = elementCreateCopy(sourceObject);
		if (newObject != null) {
			newObject = elementEdit(newObject, true);
			if (newObject != null) {
				elementAdd(newObject);
			}
		}
	}

	/**
	 * @return A new instance of the subordinated domain object.
	 */
	protected Object elementCreate() {
		return null;
	}

	/**
	 * @return A new copy instance of the domain object.
	 */
	protected Object elementCreateCopy(Object sourceObject) {
		return null;
	}

	/**
	 * The button "delete" was pressed. Subclasses may override.
	 */
	protected void elementDelete() {
		Object deleteObject = getSingleSelection();
		if (deleteObject == null) {
			return;
		}
		// The row index is taken before deletion so the selection can stay at the same position,
		// which then shows the next item.
		int selection = getTableControl().getSelectedRow();
		elementDelete(deleteObject);
		getTableControl().getSelectionModel().setSelectionInterval(selection,
				selection);
		onSelectionChanged();
	}

	protected void elementDelete(Object element) {
		if (getRelationProvider() == null) {
			return;
		}
		getRelationProvider().remove(getValue(), element);
		onValueChange(getValue());
	}

	/**
	 * The button "down" was pressed in a sortable list; the entry is to be
	 * moved down.
	 */
	protected void elementDown() {
		// nothing by default
	}

	/**
	 * The button "edit" was pressed. The entry is to be modified. Subclasses
	 * may override.
	 */
	protected void elementEdit() {
		if (getRelationProvider() == null) {
			return;
		}

		Object selectedObject = getSingleSelection();
		if (selectedObject == null) {
			return;
		}

		// Returning null from the edit cancels it, and the selected item then stays as it was.
		Object newObject = elementEdit(selectedObject, false);
		if (newObject == null) {
			// cancelled - nothing changes
			return;
		} else {
			Object updated = getRelationProvider().update(getValue(),
					selectedObject, newObject);
			// Identity comparison: an update that returns the same instance counts as a view
			// change only and just repaints.
			if (selectedObject != updated) {
				// something changed - model change
				onValueChange(getValue());
			} else {
				// nothing structurally changed - view change only
				getTableControl().repaint();
			}
		}
	}

	/**
	 * Edit the data provided in <code>element</code>.
	 * 
	 * @param element
	 *            The element to be modified
	 * @param create
	 *            Whether a new element is created or not. That means
	 *            <code>true</code> when called by add or copy and
	 *            <code>false</code> when edit was called.
	 * 
	 * @return The (modified) object or null iff the operation was canceled by
	 *         user.
	 */
	protected Object elementEdit(Object element, boolean create) {
		return element;
	}

	/**
	 * The button "up" was pressed in a sortable list; the entry is to be moved
	 * up.
	 */
	protected void elementUp() {
	}

	protected JButton getBtnAdd() {
		return btnAdd;
	}

	protected JButton getBtnCopy() {
		return btnCopy;
	}

	protected JButton getBtnDelete() {
		return btnDelete;
	}

	protected JButton getBtnDown() {
		return btnDown;
	}

	protected JButton getBtnEdit() {
		return btnEdit;
	}

	protected JButton getBtnUp() {
		return btnUp;
	}

	@Override
	public JPanel getControl() {
		return (JPanel) super.getControl();
	}

	public IRelationHandler getRelationProvider() {
		return relationProvider;
	}

	/**
	 * @return The single selected object or null iff none is selected.
	 */
	public Object getSingleSelection() {
		int selection = getTableControl().getSelectedRow();
		// Column -1 is passed so the model can return the row object itself rather than a cell;
		// with no selection the row is -1 as well.
		return getTableControl().getModel().getValueAt(selection, -1);
	}

	/**
	 * @return The tableControl instance variable.
	 */
	public JTable getTableControl() {
		return tableControl;
	}

	@Override
	protected void init() {
		super.init();
		// Defaults applied during init; they only affect buttons built after this point.
		setButtonShowImage(true);
		setButtonShowText(false);
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);

		armed = new HashSet<Object>();

		// Both listeners are created here because createButtons runs early in construction and the
		// armed set must exist before any item is armed.
		listenItemChange = new INotificationListener() {
			public void handleEvent(Event event) {
				onItemChange(event.getSource());
			}
		};
		listenValueChange = new INotificationListener() {
			public void handleEvent(Event event) {
				onValueChange(event.getSource());
			}
		};
	}

	/**
	 * @return Returns the buttonShowImage instance variable.
	 */
	public boolean isButtonShowImage() {
		return buttonShowImage;
	}

	/**
	 * @return Returns the buttonShowText instance variable.
	 */
	public boolean isButtonShowText() {
		return buttonShowText;
	}

	/**
	 * @return result of query of buttonFlags, by default false
	 */
	public boolean isCopyable() {
		return ((buttonFlags & COPYABLE) != 0);
	}

	/**
	 * @return result of query of buttonFlags
	 */
	public boolean isDeleteable() {
		return ((buttonFlags & DELETEABLE) != 0);
	}

	/**
	 * @return result of query of buttonFlags
	 */
	public boolean isEditable() {
		return ((buttonFlags & EDITABLE) != 0);
	}

	/**
	 * @return By default, the header is always shown. Subclasses may override.
	 */
	protected boolean isHeaderVisible() {
		return true;
	}

	/**
	 * @return result of query of buttonFlags
	 */
	public boolean isInsertable() {
		return ((buttonFlags & INSERTABLE) != 0);
	}

	/**
	 * @return result of query of buttonFlags, by default false
	 */
	public boolean isSortable() {
		return ((buttonFlags & SORTABLE) != 0);
	}

	protected void onDispose() {
		disarmItems();
	}

	protected void onItemChange(Object source) {
		if (getControl() == null) {
			return;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			// invokeAndWait throws from the event thread, so the repaint is requested directly.
			getTableControl().repaint();
			return;
		}
		try {
			// invokeAndWait blocks the caller until the repaint is scheduled on the event thread;
			// any failure, including interruption, is swallowed.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// Checked again on the event thread because the control may be gone by the
					// time the runnable runs.
					if (getControl() == null) {
						return;
					}
					getTableControl().repaint();
				}
			});
		} catch (Exception e) {
		}
	}

	protected void onSelectionChanged() {
		updateButtons();
	}

	protected void onValueChange(Object source) {
		if (getControl() == null) {
			return;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			// invokeAndWait throws from the event thread, so the repaint is requested directly.
			getTableControl().repaint();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					if (getControl() == null) {
						return;
					}
					getTableControl().repaint();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Buttons not enabled by the flags are null, so this skips them.
	 */
	protected void setButtonEnablement(JButton button, boolean enabled) {
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * @param buttonShowImage
	 *            Sets the buttonShowImage instance variable.
	 */
	public void setButtonShowImage(boolean buttonShowImage) {
		this.buttonShowImage = buttonShowImage;
	}

	/**
	 * @param buttonShowText
	 *            Sets the buttonShowText instance variable.
	 */
	public void setButtonShowText(boolean buttonShowText) {
		this.buttonShowText = buttonShowText;
	}

	public void setRelationProvider(IRelationHandler relationProvider) {
		this.relationProvider = relationProvider;
	}

	public void setSingleSelection(Object element) {
		if (element == null) {
			getTableControl().getSelectionModel().clearSelection();
		} else {
			getTableControl().getSelectionModel().clearSelection();
			// Matches by identity against the relation's children, relying on their order matching
			// the table rows; with no relation provider this call fails.
			Object[] children = getRelationProvider().get(getValue());
			for (int i = 0; i < children.length; i++) {
				if (element == children[i]) {
					getTableControl().getSelectionModel().setSelectionInterval(
							i, i);
				}
			}
		}
	}

	public void setTableControl(JTable tableControl) {
		this.tableControl = tableControl;
	}

	/**
	 * Refresh those buttons managed by the generic {@link #elementCopy()},
	 * {@link #elementEdit()} and {@link #elementDelete()} default handlers.
	 */
	protected void updateButtons() {
		Object selectedObject = getSingleSelection();
		// Add needs no selection, only the viewer being enabled.
		setButtonEnablement(btnAdd, isEnabled());
		if (selectedObject == null) {
			setButtonEnablement(btnCopy, false);
			setButtonEnablement(btnEdit, false);
			setButtonEnablement(btnDelete, false);
			setButtonEnablement(btnUp, false);
			setButtonEnablement(btnDown, false);
		} else {
			setButtonEnablement(btnCopy, isEnabled());
			setButtonEnablement(btnEdit, isEnabled());
			setButtonEnablement(btnDelete, isEnabled());
			setButtonEnablement(btnUp, isEnabled());
			setButtonEnablement(btnDown, isEnabled());
		}
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		updateButtons();
	}

}
