/*
 * A preference page whose fields are built from a declaration element rather than from code.
 * createControl makes a two-column composite, and processDeclaration turns each field child into a
 * text, check box or combo control tied to the declared preferences node. pageCommit commits every
 * control and then runs the base restore step.
 */
package com.rentatix.claptz.common.preferences.swt;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DataDrivenPreferencesPage extends CommonPreferencesPage {

	private static final ILogger Log = PACKAGE.Log;
	private Composite composite;
	private final IElement declaration;
	private IPreferences rootNode;

	private final List<IControl> controls = new ArrayList<IControl>();

	private final static String CONTROL_TYPE_TEXT = "text";
	private final static String CONTROL_TYPE_CHECKBOX = "checkbox";
	private final static String CONTROL_TYPE_COMBO = "combo";

	public DataDrivenPreferencesPage(IElement declaration) {
		this("", declaration); //$NON-NLS-1$
	}

	public DataDrivenPreferencesPage(String title, IElement declaration) {
		super(title);
		this.declaration = declaration;
	}

	@Override
	public void createControl(Composite parent) {
		this.composite = new Composite(parent, SWT.NONE);
		setControl(this.composite);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		processDeclaration();
	}

	@Override
	protected IPreferences createPreferences() {
		// Returns the node chosen in processDeclaration, which is null until createControl has
		// run, or when the declaration has no fields element.
		return rootNode;
	}

	@Override
	protected boolean pageCommit() {
		// Each control writes its own value, in declaration order.
		for (IControl control : controls) {
			control.commit();
		}
		return super.pageCommit();
	}

	protected void processDeclaration() {
		IElement fields = declaration.element("fields");
		if (fields == null) {
			return;
		}
		String node = fields.attributeValue("node", null);
		// All controls share this node, though each can still move to a child through its own node
		// attribute.
		rootNode = PreferencesFactory.get().getRoot().node(node);
		Iterator iter = fields.elementIterator("field");
		while (iter.hasNext()) {
			IElement fieldElement = (IElement) iter.next();
			// A missing control attribute means text, and any unknown type also gets a text
			// control.
			String controlType = fieldElement.attributeValue("control", "text");
			IControl control = null;
			if (CONTROL_TYPE_TEXT.equals(controlType)) {
				control = new TextControl(rootNode);
			} else if (CONTROL_TYPE_CHECKBOX.equals(controlType)) {
				control = new CheckboxControl(rootNode);
			} else if (CONTROL_TYPE_COMBO.equals(controlType)) {
				control = new ComboControl(rootNode);
			} else {
				control = new TextControl(rootNode);
			}
			// A configuration failure is only logged; the control is still created and added with
			// whatever settings it has.
			try {
				control.configure(fieldElement);
			} catch (ConfigurationException e) {
				Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			}
			control.createControl(composite);
			controls.add(control);
		}
	}
}
