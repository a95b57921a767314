/*
 * Lays out one check box per given factory in a single column, labelled with the factory's
 * presentation label when it offers one and with its id otherwise. Each box keeps its factory as
 * widget data, and getSelection and setSelection find the box by identity of that factory.
 */
package com.rentatix.security.device.common.signing;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PreprocessorControl extends Composite {

	private IFactory[] preprocessors;

	/**
	 * Filled by init during construction; field initializers run before the constructor body, so
	 * the list exists when init adds to it.
	 */
	private List<Button> checkboxes = new ArrayList<Button>();

	public PreprocessorControl(Composite parent, int style,
			IFactory[] preprocessors) {
		super(parent, style);
		this.preprocessors = preprocessors;
		init();
	}

	protected void createPreprocessorControl(final Composite parent,
			IFactory presentation) {
		Button button = new Button(parent, SWT.CHECK);
		String label;
		if (presentation instanceof IPresentationSupport) {
			label = ((IPresentationSupport) presentation).getLabel();
		} else {
			label = presentation.getId();
		}
		button.setText(label);
		button.setData(presentation);
		checkboxes.add(button);
	}

	public IFactory[] getPreprocessors() {
		return preprocessors;
	}

	public boolean getSelection(IFactory presentation) {
		for (Button button : checkboxes) {
			// Matches by reference; a factory with no box reads as unchecked, and with duplicates
			// the first box wins.
			if (button.getData() == presentation) {
				return button.getSelection();
			}
		}
		return false;
	}

	protected void init() {
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		this.setLayout(layout);
		IFactory[] presentations = getPreprocessors();
		for (IFactory presentation : presentations) {
			createPreprocessorControl(this, presentation);
		}
	}

	public void setSelection(IFactory presentation, boolean value) {
		for (Button button : checkboxes) {
			if (button.getData() == presentation) {
				button.setSelection(value);
				return;
			}
		}
	}
}
