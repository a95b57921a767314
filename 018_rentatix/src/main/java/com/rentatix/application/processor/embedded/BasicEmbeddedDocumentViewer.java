package com.rentatix.application.processor.embedded;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A simple embedded document viewer that provides a label and an "open"
 * button.
 * 
 * It can either be used directly by creating an instance of it or it can
 * be used using a {@link BasicEmbeddedDocumentViewerFactory}.
 */
public class BasicEmbeddedDocumentViewer extends DocumentViewPartProcessor<IDocument<Object>, Object>
		implements IApplicationSubject<DocumentViewPartProcessor<IDocument<Object>, Object>> {

	/**
	 * Parameter to pass a custom text for the embedded document
	 */
	public static final String ARG_TEXT = "text"; //$NON-NLS-1$

	/**
	 * Parameter to pass a custom open button label
	 */
	public static final String ARG_OPENLABEL = "openLabel"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the document icon.
	 */
	public static final String ICON_NAME = "icons/document"; //$NON-NLS-1$

	private Composite content;
	private String text;
	private String openLabel;

	/**
	 * Create a simple basic embedded document viewer.
	 * 
	 * @param factory
	 *            The factory used to create/configure this processor.
	 * @param doc
	 *            The model instance connected to this viewer.
	 * 
	 */
	public BasicEmbeddedDocumentViewer(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	public void createComponent(IComponent parent) {
		// The parent must wrap an SWT Composite; the outer composite carries the component and
		// holds the content composite.
		Composite parentSWT = (Composite) parent.getImpl();
		Composite composite = new Composite(parentSWT, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		createContent(composite);
		setComponent(new SWTComponent(composite));
	}

	public void createContent(Composite parent) {
		content = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		content.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		content.setLayout(layout);

		// a label containing the text
		Label label = new Label(content, SWT.NONE);
		label.setText(getText());
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false, false));

		// a button for opening the embedded document in its own viewer
		Button openButton = new Button(content, SWT.PUSH);
		openButton.setText(getOpenLabel());
		// Opening returns the image to use for the open button.
		Image image = SWTTools.getImage("icons/open", this.getClass(), this.getClass().getClassLoader(), EnumIconSize.MEDIUM, content.getDisplay(), true);
		openButton.setImage(image);
		openButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onOpen();
			}
		});
	}

	public String getIconName() {
		return ICON_NAME;
	}

	/**
	 * The text falls back to a bundle message only while it is null; an empty string set through
	 * the factory is kept as is.
	 */
	public String getOpenLabel() {
		if (openLabel == null) {
			openLabel = Msg.getString("BasicEmbeddedDocumentViewer.open.label"); //$NON-NLS-1$
		}
		return openLabel;
	}

	public String getText() {
		if (text == null) {
			text = Msg.getString("BasicEmbeddedDocumentViewer.text"); //$NON-NLS-1$
		}
		return text;
	}

	/**
	 * autoOpen 1 asks EmbeddedDocumentViewerFactory to navigate one level and open the document in
	 * its own viewer. A MethodException, when no "view" method exists, is ignored and nothing
	 * opens.
	 */
	protected void onOpen() {
		Args args = Args.create();
		args.put(EmbeddedDocumentViewerFactory.ARG_AUTOOPEN, 1);
		try {
			getDocument().invoke("view", args); //$NON-NLS-1$
		} catch (MethodException e) {
		}
	}

	public void setOpenLabel(String openLabel) {
		this.openLabel = openLabel;
	}

	public void setText(String text) {
		this.text = text;
	}
}
