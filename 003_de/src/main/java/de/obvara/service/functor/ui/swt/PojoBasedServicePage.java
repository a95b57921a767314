/*
 * Property page that shows and edits the implementor prototype of a PojoBasedService as a fully
 * qualified class name. createControl builds a two-column grid holding a label and a text field.
 * basicUpdateView fills that field from the prototype's runtime class, and pageCommit turns the
 * typed name back into an object before handing on to the superclass commit. createControl must
 * run before the other two, since both use the field it assigns.
 */
package de.obvara.service.functor.ui.swt;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.service.functor.PojoBasedService;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PojoBasedServicePage extends CommonPropertiesPage {
	@SuppressWarnings("hiding")
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Text field for the class name; it is assigned in createControl, so it stays null until the
	 * page control exists.
	 */
	private TextViewer cType;

	public PojoBasedServicePage() {
		super(Msg.getString("PojoBasedServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// Only the prototype's runtime class name is shown, not its state; a null prototype shows
		// as an empty field.
		Object type = myObject().getImplementorPrototype();
		if (type == null) {
			cType.setValue("");
		} else {
			String classname = type.getClass().getName();
			cType.setValue(classname);
		}
	}

	protected ISettingsContext createChildContext() {
		return null;
	}

	public void createControl(Composite parent) {
		Composite outer = new Composite(parent, SWT.NONE);
		outer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(outer);
		GridLayout outerLayout = new GridLayout(2, false);
		SWTTools.configureLayout(outerLayout, false);
		outer.setLayout(outerLayout);
		{
			Label label = new Label(outer, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("PojoBasedServicePage.type.label")); //$NON-NLS-1$
			cType = new TextViewer(outer, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cType.getControl().setLayoutData(data);
		}
	}

	/**
	 * Casts the page's edited object, so a ClassCastException results if the page is bound to
	 * anything other than a PojoBasedService.
	 */
	protected PojoBasedService myObject() {
		return (PojoBasedService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		String type = cType.getValue();
		// An empty field clears the prototype instead of failing the commit.
		if (StringTools.isEmpty(type)) {
			myObject().setImplementorPrototype(null);
		} else {
			try {
				// Each commit builds a new object from the name through ObjectTools and replaces
				// the previous prototype, even when the name is unchanged.
				Object o = ObjectTools.createObject(type, Object.class, null);
				myObject().setImplementorPrototype(o);
			} catch (ObjectCreationException e) {
				// On failure the error is reported and shown on the page, and returning false ends
				// the commit before the superclass commit runs.
				Reporter.get().reportError("Fehler", "Das Objekt kann nicht erzeugt werden", e, 1);
				setErrorMessage("Can not load " + type);
				return false;
			}
		}
		return super.pageCommit();
	}

}
