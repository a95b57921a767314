/*
 * Builds a preferences page whose content is declared by an element rather than coded. The page
 * creates a one-column grid composite, hands it to an anonymous CommonContainer that adopts it as
 * its own widget, configures that container from the declaration, then creates and initializes it.
 * Committing the page delegates to the container's apply.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.ui.widgets.CommonContainer;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DeclaredPreferencesPage extends CommonPreferencesPage {

	private static final ILogger Log = PACKAGE.Log;

	private Composite composite;

	/**
	 * Element the container is configured from; for pages made by DeclaredPreferencesPageFactory
	 * it is that factory's own element.
	 */
	private final IElement declaration;

	/**
	 * Only assigned in createControl, so pageCommit relies on createControl having run first.
	 */
	private CommonContainer component;

	public DeclaredPreferencesPage(IElement declaration) {
		// Without a title argument the page gets an empty title.
		this("", declaration);
	}

	public DeclaredPreferencesPage(String title, IElement declaration) {
		super(title);
		this.declaration = declaration;
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);

		setControl(composite);

		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// The override makes the container reuse the page composite instead of building a widget
		// of its own.
		component = new CommonContainer() {
			protected void basicCreateControl() {
				setImpl(DeclaredPreferencesPage.this.composite);
			}
		};

		try {
			component.configure(declaration);
		} catch (ConfigurationException e) {
			// A bad declaration is only logged, and the page is still built from whatever
			// configuration was accepted.
			Log.warn(e.getMessage(), e);
		}

		component.createControl();
		component.initialize();
	}

	protected boolean pageCommit() {
		return component.apply();
	}

}
