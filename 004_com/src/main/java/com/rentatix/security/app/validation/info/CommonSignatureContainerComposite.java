/*
 * Abstract SWT panel for one signature container, laid out as a single column: a header row and a
 * state area beneath it. The header names the container (internal, or external with its file name)
 * in bold and carries a toolbar whose close action removes a detached container from its signed
 * document. The state area shows a yellow warning box when the container has no validation state;
 * otherwise subclasses build the details in createVerifiedControl. The panel owns a bold font and
 * a yellow color, which its dispose listener frees; popup menus built from a validation state are
 * filled through widget contributions using the panel's processor.
 */
package com.rentatix.security.app.validation.info;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.validation.SignatureStateImage;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.cwt.swt.image.ISwtImage;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.action.Action;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * This widget shows information about a signature container. <br />
 * If the corresponding signature container instance has been verified detail information about it is shown.
 *
 */
public abstract class CommonSignatureContainerComposite extends Composite {

	/**
	 * Message bundle for the header labels, the not-verified text and the close tooltip.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created in createHeader from the label's current font, and disposed in onDispose because
	 * this panel allocated it.
	 */
	private Font boldFont;

	/**
	 * Pale yellow background for the warning boxes; owned by this panel and set to null when
	 * disposed.
	 */
	private Color colorYellow;

	/**
	 * The corresponding signature container instance.
	 */
	private final ISignatureContainer container;

	/**
	 * Processor handed to the contribution tools when a state popup menu is filled.
	 */
	private final IProcessor signatureInfoProcessor;

