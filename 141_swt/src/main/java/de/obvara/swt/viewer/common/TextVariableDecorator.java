package de.obvara.swt.viewer.common;

import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Decorates a text control with a button offering template variables: the control is created in
 * {@link #getContainer()}, the chosen variable is inserted into it at the caret. The decorator
 * itself is the composite holding both.
 */
public class TextVariableDecorator extends Composite {

	private final Button button;

	private final Composite container;

	private TaggedStringPaletteNode root;

	public TextVariableDecorator(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		container = new Composite(this, SWT.NONE);
		// One column without margins, so the decorated control fills the container.
		container.setLayout(new FillLayoutAdapter().create());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		button = new Button(this, SWT.PUSH);
		button.setText("${}");
		button.setToolTipText("Insert a variable");
		button.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		// Disabled until a variable root is set.
		button.setEnabled(false);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showMenu();
			}
		});
	}

	/**
	 * A one column grid without margins for the decorated control.
	 */
	private static class FillLayoutAdapter {
		GridLayout create() {
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			return layout;
		}
	}

	/**
	 * Containers become cascading submenus, recursively; other nodes become push items. A root
	 * that is no container gives a menu with one item.
	 */
	protected void addItems(Menu menu, TaggedStringPaletteNode node) {
		if (node instanceof TaggedStringPaletteContainer) {
			for (TaggedStringPaletteNode child : ((TaggedStringPaletteContainer) node)
					.getChildren()) {
				if (child instanceof TaggedStringPaletteContainer) {
					MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
					cascade.setText(child.getLabel());
					Menu subMenu = new Menu(cascade);
					cascade.setMenu(subMenu);
					addItems(subMenu, child);
				} else {
					addItem(menu, child);
				}
			}
		} else {
			addItem(menu, node);
		}
	}

	private void addItem(Menu menu, final TaggedStringPaletteNode node) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(node.getLabel());
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				insert(node);
			}
		});
	}

	/**
	 * @return the composite the decorated control is to be created in
	 */
	public Composite getContainer() {
		return container;
	}

	public TaggedStringPaletteNode getTextVariableRoot() {
		return root;
	}

	/**
	 * Insert the tagged string of <code>node</code> into the text control of the container.
	 */
	protected void insert(TaggedStringPaletteNode node) {
		// Expressions insert their own tagged string; other nodes their tag, e.g. tag
		// "subjectLabel" gives "${subjectLabel}".
		String value = node instanceof TaggedStringPaletteExpression ? ((TaggedStringPaletteExpression) node)
				.getTaggedString()
				: "${" + node.getTag() + "}";
		// The first Text found depth first, in child order; without one nothing is inserted.
		Text text = findText(container);
		if (text != null) {
			// Inserts at the caret, replacing any selection.
			text.insert(value);
			text.setFocus();
		}
	}

	private Text findText(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text text = findText((Composite) child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/**
	 * The variables to offer; <code>null</code> disables the button.
	 */
	public void setTextVariableRoot(TaggedStringPaletteNode root) {
		this.root = root;
		button.setEnabled(root != null);
	}

	protected void showMenu() {
		// The button is disabled without a root, but the guard keeps a direct call from failing.
		if (root == null) {
			return;
		}
		// Built fresh on every click, so a new root takes effect at once.
		Menu menu = new Menu(button.getShell(), SWT.POP_UP);
		addItems(menu, root);
		Rectangle bounds = button.getBounds();
		// Button bounds are relative to its parent, so the parent converts them; the menu opens
		// right below the button.
		Point location = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}

}
