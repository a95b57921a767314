/*
 * Detail viewer panel that shows the signature state of the current document's signed document. It
 * tracks that signed document through setDocument and listens for its changes; each change, and
 * each switch of signed document, rebuilds the content. A rebuild throws away the previous content
 * composite and fills a new one with either a status message or one SignatureContainerComposite
 * per container state. The panel is a toolbar above a vertically scrolled area holding that
 * content.
 */
package com.rentatix.security.app.validation.info;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.processor.DetailViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.security.app.validation.SignatureStateImage;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.ISignedDocumentProvider;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.cwt.swt.image.ISwtImage;
import de.obvara.document.model.IDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SignatureInfo extends DetailViewer implements
		ISignedDocumentProvider {

	/**
	 * Icon name returned by getIconName.
	 */
	public static final String ICON_NAME = "/icons/quill";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * System info background color; SWT system colors must not be disposed, so this viewer never
	 * disposes it.
	 */
	private Color backgroundColor;

	/**
	 * The content for the scrolled composite.
	 */
	private Composite content;

	/**
	 * Listen to state changes of the signed document
	 */
	private INotificationListener listenStateChanged = new INotificationListener() {

		@Override
		public void handleEvent(Event event) {
			// Any change event of the signed document leads to a full rebuild of the content.
			safeUpdateView();
		}
	};

	/**
	 * Stays null until createComponent runs; updateView does nothing while it is null or disposed.
	 */
	private VerticallyScrolledComposite scrolledComposite;

	private ISignedDocument signedDocument;

	/**
	 * Kept so updateView can touch the toolbar items again after each rebuild.
	 */
	private IWidgetItem toolbarWidgetImpl;

	public SignatureInfo(SignatureInfoFactory signatureInfoFactory) {
		super(signatureInfoFactory);
	}

	@Override
	public void createComponent(IComponent anchorComponent) {
		Composite parent = (Composite) anchorComponent.getImpl();
		// Reads the background before any content is built, since updateView uses it.
		backgroundColor = parent.getDisplay().getSystemColor(
				SWT.COLOR_INFO_BACKGROUND);

		Composite infoComposite = new Composite(parent, SWT.NONE);
		infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayoutTools.applyLayout(infoComposite, 1, false);

		createToolbar(infoComposite);

		scrolledComposite = new VerticallyScrolledComposite(infoComposite,
				SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// Fills the content for the signed document already set, if any.
		updateView();

		setComponent(new SWTComponent(infoComposite));
	}

	private void createContentComposite() {
		// Disposes the old content first, so repeated updates do not stack several content
		// composites in the scrolled area.
		if (content != null && !content.isDisposed()) {
			content.dispose();
			content = null;
		}
		content = new Composite(scrolledComposite, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(layout, false);
		content.setLayout(layout);
	}

	/**
	 * Shown instead of the containers when the signed document reports a change.
	 */
	private Control createDocChangedControl() {
		Composite modifiedComposite = new Composite(content, SWT.BORDER);
		modifiedComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		modifiedComposite.setLayout(layout);
		modifiedComposite.setBackground(backgroundColor);
		Label imageLabel = new Label(modifiedComposite, SWT.NONE);
		imageLabel
				.setImage(((ISwtImage) SignatureStateImage.WARNING
						.getImage(EnumIconSize.MEDIUM)).getImage(content
						.getDisplay()));
		imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		imageLabel.setBackground(backgroundColor);
		Text modifiedText = new Text(modifiedComposite, SWT.MULTI | SWT.WRAP
				| SWT.READ_ONLY | SWT.NO_FOCUS);
		modifiedText.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		modifiedText.setText(Msg.getString("SignatureInfo.document.changed"));
		modifiedText.setBackground(backgroundColor);
		return modifiedComposite;
	}

	/**
	 * Adds a bordered read-only wrapped text to the current content.
	 */
	private Control createSimpleControl(String messageText) {
		Text infoText = new Text(content, SWT.BORDER | SWT.MULTI | SWT.WRAP
				| SWT.READ_ONLY | SWT.NO_FOCUS);
		infoText.setText(messageText);
		infoText.setBackground(backgroundColor);
		infoText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		return infoText;
	}

	private void createToolbar(Composite parent) {
		Composite toolbarComposite = new Composite(parent, SWT.NONE);
		toolbarComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		toolbarComposite.setLayoutData(new GridData(
				SWT.END, SWT.NONE, false, false,
				2, 1));
		// The toolbar is filled from contributions with this viewer as processor.
		toolbarWidgetImpl = WidgetContributionTools.customizeToolbar(
				toolbarComposite, this, null);
		toolbarWidgetImpl.touchAll();
	}

	public String getIconName() {
		return ICON_NAME;
	}

	public String getLabelPrefix() {
		return Msg.getString("SignatureInfo.tab.label");
	}

	public ILayoutInfo getLayoutInfo() {
		// Tile layout info built with the fixed code "W".
		return new TileLayoutInfo("W");
	}

	@Override
	public ISignedDocument getSignedDocument() {
		return signedDocument;
	}

	/**
	 * The signed document is obtained from the new document, or set to null when the document is
	 * cleared.
	 */
	@Override
	protected void setDocument(IDocument document) {
		super.setDocument(document);
		if (document == null) {
			setSignedDocument(null);
		} else {
			setSignedDocument(SignedDocument.getSignedDocument(document));
		}
	}

	protected void setSignedDocument(ISignedDocument newSignedDocument) {
		// Setting the same signed document again is a no-op, so the listener is not registered
		// twice and no rebuild happens.
		if (signedDocument == newSignedDocument) {
			return;
		}
		if (signedDocument != null) {
			// The listener is removed from the old signed document before the new one is adopted,
			// so changes to a document no longer shown do not trigger rebuilds.
			signedDocument.removeChangeEventListener(listenStateChanged);
			signedDocument = null;
		}
		this.signedDocument = newSignedDocument;
		if (signedDocument != null) {
			signedDocument.addChangeEventListener(listenStateChanged);
		}
		// Rebuilds for the new signed document, including the null case.
		safeUpdateView();
	}

	/**
	 * Shows exactly one outcome, checked in order: no signed document, changed document, no
	 * containers, or the list of container panels.
	 */
	private void updateContent() {
		createContentComposite();
		if (getSignedDocument() == null) {
			createSimpleControl(Msg
					.getString("SignatureInfo.document.not_open"));
			return;
		}
		if (getSignedDocument().isChanged()) {
			createDocChangedControl();
			return;
		}
		// A size of zero or below counts as having no signature containers.
		if (signedDocument.size() <= 0) {
			createSimpleControl(Msg
					.getString("SignatureInfo.document.no_signatures"));
			return;
		}
		Iterator<IVSSignatureContainer> stateIterator = signedDocument
				.containerStateIterator();
		while (stateIterator.hasNext()) {
			IVSSignatureContainer state = stateIterator.next();
			ISignatureContainer signatureContainer = state.getSignatureContainer();
			SignatureContainerComposite signatureControl = new SignatureContainerComposite(
					content, SWT.NONE, signatureContainer, this);
			signatureControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
		}
	}

	protected void updateView() {
		// Does nothing before createComponent has created the scrolled area or after it has been
		// disposed.
		if (scrolledComposite == null || scrolledComposite.isDisposed()) {
			return;
		}
		updateContent();
		// The new content must be handed to the scrolled area and resized after each rebuild,
		// because the previous content was disposed.
		scrolledComposite.setContent(content);
		scrolledComposite.resizeContent();
		if (toolbarWidgetImpl != null) {
			toolbarWidgetImpl.touchAll();
		}
	}
}
