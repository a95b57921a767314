/*
 * Wizard page where the user picks a name template and a mutable certificate-library group as the
 * destination for imported entries. createControlBody lays out a single-line TemplateViewer, whose
 * variable palette is built by createVariableSet, above a CertificateLibraryControl filtered to
 * mutable groups, and then calls pageRead to restore earlier choices from the wizard args.
 * pageCommit writes the same two keys, "nodeName" and "destinationNode", back, so leaving and
 * re-entering the page keeps the input. The page is also the browser's
 * ICertificateLibraryControlContext and hands it out through getCertificateLibraryControl.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.security.certstore.CertificateLibraryControl;
import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.ICertificateLibraryControlContext;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;

import de.obvara.swt.viewer.template.TemplateViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page to choose a destination
 * 
 */
public class DestinationPage extends CommonWizardPage implements
		ICertificateLibraryControlContext {
	/**
	 * The message bundle for localization.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "DestinationPage";

	/**
	 * Created in createControlBody; its string value is the name template, which may contain
	 * ${...} variables.
	 */
	private TemplateViewer nameText;
	/**
	 * Stays null until createControlBody runs, so getLocationNode and getCertificateLibraryControl
	 * only work after the control is built.
	 */
	private CertificateLibraryControl certificateBrowser;

	/**
	 * Creates a new instance.
	 * 
	 */
	public DestinationPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("DestinationPage.Title")); //$NON-NLS-1$
	}

	/**
	 * Create the control for this page.
	 * 
	 * @param parent
	 *            The SWT control parent.
	 * @return The created SWT control.
	 */
	protected Control createControlBody(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		SWTTools.configureLayout(layout, true);
		body.setLayout(layout);

		Label nameLabel = new Label(body, SWT.WRAP);
		nameLabel.setText(Msg.getString("DestinationPage.LabelName")); //$NON-NLS-1$
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.top = new FormAttachment(0, 5);
		nameLabel.setLayoutData(formData);
		nameText = new TemplateViewer(body, SWT.NONE);
		formData = new FormData();
		// The text field starts 10 px right of its label and stretches to 5 px from the right
		// edge, so the label keeps its natural width.
		formData.left = new FormAttachment(nameLabel, 10);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 5);
		nameText.getControl().setLayoutData(formData);
		nameText.setVariableSet(createVariableSet());
		// Newlines are refused, which keeps the name template to one line.
		nameText.setAllowNewline(false);

		Label locationLabel = new Label(body, SWT.WRAP);
		locationLabel.setText(Msg.getString("DestinationPage.LabelLocation")); //$NON-NLS-1$
		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		// The location label is attached 10 px below the name field rather than to the form top,
		// so the rows stack.
		formData.top = new FormAttachment(nameText.getControl(), 10);
		locationLabel.setLayoutData(formData);
		// Shows the library from getLibrary restricted to mutable groups, and passes this page as
		// the context so the context can reach the control.
		certificateBrowser = new CertificateLibraryControl(body, SWT.NONE,
				getLibrary(),
				CertificateLibraryControl.FILTER_MUTABLEGROUPS, this);
		formData = new FormData();
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(locationLabel, 10);
		// Anchoring the bottom makes the tree take all remaining height; width and height of 200
		// only set its preferred size.
		formData.bottom = new FormAttachment(100, -10);
		formData.width = 200;
		formData.height = 200;
		certificateBrowser.setLayoutData(formData);
		certificateBrowser
				.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Re-evaluates Next/Finish enablement each time the chosen group changes.
						getContainer().updateButtons();
					}
				});
		certificateBrowser.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				// Opening an entry, for example by double-click, acts like pressing Next.
				doNextPressed();
			}
		});
		// Must come after both widgets exist, because pageRead writes into nameText and
		// certificateBrowser.
		pageRead();
		return body;
	}

	/**
	 * The label key is built from the full tag, so "subject.CN" looks up
	 * "DestinationPage.variable.subject.CN".
	 */
	protected TaggedStringPaletteExpression createTextVariable(
			TaggedStringPaletteContainer parent, String tag) {
		return new TaggedStringPaletteExpression(parent, tag,
				Msg.getString("DestinationPage.variable." + tag)); //$NON-NLS-1$
	}

	protected TaggedStringPaletteContainer createTextVariableGroup(
			TaggedStringPaletteContainer parent, String tag) {
		return new TaggedStringPaletteContainer(parent, tag,
				Msg.getString("DestinationPage.variablegroup." + tag)); //$NON-NLS-1$
	}

	/**
	 * Root with empty tag and label holds subjectLabel directly, then groups subject and issuer
	 * with CN, O, OU and C each, and group store with index; child tags keep their full dotted
	 * form, such as "issuer.O".
	 */
	protected TaggedStringPaletteContainer createVariableSet() {
		TaggedStringPaletteContainer section = new TaggedStringPaletteContainer(
				"", ""); //$NON-NLS-1$ //$NON-NLS-2$
		createTextVariable(section, "subjectLabel"); //$NON-NLS-1$

		TaggedStringPaletteContainer group = createTextVariableGroup(section,
				"subject"); //$NON-NLS-1$
		createTextVariable(group, "subject.CN"); //$NON-NLS-1$
		createTextVariable(group, "subject.O"); //$NON-NLS-1$
		createTextVariable(group, "subject.OU"); //$NON-NLS-1$
		createTextVariable(group, "subject.C"); //$NON-NLS-1$

		group = createTextVariableGroup(section, "issuer"); //$NON-NLS-1$
		createTextVariable(group, "issuer.CN"); //$NON-NLS-1$
		createTextVariable(group, "issuer.O"); //$NON-NLS-1$
		createTextVariable(group, "issuer.OU"); //$NON-NLS-1$
		createTextVariable(group, "issuer.C"); //$NON-NLS-1$

		group = createTextVariableGroup(section, "store"); //$NON-NLS-1$
		createTextVariable(group, "index"); //$NON-NLS-1$

		return section;
	}

	@Override
	public CertificateLibraryControl getCertificateLibraryControl() {
		return certificateBrowser;
	}

	protected IMutableCertificateContainerNode getLibrary() {
		return CertificateStoreEnvironment.get().getCertificateLibrary();
	}

	/**
	 * Return the selected location node.
	 * 
	 * @return The selected location node
	 */
	protected IMutableCertificateContainerNode getLocationNode() {
		// Only the first selected element is used; the cast relies on the browser being filtered
		// to mutable groups, and null is returned when nothing is selected.
		IStructuredSelection selection = (IStructuredSelection) certificateBrowser
				.getSelection();
		if ((selection != null) && (!selection.isEmpty())) {
			return (IMutableCertificateContainerNode) selection
					.getFirstElement();
		}
		return null;
	}

	/**
	 * Return the node name entered on this page.
	 * 
	 * @return The node name entered on this page.
	 */
	protected String getNodeName() {
		return nameText.getStringValue();
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// Completion is left entirely to the superclass.
		return super.isPageComplete();
	}

	/**
	 * Read back entered values and put them to this wizards args.
	 * 
	 * @return boolean
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#pageCommit()
	 */
	@Override
	protected boolean pageCommit() {
		// These keys match the ones pageRead reads, so a committed value reappears when the page
		// is shown again.
		getArgs().put("nodeName", getNodeName()); //$NON-NLS-1$
		getArgs().put("destinationNode", getLocationNode()); //$NON-NLS-1$
		return super.pageCommit();
	}

	/**
	 * Read the start values for this page from wizards args.
	 */
	protected void pageRead() {
		IMutableCertificateContainerNode selectedNode = (IMutableCertificateContainerNode) getArgs()
				.get("destinationNode"); //$NON-NLS-1$
		// The browser selection is restored only when an earlier destination was stored.
		if (selectedNode != null) {
			// update the UI elements
			certificateBrowser.setSelection(new StructuredSelection(
					selectedNode));
		}
		String nodeName = (String) getArgs().get("nodeName"); //$NON-NLS-1$
		if (nodeName == null) {
			// With no stored name, the default template is just the ${subjectLabel} variable.
			nameText.setStringValue("${subjectLabel}"); //$NON-NLS-1$
		} else {
			nameText.setStringValue(nodeName);
		}
	}

}
