/*
 * Registers the commands of the certificate library control and carries them out on its current
 * tree selection. declareActions registers one NodeAction per command id. When an action is asked
 * whether it is enabled, or is told to run, it takes the ICertificateLibraryControlContext from
 * the call and dispatches on its id to a may* check or to the matching handler. The checks look at
 * the selection and at each node's immutability. The handlers change the nodes and then update the
 * control's tree. supports accepts only contexts of that type.
 */
package com.rentatix.security.certstore;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.certstore.export.CertificateNodeExporterWizardFactory;

import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.transaction.ITransactionManager;
import de.obvara.tools.transaction.TransactionManager;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The contribution context registered widget definitions for the
 * {@link CertificateLibraryControl}.
 * <p>
 * Commands are:
 * <ul>
 * <li>{@link #CMD_SORT_BYNAME}</li>
 * <li>{@link #CMD_REFRESH}</li>
 * <li>{@link #CMD_ADD_CERTIFICATE}</li>
 * <li>{@link #CMD_ADD_GROUP}</li>
 * <li>{@link #CMD_DELETE}</li>
 * <li>{@link #CMD_EXPORT}</li>
 * <li>{@link #CMD_RENAME}</li>
 * </ul>
 * 
 *
 */
public class CommonWDCertificateLibraryControlContext extends
		CommonWidgetDefinitionsFactory {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * An inner class, so each action reaches the enabling checks and handlers of the enclosing
	 * factory, including any that a subclass overrides.
	 */
	private class NodeAction extends Action {

		public NodeAction(String id) {
			super(id, CommonWDCertificateLibraryControlContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall functorCall) {
			// The id picks the check; an id without a branch here, such as CMD_CLIPBOARD or
			// CMD_SAVE, leaves the action disabled.
			String id = getId();
			ICertificateLibraryControlContext context = (ICertificateLibraryControlContext) WidgetContributionTools
					.getContext(functorCall);
			if (id == null) {
				return false;
			} else if (id.equals(CMD_RENAME)) {
				return mayRename(context);
			} else if (id.equals(CMD_ADD_GROUP)) {
				return mayAddCertificateGroup(context);
			} else if (id.equals(CMD_ADD_CERTIFICATE)) {
				return mayAddCertificate(context);
			} else if (id.equals(CMD_DELETE)) {
				return mayDelete(context);
			} else if (id.equals(CMD_EXPORT)) {
				return mayExportCertificate(context);
			} else if (id.equals(CMD_SORT_BYNAME)) {
				return maySort(context);
			} else if (id.equals(CMD_REFRESH)) {
				return mayRefresh(context);
			}
			return false;
		}

		@Override
		public Object perform(IFunctorCall functorCall) {
			String id = getId();
			ICertificateLibraryControlContext context = (ICertificateLibraryControlContext) WidgetContributionTools
					.getContext(functorCall);
			// Ids without a branch fall through with no effect, and perform returns null in every
			// case.
			if (id == null) {
				// do nothing
			} else if (id.equals(CMD_RENAME)) {
				onRename(context);
			} else if (id.equals(CMD_ADD_GROUP)) {
				addCertificateGroup(context);
			} else if (id.equals(CMD_ADD_CERTIFICATE)) {
				addCertificate(context);
			} else if (id.equals(CMD_DELETE)) {
				deleteNode(context);
			} else if (id.equals(CMD_EXPORT)) {
				exportCertificate(context);
			} else if (id.equals(CMD_SORT_BYNAME)) {
				sortByName(context);
			} else if (id.equals(CMD_REFRESH)) {
				refresh(context);
			}
			return null;
		}

	}

	// our command id
	protected static final String CMD_SORT_BYNAME = "sort";

	protected static final String CMD_REFRESH = "refresh";
	
	
	protected static final String CMD_RENAME = "rename";

	// our command id to import a certificate
	protected static final String CMD_ADD_CERTIFICATE = "addCertificate";

	// our command id to add a group
	protected static final String CMD_ADD_GROUP = "addGroup";

	protected static final String CMD_DELETE = "delete";

	protected static final String CMD_EXPORT = "export";

	/**
	 * CMD_CLIPBOARD and CMD_SAVE are declared, but declareActions registers no action for them and
	 * NodeAction has no branch for them.
	 */
	protected static final String CMD_CLIPBOARD = "clipboard";

	protected static final String CMD_SAVE = "save";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The import goes into the container chosen by getSelectedContainer: the selected group, the
	 * parent of a selected certificate, or the library when nothing is selected.
	 */
	protected void addCertificate(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		List<ICertificateNode> changes = CertificateStoreUtil
				.importCertificate(getSelectedContainer(ctx));
		// The whole library is refreshed first; then the last node of the returned list is passed
		// to updateForNewNode, and a null or empty list skips that step.
		ui.getLibrary().refresh();
		if (changes != null && !changes.isEmpty()) {
			ICertificateNode newChild = changes.get(changes.size() - 1);
			ui.updateForNewNode(newChild);
		}
	}

	protected void addCertificateGroup(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		// The new group goes into the same container that getSelectedContainer would choose for an
		// import.
		IMutableCertificateContainerNode parent = getSelectedContainer(ctx);
		IMutableCertificateContainerNode newGroup = null;

		// Creating, naming and inserting the group share one transaction. Either all three are
		// committed, or any exception rolls the transaction back and is rethrown, and then neither
		// updateForNewNode nor the rename request is reached.
		ITransactionManager transactionManager = TransactionManager.get();
		transactionManager.begin();
		try {
			newGroup = CertificateNodeFactory.get(parent)
					.createContainerNode();
			newGroup.setName(Msg.getString(
					"CertificateStoreDialog.DefaultGroupName")); //$NON-NLS-1$
			parent.addChild(newGroup);
			transactionManager.commit();
		} catch (Exception e) {
			Log.log(Level.TRACE, "Rollback transaction...");
			transactionManager.rollback();
			throw e;
		}

		// Runs only after the commit, so the control is told about a group that has been added.
		ui.updateForNewNode(newGroup);

		// switch the new group directly into edit mode
		requestRename(ctx, newGroup);
	}

	/**
	 * Deletes all the nodes in the selection.
	 * 
	 * 
	 * @param selection
	 * @param ctx
	 */
	protected void basicDeleteNodes(IStructuredSelection selection,
			ICertificateLibraryControlContext ctx) {
		// Each selected element is cast to ICertificateNode and disposed; the tree is updated
		// once, after the loop.
		Iterator<?> iter = selection.iterator();
		while (iter.hasNext()) {
			ICertificateNode node = (ICertificateNode) iter.next();
			node.dispose();
		}
		ctx.getCertificateLibraryControl().updateTree();
	}

	protected void declareActions(IActionRegistry registry) {
		NodeAction action;
		// Each command id gets its own NodeAction with a localized label; rename is the only one
		// registered without an icon name.
		action = new NodeAction(CMD_RENAME);
		action.setLabel(Msg.getMessage("CertificateStoreDialog.LabelRename")); //$NON-NLS-1$
		registry.registerAction(action);

		action = new NodeAction(CMD_ADD_GROUP);
		action.setIconName("icons/folder_add"); //$NON-NLS-1$
		action.setLabel(Msg.getMessage("CertificateStoreDialog.LabelAddGroup")); //$NON-NLS-1$
		registry.registerAction(action);

		action = new NodeAction(CMD_ADD_CERTIFICATE);
		action.setIconName("icons/certificate_add"); //$NON-NLS-1$
		action.setLabel(Msg.getMessage("CertificateStoreDialog.LabelAddCertificate")); //$NON-NLS-1$
		registry.registerAction(action);

		action = new NodeAction(CMD_DELETE);
		action.setIconName("icons/delete2"); //$NON-NLS-1$
		action.setLabel(Msg.getMessage("CertificateStoreDialog.LabelDeleteNode")); //$NON-NLS-1$
		registry.registerAction(action);

		action = new NodeAction(CMD_EXPORT);
		action.setIconName("icons/export1"); //$NON-NLS-1$
		action.setLabel(Msg.getMessage("CertificateStoreDialog.LabelExport")); //$NON-NLS-1$
		registry.registerAction(action);

		action = new NodeAction(CMD_SORT_BYNAME);
		action.setIconName("icons/sort_byname");
		action.setLabel(Msg.getMessage("CertificateStoreDialog.LabelSortByName")); //$NON-NLS-1$
		registry.registerAction(action);

		action = new NodeAction(CMD_REFRESH);
		action.setIconName("icons/refresh");
		action.setLabel(Msg.getMessage("CertificateStoreDialog.LabelRefresh")); //$NON-NLS-1$
		registry.registerAction(action);		
	}

	protected void deleteNode(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		// A null or empty selection returns before the confirmation dialog is shown.
		if ((selection == null) || selection.isEmpty()) {
			return;
		}

		// Ask the user for deletion because he might be tempted to
		// press Delete by keyboard.
		IMessage title = Msg.getMessage("CertificateStoreDialog.TitleQuestionDelete"); //$NON-NLS-1$
		IMessage message = Msg.getMessage("CertificateStoreDialog.QuestionDelete");//$NON-NLS-1$

		// The nodes are deleted only when the answer equals OPTION_YES; any other answer leaves
		// them in place.
		int result = RequestConfirmation.requestYesNo(
				ApplicationTools.getApplicationWindow(), title, message,
				RequestConfirmation.OPTION_YES);

		if (RequestConfirmation.OPTION_YES == result) {
			basicDeleteNodes(selection, ctx);
		}
	}

	protected void exportCertificate(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		// Uses the first selected element, which mayExportCertificate requires to be the only
		// selected element and an IX509CertificateNode.
		IX509CertificateNode node = (IX509CertificateNode) selection
				.getFirstElement();

		// The node is passed to the exporter wizard under the key "node".
		Args args = Args.create();
		args.put("node", node); //$NON-NLS-1$

		try {
			// A cancelled wizard is ignored; any other functor failure is reported under the
			// localized error title, with the exception's message.
			WizardTools.processWizardFactoryId(
					CertificateNodeExporterWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// cancelled
		} catch (FunctorException e) {
			Reporter.get().reportError(
					Msg.getString("CertificateStoreDialog.Error.Title"), //$NON-NLS-1$
					e.getLocalizedMessage(), e, 0);
		}
	}

	protected IMutableCertificateContainerNode getSelectedContainer(
			ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		IMutableCertificateContainerNode parent = null;
		// Example: a selected certificate inside group G yields G; a selected group yields that
		// group; a null or empty selection yields the whole library. With several elements
		// selected, only the first one counts.
		if ((selection != null) && !selection.isEmpty()) {
			ICertificateNode selectedNode = (ICertificateNode) selection
					.getFirstElement();
			if (selectedNode instanceof IMutableCertificateContainerNode) {
				parent = (IMutableCertificateContainerNode) selectedNode;
			} else {
				// we may use the parent dir as root
				parent = (IMutableCertificateContainerNode) selectedNode
						.getParent();
			}
		} else {
			parent = ui.getLibrary();
		}
		return parent;
	}

	protected boolean isMutableContainerSelected(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		if ((selection == null) || selection.isEmpty()) {
			// With nothing selected, these commands are enabled exactly when the environment
			// provides a custom library.
			IMutableCertificateContainerNode containerNode = CertificateStoreEnvironment.get().getCustomLibrary();
			return (containerNode != null);
		}
		// A multiple selection disables these commands; a single element must be a mutable
		// container node that is also not flagged immutable.
		if (selection.size() != 1) {
			return false;
		}
		ICertificateNode node = (ICertificateNode) selection.getFirstElement();
		return (node instanceof IMutableCertificateContainerNode)
				&& !node.isImmutable();
	}

	protected boolean mayAddCertificate(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		if (ui == null) {
			return false;
		}
		return isMutableContainerSelected(ctx);
	}

	protected boolean mayAddCertificateGroup(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		if (ui == null) {
			return false;
		}
		return isMutableContainerSelected(ctx);
	}

	protected boolean mayDelete(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		if (ui == null) {
			return false;
		}
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		// Delete needs a non-empty selection with no immutable node in it; one immutable node
		// disables delete for the whole selection.
		if ((selection != null) && !selection.isEmpty()) {
			Iterator<?> iter = selection.iterator();
			while (iter.hasNext()) {
				ICertificateNode node = (ICertificateNode) iter.next();
				if (node.isImmutable()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	protected boolean mayExportCertificate(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		if (ui == null) {
			return false;
		}
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		// Export needs exactly one selected node, and that node must be an X.509 certificate node;
		// a null selection disables it.
		if ((selection == null) || (selection.size() != 1)) {
			return false;
		}
		ICertificateNode node = (ICertificateNode) selection.getFirstElement();
		return node instanceof IX509CertificateNode;
	}

	protected boolean mayRefresh(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		if (ui == null) {
			return false;
		}
		// Refresh needs only the control and is enabled whatever the selection.
		return true;
	}

	protected boolean mayRename(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		if (ui == null) {
			return false;
		}
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		// we cannot rename immutable nodes
		if ((selection != null) && (selection.size() == 1)) {
			ICertificateNode node = (ICertificateNode) selection
					.getFirstElement();
			return !node.isImmutable();
		}
		return false;
	}

	protected boolean maySort(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		if (ui == null) {
			return false;
		}
		return isMutableContainerSelected(ctx);
	}

	protected void onRename(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		ICertificateNode node = null;
		// Renaming needs exactly one selected element; otherwise the method returns without doing
		// anything.
		if (selection != null && selection.size() == 1) {
			Iterator<?> iter = selection.iterator();
			if (iter.hasNext()) {
				node = (ICertificateNode) iter.next();
			} else {
				return;
			}
		} else {
			return;
		}
		requestRename(ctx, node);
	}

	protected void refresh(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		IStructuredSelection selection = (IStructuredSelection) ui
				.getSelection();
		// With no selection the whole library is refreshed, otherwise each selected node is; the
		// tree is updated in both cases.
		if (selection == null || selection.isEmpty()) {
			ui.getLibrary().refresh();
		}else {

			Iterator<?> iter = selection.iterator();
			while (iter.hasNext()) {
				ICertificateNode node = (ICertificateNode) iter.next();
				node.refresh();
			}
		}
		ui.updateTree();
	}

	protected void requestRename(ICertificateLibraryControlContext ctx,
			ICertificateNode node) {
		// Immutable nodes are never put into rename mode, whether the request comes from the
		// rename command or from addCertificateGroup.
		if (node.isImmutable()) {
			return;
		}
		ctx.getCertificateLibraryControl().requestRename(node);
	}

	
	protected void sortByName(ICertificateLibraryControlContext ctx) {
		CertificateLibraryControl ui = ctx.getCertificateLibraryControl();
		// Sorts the children of the container chosen by getSelectedContainer in ascending name
		// order, then updates the tree.
		IMutableCertificateContainerNode node = getSelectedContainer(ctx);
		node.sort(CertificateNodeComparatorByName.ASCENDING);
		ui.updateTree();
	}

	@Override
	public boolean supports(Object context, Object activity) {
		// Only library control contexts are supported, which matches the context casts in
		// NodeAction.
		return (context instanceof ICertificateLibraryControlContext);
	}
}
