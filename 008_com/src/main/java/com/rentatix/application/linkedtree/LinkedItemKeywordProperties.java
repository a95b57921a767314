/*
 * Provides a properties page that shows a linked item's keywords in a multi-line text box and
 * writes the edited text back as parsed keywords when the page commits. createControl fills the
 * text box from the item's current keywords, and pageCommit reads that same box, so the control
 * must exist before the page is committed.
 */
package com.rentatix.application.linkedtree;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.linkednode.Keyword;
import de.obvara.tools.linkednode.KeywordTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LinkedItemKeywordProperties extends CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	public static final String NAME = "com.rentatix.application.linkedtree.LinkedItemKeywordProperties";

	private Text keywordsText;

	private Composite composite;

	public LinkedItemKeywordProperties() {
		super("Keywords");
	}

	@Override
	public void createControl(Composite parent) {
		// The composite becomes the page control before it is filled, and its two-column grid puts
		// the label and the text box side by side.
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Keywords:");
		// The label aligns to the top of its cell, so it stays beside the first line of the taller
		// text box.
		GridData labelData = new GridData(SWT.NONE,
				SWT.BEGINNING, false, false);
		label.setLayoutData(labelData);

		keywordsText = new Text(composite, SWT.BORDER | SWT.MULTI
				| SWT.LEFT);
		String keywords = KeywordTools
				.createKeywordString(myObject().getKeywords());
		keywordsText.setText(keywords);
		keywordsText.setSize(100, 100);
		GridData textData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Under the grid layout the heightHint fixes the box at 100 pixels high, while it fills
		// and takes any extra width of its row.
		textData.heightHint = 100;
		keywordsText.setLayoutData(textData);
	}

	/**
	 * Casts the page object, so this page only works for objects that are ILinkedItem instances.
	 */
	protected ILinkedItem myObject() {
		return (ILinkedItem) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// The parsed list replaces the item's keywords before the superclass commit decides the
		// result.
		List keywords = Keyword.parseKeywords(keywordsText.getText());
		myObject().setKeywords(keywords);
		return super.pageCommit();
	}

}
