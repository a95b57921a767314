/*
 * Builds the context menu and keyboard shortcuts for a linked tree editor. declareActions
 * registers one EditAction per command id with a localized label. declareWidgetDefinitionsPopup
 * arranges those ids into nested groups whose visibility is decided per selection by the
 * IMethodHandler fields. declareWidgetDefinitionsShortcuts binds keys to some of the same ids.
 * When a command fires, EditAction takes the LinkedTreeEditor from the call, decides enablement
 * from its own id, and perform dispatches the id to a protected on... hook that hands the
 * selection, or a folder derived from it, to the editor. Subclasses adjust behaviour by overriding
 * isEditable, isOpenable or the hooks.
 */
package com.rentatix.application.linkedtree;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;

import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;

import java.util.Iterator;

/**
 * Widget definitions for a linked tree context menu
 * 
 */
public abstract class WDLinkedTreeContext extends
		CommonWidgetDefinitionsFactory {
	/**
	 * One action class serves every command, and the id passed to the constructor selects its
	 * behaviour. An id with no branch in perform does nothing when triggered, and an id with no
	 * branch in isEnabled falls through to enabled.
	 */
	public class EditAction extends Action {
		public EditAction(final String id) {
			// WDLinkedTreeContext.this ties each action to the enclosing factory instance; that
			// qualifier is only available because EditAction is a non-static inner class.
			super(id, WDLinkedTreeContext.this);
		}

		@Override
		public boolean isEnabled(final IFunctorCall call) {
			if (!super.isEnabled(call))
				return false;
			// The cast throws ClassCastException if the call's processor is not a
			// LinkedTreeEditor; a null processor passes the cast and is rejected just below.
			final LinkedTreeEditor processor = (LinkedTreeEditor) WidgetContributionTools
					.getProcessor(call);
			
			if (processor == null)
				return false;

			final ISelection selection = processor.getSelection();
			// A missing or empty selection disables every command, including open and refresh,
			// which are otherwise enabled unconditionally.
			if ((selection == null) || selection.isEmpty())
				return false;

			// Only the first selected node feeds the checks below, so in a multiple selection the
			// other nodes are not consulted.
			final ILinkedNode first =(ILinkedNode) selection.getFirstElement();
			// This is the first node itself when it is a folder, otherwise its parent, as computed
			// by detectSelectionFolder.
			final ILinkedFolder selectionFolder = detectSelectionFolder(selection);

			// Delete is judged by the parent of the first node, while the other node-based
			// commands are judged by the node itself.
			final ILinkedFolder firstParent = first.getParent();
			
			final String id = getId();
			if (id == null) {
				return false;
			}
			// Open, edit, refresh, export, import and properties need nothing beyond a non-empty
			// selection and a processor.
			if (id.equals(CMD_OPEN) || id.equals(CMD_EDIT)) {
				return true;
			} else if (id.equals(CMD_NEWFOLDER)) {
				return processor.isHandlePhysical(first);
			} else if (id.equals(CMD_NEWITEM)) {
				return processor.isHandlePhysical(first);
				
			} else if (id.equals(CMD_ADDDIRECTORY)) {
				// Adding a directory, file or subject requires a virtual target folder. For
				// example, a file selected inside a virtual folder enables them, because
				// selectionFolder is then that parent.
				return FileLinkedItem.isVirtual(selectionFolder);
			} else if (id.equals(CMD_ADDFILE)) {
				return FileLinkedItem.isVirtual(selectionFolder);
			} else if (id.equals(CMD_ADDSUBJECT)) {
				return FileLinkedItem.isVirtual(selectionFolder);
			} else if (id.equals(CMD_COPY)) {
				return processor.isHandlePhysical(first);
			} else if (id.equals(CMD_PASTE)) {
				return processor.isHandlePhysical(first);
			} else if (id.equals(CMD_DELETE)) {
				return processor.isHandlePhysical(firstParent);
			} else if (id.equals(CMD_REFRESH)) {
				return true;
			} else if (id.equals(CMD_RENAME)) {
				return processor.isHandlePhysical(first);
			} else if (id.equals(CMD_EXPORT) || id.equals(CMD_IMPORT) || id.equals(CMD_PROPERTIES)) {
				return true;
			}
			// Ids not matched above are enabled.
			return true;
		}

		/**
		 * Dispatches the id to the matching on... hook, and each hook does its own null checks on
		 * the selection. Returns null in every case.
		 */
		@Override
		public Object perform(final IFunctorCall call) {
			final LinkedTreeEditor processor = (LinkedTreeEditor) WidgetContributionTools
					.getProcessor(call);
			final ISelection selection = processor.getSelection();
			final String id = getId();
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_OPEN)) {
				onOpen(processor, selection);
			} else if (id.equals(CMD_EDIT)) {
				onEdit(processor, selection);
			} else if (id.equals(CMD_NEWFOLDER)) {
				onNewFolder(processor, selection);
			} else if (id.equals(CMD_NEWITEM)) {
				onNewItem(processor, selection);
			} else if (id.equals(CMD_ADDDIRECTORY)) {
				onAddDirectory(processor, selection);
			} else if (id.equals(CMD_ADDFILE)) {
				onAddFile(processor, selection);
			} else if (id.equals(CMD_ADDSUBJECT)) {
				onAddSubject(processor, selection);
			} else if (id.equals(CMD_COPY)) {
				onCopy(processor, selection);
			} else if (id.equals(CMD_PASTE)) {
				onPaste(processor, selection);
			} else if (id.equals(CMD_DELETE)) {
				onDelete(processor, selection);
			} else if (id.equals(CMD_REFRESH)) {
				onRefresh(processor, selection);
			} else if (id.equals(CMD_RENAME)) {
				onRename(processor, selection);
			} else if (id.equals(CMD_EXPORT)) {
				onExport(processor, selection);
			} else if (id.equals(CMD_IMPORT)) {
				onImport(processor, selection);
			} else if (id.equals(CMD_PROPERTIES)) {
				onProperties(processor, selection);
			}
			return null;
		}
	}

	/**
	 * Command ids shared by the actions, popup triggers and shortcuts. Triggers and shortcuts
	 * refer to an action only by this string, so it must match the id registered in
	 * declareActions.
	 */
	public static final String CMD_ADDDIRECTORY = "adddirectory"; //$NON-NLS-1$

	public static final String CMD_ADDFILE = "addfile"; //$NON-NLS-1$

	public static final String CMD_ADDSUBJECT = "addsubject"; //$NON-NLS-1$

	public static final String CMD_COPY = "copy"; //$NON-NLS-1$

	public static final String CMD_DELETE = "delete"; //$NON-NLS-1$

	public static final String CMD_EDIT = "edit"; //$NON-NLS-1$

	public static final String CMD_EXPORT = "export"; //$NON-NLS-1$

	public static final String CMD_IMPORT = "import"; //$NON-NLS-1$

	public static final String CMD_NEWFOLDER = "newfolder"; //$NON-NLS-1$

	public static final String CMD_NEWITEM = "newitem"; //$NON-NLS-1$

	public static final String CMD_OPEN = "open"; //$NON-NLS-1$

	public static final String CMD_PASTE = "paste"; //$NON-NLS-1$

	public static final String CMD_PROPERTIES = "properties"; //$NON-NLS-1$
	
	public static final String CMD_REFRESH = "refresh"; //$NON-NLS-1$

	public static final String CMD_RENAME = "rename"; //$NON-NLS-1$

	/**
	 * Action labels are looked up here by keys of the form WDLinkedTreeContext.ActionLabel....
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Each visibility handler reads the selection stored under the widget's "target" attribute and
	 * tests only its first element. This one defers to the overridable isEditable(Object).
	 */
	private IMethodHandler isEditable = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport as = (IAttributeSupport) target;
			ISelection selection = (ISelection) as.getAttribute("target"); //$NON-NLS-1$
			ILinkedNode selected = (ILinkedNode) selection.getFirstElement();
			return isEditable(selected);
		}
	};

	/**
	 * True when the first selected node is a folder; it gates the creation group and paste.
	 */
	private IMethodHandler isFolder = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport as = (IAttributeSupport) target;
			ISelection selection = (ISelection) as.getAttribute("target"); //$NON-NLS-1$
			ILinkedNode selected = (ILinkedNode) selection.getFirstElement();
			return selected.isFolder();
		}
	};

	/**
	 * Inverse of isFolder; it gates the open/edit group, so those triggers appear only for
	 * non-folder nodes.
	 */
	private IMethodHandler isFolderNot = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport as = (IAttributeSupport) target;
			ISelection selection = (ISelection) as.getAttribute("target"); //$NON-NLS-1$
			ILinkedNode selected = (ILinkedNode) selection.getFirstElement();
			return !selected.isFolder();
		}
	};

	/**
	 * True for a selection of at most one element whose first node has a parent, so a root node
	 * fails. It gates rename and properties.
	 */
	private IMethodHandler isMultiNotAndRootNodeNot = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport as = (IAttributeSupport) target;
			ISelection selection = (ISelection) as.getAttribute("target"); //$NON-NLS-1$
			ILinkedNode selected = (ILinkedNode) selection.getFirstElement();
			return (selection.getSize() <= 1) && (selected.getParent() != null);
		}
	};

	/**
	 * True for a selection of at most one element whose first node is virtual; it gates import.
	 */
	private IMethodHandler isMultiNotAndVirtualNode = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport as = (IAttributeSupport) target;
			ISelection selection = (ISelection) as.getAttribute("target"); //$NON-NLS-1$
			ILinkedNode selected = (ILinkedNode) selection.getFirstElement();
			return (selection.getSize() <= 1)
					&& FileLinkedItem.isVirtual(selected);
		}
	};

	/**
	 * Defers to the overridable isOpenable(Object), which returns true by default.
	 */
	private IMethodHandler isOpenable = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport as = (IAttributeSupport) target;
			ISelection selection = (ISelection) as.getAttribute("target"); //$NON-NLS-1$
			ILinkedNode selected = (ILinkedNode) selection.getFirstElement();
			return isOpenable(selected);
		}
	};

	/**
	 * True when the first node has a parent, so a root fails; it gates copy and delete.
	 */
	private IMethodHandler isRootNodeNot = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport as = (IAttributeSupport) target;
			ISelection selection = (ISelection) as.getAttribute("target"); //$NON-NLS-1$
			ILinkedNode selected = (ILinkedNode) selection.getFirstElement();
			return selected.getParent() != null;
		}
	};

	/**
	 * Registers an EditAction with a label from Msg for each command id; the popup and shortcut
	 * declarations below refer to these ids.
	 */
	@Override
	protected void declareActions(final IActionRegistry ar) {
		EditAction a;
		a = new EditAction(CMD_OPEN);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelOpen")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_EDIT);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelEdit")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_NEWFOLDER);
		a
				.setLabel(Msg
						.getMessage("WDLinkedTreeContext.ActionLabelNewFolder")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_NEWITEM);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelNewItem")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_ADDDIRECTORY);
		a
				.setLabel(Msg
						.getMessage("WDLinkedTreeContext.ActionLabelAddDirectory")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_ADDFILE);
		a
				.setLabel(Msg
						.getMessage("WDLinkedTreeContext.ActionLabelAddFile")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_ADDSUBJECT);
		a
				.setLabel(Msg
						.getMessage("WDLinkedTreeContext.ActionLabelAddSubject")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_COPY);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelCopy")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_PASTE);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelPaste")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_DELETE);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelDelete")); //$NON-NLS-1$
		ar.registerAction(a);

		ar.registerAction(a);
		a = new EditAction(CMD_IMPORT);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelImport")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_EXPORT);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelExport")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_REFRESH);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelRefresh")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_RENAME);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelRename")); //$NON-NLS-1$
		ar.registerAction(a);

		a = new EditAction(CMD_PROPERTIES);
		a.setLabel(Msg.getMessage("WDLinkedTreeContext.ActionLabelProperties")); //$NON-NLS-1$
		ar.registerAction(a);

	}

	/**
	 * Builds a top group and a bottom group. The top group first holds a group hidden for multiple
	 * selections, which contains an open/edit subgroup for non-folders and a creation subgroup for
	 * folders. Rename/copy/paste/delete, import/export and refresh groups follow. The bottom group
	 * holds properties.
	 */
	@Override
	protected void declareWidgetDefinitionsPopup(final WidgetDefinitionBuilder w) {
		// Calls super first so inherited definitions are declared before the top group.
		super.declareWidgetDefinitionsPopup(w);
		w.startGroup("top", "flat; separator"); //$NON-NLS-1$
		// Encloses both the open/edit and the creation subgroups up to the endGroup after the
		// creation triggers.
		w.startGroup(null, "flat, separator").setValue("visible", //$NON-NLS-1$
				isSelectionMultiNot);
		w.startGroup(null, "flat, separator").setValue("visible", //$NON-NLS-1$
				isFolderNot);
		// Inside the non-folder group, open and edit are further gated by isOpenable and
		// isEditable. With the defaults, edit stays hidden until a subclass overrides isEditable.
		w.createTrigger(CMD_OPEN).setValue("visible", isOpenable);
		w.createTrigger(CMD_EDIT).setValue("visible", isEditable);
		w.endGroup();
		w.startGroup(null, "flat, separator").setValue("visible", isFolder); //$NON-NLS-1$
		// The creation triggers carry no visibility handler of their own beyond the enclosing
		// folder group; enablement comes from EditAction.isEnabled.
		w.createTrigger(CMD_NEWFOLDER);
		w.createTrigger(CMD_NEWITEM);
		w.createTrigger(CMD_ADDDIRECTORY);
		w.createTrigger(CMD_ADDFILE);
		w.createTrigger(CMD_ADDSUBJECT);
		w.endGroup();
		w.endGroup();
		w.startGroup(null, "flat, separator");
		w.createTrigger(CMD_RENAME).setValue("visible", //$NON-NLS-1$
				isMultiNotAndRootNodeNot);
		w.createTrigger(CMD_COPY).setValue("visible", isRootNodeNot); //$NON-NLS-1$
		// Paste is shown only on a folder, which is the same target onPaste obtains through
		// detectSelectionFolder.
		w.createTrigger(CMD_PASTE).setValue("visible", isFolder); //$NON-NLS-1$
		w.createTrigger(CMD_DELETE).setValue("visible", isRootNodeNot); //$NON-NLS-1$
		w.endGroup();
		w.startGroup(null, "flat, separator");
		w.createTrigger(CMD_IMPORT).setValue("visible", //$NON-NLS-1$
				isMultiNotAndVirtualNode);
		// Export has no visibility handler; onExport passes every selected element to the editor.
		w.createTrigger(CMD_EXPORT);
		w.endGroup();
		w.startGroup(null, "flat, separator"); //$NON-NLS-1$
		w.createTrigger(CMD_REFRESH).setValue("visible", isSelectionMultiNot); //$NON-NLS-1$
		w.endGroup();
		w.endGroup(); // top

		w.startGroup("bottom", "flat; separator");
		w.startGroup(null, "flat, separator"); //$NON-NLS-1$
		w.createTrigger(CMD_PROPERTIES).setValue("visible", //$NON-NLS-1$
				isMultiNotAndRootNodeNot);
		w.endGroup();
		w.endGroup();
	}

	/**
	 * Binds seven of the command ids to keys after the inherited shortcuts are declared.
	 */
	@Override
	protected void declareWidgetDefinitionsShortcuts(final WidgetDefinitionBuilder w) {
		super.declareWidgetDefinitionsShortcuts(w);
		w.createShortcut(CMD_OPEN, "Return"); //$NON-NLS-1$
		w.createShortcut(CMD_COPY, "Ctrl+C"); //$NON-NLS-1$
		w.createShortcut(CMD_PASTE, "Ctrl+V"); //$NON-NLS-1$
		w.createShortcut(CMD_DELETE, "Delete"); //$NON-NLS-1$
		w.createShortcut(CMD_REFRESH, "F5"); //$NON-NLS-1$
		w.createShortcut(CMD_RENAME, "F2"); //$NON-NLS-1$
		w.createShortcut(CMD_PROPERTIES, "Alt+Enter"); //$NON-NLS-1$
	}

	/**
	 * Compute the recommended parent folder for operations based on the current
	 * selection
	 * 
	 * @param selection
	 * @return
	 */
	protected ILinkedFolder detectSelectionFolder(final ISelection selection) {
		// A null or empty selection yields null, and each folder-based hook treats null as a
		// reason to do nothing.
		if (selection == null)
			return null;

		if (selection.isEmpty())
			return null;

		ILinkedNode node = (ILinkedNode) selection.getFirstElement();
		// A non-folder node is replaced by its parent. For example, a file under folder A yields
		// A, a selected folder yields itself, and a non-folder root yields null.
		if (!node.isFolder()) {
			node = node.getParent();
		}
		return (ILinkedFolder) node;
	}

	/**
	 * 
	 * @param target
	 * @return true, if the selected object can be edited.
	 */
	protected boolean isEditable(final Object target) {
		// The default returns false, which keeps the edit trigger hidden; subclasses override it
		// to allow editing of particular nodes.
		return false;
	}

	/**
	 * Feature to decide, if openable or not.
	 * 
	 * @param target
	 * @return true, if the node can be opened.
	 */
	protected boolean isOpenable(final Object target) {
		// The default shows the open trigger for every non-folder node.
		return true;
	}

	/**
	 * Like the other folder-based hooks, it skips the editor call when detectSelectionFolder
	 * returns null.
	 */
	protected void onAddDirectory(final LinkedTreeEditor processor,
			final ISelection selection) {
		final ILinkedFolder folder = detectSelectionFolder(selection);
		if (folder == null) {
			return;
		}
		processor.addDirectory(folder);
	}

	protected void onAddFile(final LinkedTreeEditor processor,
			final ISelection selection) {
		final ILinkedFolder folder = detectSelectionFolder(selection);
		if (folder == null) {
			return;
		}
		processor.addFile(folder);
	}

	protected void onAddSubject(final LinkedTreeEditor processor,
			final ISelection selection) {
		final ILinkedFolder folder = detectSelectionFolder(selection);
		if (folder == null) {
			return;
		}
		processor.addSubject(folder);
	}

	protected void onCopy(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		// Copy hands the whole element collection to the editor in one call. Open, edit, delete
		// and refresh instead loop and call the editor once per node.
		processor.copy(selection.getElements());
	}

	protected void onDelete(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		// Each selected node is deleted by a separate editor call, in the selection's iteration
		// order.
		for (Iterator<ILinkedNode> it = (Iterator<ILinkedNode>) selection.getElements()
				.iterator(); it.hasNext();) {
			ILinkedNode e = it.next();
			processor.delete(e);
		}
	}

	protected void onEdit(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		for (Iterator<ILinkedNode> it = (Iterator<ILinkedNode>) selection.getElements()
				.iterator(); it.hasNext();) {
			ILinkedNode e = it.next();
			processor.edit(e);
		}
	}

	protected void onExport(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		// Export passes the full collection, so a multiple selection is exported in one editor
		// call.
		processor.exportNodes(selection.getElements());
	}

	protected void onImport(final LinkedTreeEditor processor,
			final ISelection selection) {
		final ILinkedFolder folder = detectSelectionFolder(selection);
		if (folder == null) {
			return;
		}
		// Import targets the folder derived from the first selected node, not the node itself.
		processor.importNodes(folder);
	}

	protected void onNewFolder(final LinkedTreeEditor processor,
			final ISelection selection) {
		final ILinkedFolder folder = detectSelectionFolder(selection);
		if (folder == null) {
			return;
		}
		processor.newFolder(folder);
	}

	protected void onNewItem(final LinkedTreeEditor processor,
			final ISelection selection) {
		final ILinkedFolder folder = detectSelectionFolder(selection);
		if (folder == null) {
			return;
		}
		processor.newItem(folder);
	}

	protected void onOpen(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		for (Iterator<ILinkedNode> it = (Iterator<ILinkedNode>) selection.getElements()
				.iterator(); it.hasNext();) {
			ILinkedNode e = it.next();
			processor.open(e);
		}
	}

	protected void onPaste(final LinkedTreeEditor processor,
			final ISelection selection) {
		final ILinkedFolder folder = detectSelectionFolder(selection);
		if (folder == null) {
			return;
		}
		// Paste goes into the selected folder, or into the parent when a non-folder is selected.
		processor.paste(folder);
	}

	protected void onProperties(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		// Properties uses only the first element, so an empty selection is skipped before
		// getFirstElement is reached.
		if (selection.isEmpty()) {
			return;
		}
		final ILinkedNode first = (ILinkedNode) selection.getFirstElement();
		processor.properties(first);
	}

	protected void onRefresh(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		for (Iterator<ILinkedNode> it = (Iterator<ILinkedNode>) selection.getElements()
				.iterator(); it.hasNext();) {
			ILinkedNode e = it.next();
			processor.refresh(e);
		}
	}

	protected void onRename(final LinkedTreeEditor processor,
			final ISelection selection) {
		if (selection == null) {
			return;
		}
		// only the first selected node is renamed
		for (Iterator<ILinkedNode> it = (Iterator<ILinkedNode>) selection.getElements()
				.iterator(); it.hasNext();) {
			ILinkedNode e = it.next();
			processor.requestRename(e);
			break;
		}
	}

	/**
	 * Accepts only LinkedTreeEditor targets and ignores the context argument; this matches the
	 * casts to LinkedTreeEditor in EditAction.
	 */
	protected boolean supports(final Object target, final Object context) {
		return target instanceof LinkedTreeEditor;
	}
}