	public CommonSignatureContainerComposite(Composite parent, int style,
			ISignatureContainer container, IProcessor signatureInfoProcessor) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		// Both fields must be set before createHeader and createStateControl run, since those read
		// them.
		this.container = container;
		this.signatureInfoProcessor = signatureInfoProcessor;
		// Must exist before createStateControl, which paints the not-verified box with it.
		colorYellow = new Color(getDisplay(), 255, 255, 220);
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
		// Both builders run inside this constructor, so a subclass's createVerifiedControl is
		// called before the subclass's own field initializers and constructor body run and must
		// not rely on its instance fields.
		createHeader();
		createStateControl();
	}

	/**
	 * Attaches the state menu to the control and, recursively, to every descendant, so a
	 * right-click anywhere inside the control's subtree opens the menu for the same state.
	 */
	protected void addPopup(IValidationState entryState, Control control) {
		SWTStageTools.createDynamicPopupMenu(control, new StateMenu(entryState));
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				addPopup(entryState, children[i]);
			}
		}
	}

	/**
	 * The header uses two columns: the label, which takes the spare width, and the toolbar built
	 * from createToolbarWidget.
	 */
	protected void createHeader() {
		Composite headerComposite = new Composite(this, SWT.NONE);
		headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, /* margins */false);
		headerComposite.setLayout(layout);

		Label headerLabel = new Label(headerComposite, SWT.NONE);
		headerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		String header;
		if (container.isDetached()) {
			// A detached container without a locator is labelled with the fallback name and gets
			// no tooltip.
			String fileName = "unknown";
			if (container.getLocator() != null) {
				fileName = container.getLocator().getTypedName();
				// The tooltip shows the full name while the label shows only the typed name.
				headerLabel.setToolTipText(container.getLocator().getFullName());
			}
			header = getLabelExternal(fileName);
		} else {
			header = getLabelInternal();
		}
		headerLabel.setText(header);
		// Derives the bold font from the first FontData of the label's current font, keeping its
		// name and height.
		FontData fontData = headerLabel.getFont().getFontData()[0];
		boldFont = new Font(getDisplay(), fontData.getName(),
				fontData.getHeight(), SWT.BOLD);
		headerLabel.setFont(boldFont);
		WidgetDefinition headerToolbar = createToolbarWidget();
		WidgetTools.build(null, headerComposite, headerToolbar, null)
				.touchAll();
	}

	/**
	 * Builds a bordered two-column box: a medium warning icon followed by a read-only wrapped
	 * message, all on the yellow background.
	 */
	protected Control createNotVerifiedControl(Composite parent) {
		Composite notVerifiedComposite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, /* hasMargins */false);
		notVerifiedComposite.setLayout(layout);
		notVerifiedComposite.setBackground(colorYellow);
		Label imageLabel = new Label(notVerifiedComposite, SWT.NONE);
		imageLabel
				.setImage(((ISwtImage) SignatureStateImage.WARNING
						.getImage(EnumIconSize.MEDIUM)).getImage(parent
						.getDisplay()));
		imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				false, false));
		imageLabel.setBackground(colorYellow);
		Text messageText = new Text(notVerifiedComposite, SWT.MULTI | SWT.WRAP
				| SWT.READ_ONLY | SWT.NO_FOCUS);
		messageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
		messageText.setText(Msg.getString(
				"CommonSignatureContainerComposite.ContainerNotVerified"));
		messageText.setBackground(colorYellow);
		return notVerifiedComposite;
	}

	/**
	 * A null state from getSignatureContainerState marks the container as not verified.
	 */
	protected void createStateControl() {
		Composite stateComposite = new Composite(this, SWT.NONE);
		stateComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		GridLayout layout = new GridLayout();
		GridLayoutTools.configureLayout(layout, /* hasMargins */false);
		stateComposite.setLayout(layout);
		IVSSignatureContainer state = VSSignatureContainer
				.getSignatureContainerState(container);
		if (state == null) {
			Control notVerified = createNotVerifiedControl(stateComposite);
			notVerified.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
		} else {
			createVerifiedControl(stateComposite, state);
		}
	}

	/**
	 * Builds a composite root of type toolitem with one composite child that holds the close
	 * action.
	 */
	protected WidgetDefinition createToolbarWidget() {

		WidgetDefinition rootDefinition = new WidgetDefinition(null);
		rootDefinition.setComposite(true);
		rootDefinition.setType("toolitem");

		WidgetDefinition toolItems = new WidgetDefinition(rootDefinition);
		toolItems.setComposite(true);

		Action closeAction = new Action() {

			// The close action is enabled only for a detached container, so containers held inside
			// the document cannot be closed here.
			public boolean isEnabled(IFunctorCall call) {
				if (container == null) {
					return false;
				}
				return container.isDetached();
			}

			public Object perform(IFunctorCall call) {
				doCloseContainer();
				return null;
			}
		};
		closeAction.setIconName("icons/close");
		closeAction.setLabel(Msg
				.getMessage("CommonSignatureContainerComposite.CloseTip"));
		WidgetDefinition.create(toolItems, closeAction);

		return rootDefinition;
	}

	protected abstract void createVerifiedControl(Composite parent,
			IVSSignatureContainer state);


	/**
	 * Looks up the signed document that holds this container and removes the container from it.
	 */
	protected void doCloseContainer() {
		// remove this signature container from the signed document
		SignedDocument.lookupSignedDocument(container).removeSignatureContainer(
				container);
	}

	/**
	 * Returns null if called before createHeader has run.
	 */
	protected Font getBoldFont() {
		return boldFont;
	}

	/**
	 * Returns null once the panel has been disposed.
	 */
	protected Color getColorYellow() {
		return colorYellow;
	}

	protected ISignatureContainer getContainer() {
		return container;
	}

	protected String getLabelExternal(String fileName) {
		return Msg.getString("CommonSignatureContainerComposite.External", fileName);
	}

	protected String getLabelInternal() {
		return Msg.getString("CommonSignatureContainerComposite.Internal");
	}

	/**
	 * Returns the same processor as getSignatureInfoProcessor; this public accessor is the one the
	 * state menus use.
	 */
	public IProcessor getProcessor() {
		return signatureInfoProcessor;
	}

	protected IProcessor getSignatureInfoProcessor() {
		return signatureInfoProcessor;
	}

	/**
	 * Runs from the dispose listener; the isDisposed checks keep a second call from disposing a
	 * resource twice.
	 */
	protected void onDispose() {
		if (boldFont != null && !boldFont.isDisposed()) {
			boldFont.dispose();
		}
		if (colorYellow != null && !colorYellow.isDisposed()) {
			colorYellow.dispose();
			colorYellow = null;
		}
	}

	/**
	 * Menu customizer registered through createDynamicPopupMenu; it offers contributed entries for
	 * one validation state.
	 */
	private class StateMenu implements IMenuCustomizer {

		private final IValidationState state;

		public StateMenu(IValidationState state) {
			super();
			this.state = state;
		}

		@Override
		public void customizeMenu(Menu menu) {
			// The state is wrapped as a single-object selection so contributions see it as the
			// selected object.
			SingleObjectSelection selection = new SingleObjectSelection(state);
			WidgetContributionTools.customizeMenu(menu, getProcessor(), selection);
		}
	}

}
