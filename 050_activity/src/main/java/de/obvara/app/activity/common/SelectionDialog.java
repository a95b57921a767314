package de.obvara.app.activity.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.valueholder.ObjectHolder;

import java.util.List;

/**
 * Create instances of this class if you need to select a single value of a
 * given list of values.
 * 
 */
public class SelectionDialog<T> extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * This holder is static, so it is shared by every SelectionDialog; replacing it through
	 * setShowAdvanced affects all dialogs, including ones already created.
	 */
	private static IValueHolder<Boolean> showAdvanced = new ObjectHolder<Boolean>(
			false);

	public static final int NONE = 0;

	public static final int ERROR = 1;

	public static final int INFORMATION = 2;

	public static final int QUESTION = 3;

	public static final int WARNING = 4;

	/**
	 * Create a selection dialog with a title, the selectable values and an
	 * initial selection
	 * 
	 * @param parent
	 *            The parent component to use
	 * @param title
	 * @param values
	 * @param selection
	 * @return The {@link SelectionDialog} created
	 */
	public static <T> SelectionDialog<T> createSelection(IComponent parent,
			String title, List<T> values, T selection) {
		// Builds the dialog fully before returning, so the caller only has to open it; the values
		// and the initial selection are both set on it.
		SelectionDialog<T> builder = new SelectionDialog<T>(parent);
		builder.setTitle(title);
		// Button labels and result codes are matched by index, so pressing the first button yields
		// RC_OK and the second RC_CANCEL.
		builder.setButtons(new String[] {
				Msg.getString("Dialog.OptionOk"), Msg.getString("Dialog.OptionCancel") });
		builder
				.setResultCodes(new int[] { RC_OK, RC_CANCEL });
		builder.setValues(values);
		builder.setSelection(selection);
		return builder;
	}

	/**
	 * Create a dialog with a toggle button and the given options
	 * 
	 * @param parent
	 *            The parent component to use
	 * @param title
	 * @param values
	 * @param selection
	 * @param toggleMessage
	 * @param toggleValue
	 * @return The {@link SelectionDialog} created
	 */
	public static <T> SelectionDialog<T> createSelection(IComponent parent,
			String title, List<T> values, T selection, String toggleMessage,
			boolean toggleValue) {
		SelectionDialog<T> builder = new SelectionDialog<T>(parent);
		builder.setTitle(title);
		builder.setButtons(new String[] {
				Msg.getString("Dialog.OptionOk"), Msg.getString("Dialog.OptionCancel") });
		builder
				.setResultCodes(new int[] { RC_OK, RC_CANCEL });
		// Without setShowToggle(true), the toggle message and value set below are kept but never
		// shown.
		builder.setShowToggle(true);
		builder.setToggleMessage(toggleMessage);
		builder.setToggleValue(toggleValue);
		builder.setValues(values);
		builder.setSelection(selection);
		return builder;
	}

	public static IValueHolder<Boolean> getShowAdvanced() {
		return showAdvanced;
	}

	public static boolean isShowAdvanced() {
		// The holder starts out holding false; if a replacement holder returns null, unboxing here
		// throws a NullPointerException.
		return showAdvanced.get();
	}

	public static void setShowAdvanced(IValueHolder<Boolean> showAdvanced) {
		SelectionDialog.showAdvanced = showAdvanced;
	}

	private IPresentationHandler presentationProvider;

	private T selection;

	/**
	 * Holds the caller's list itself, not a copy, so later changes to that list are seen by the
	 * dialog.
	 */
	private List<T> values;

	/**
	 * Specify if the underlying display requires grouping of values
	 */
	private boolean showCategories = false;

	/**
	 * Create a SelectionDialog with "parent" as the parental window
	 * 
	 * @param parent The parental window
	 */
	public SelectionDialog(IComponent parent) {
		super(parent);
	}

	@Override
	protected void basicOpen(IDialogRenderer builder) {
		// Double dispatch: the renderer picks the selection-specific way to show this dialog, so
		// Dialog itself needs no knowledge of concrete dialog types.
		builder.openFromSelectionDialog(this);
	}

	@Override
	public void close(IDialogRenderer builder) {
		builder.closeFromSelectionDialog(this);
	}

	/**
	 * Return the {@link IPresentationHandler} to use with the
	 * {@link SelectionDialog}'s list
	 * 
	 * @return The {@link IPresentationHandler} to use
	 */
	public IPresentationHandler getPresentationProvider() {
		return presentationProvider;
	}

	/**
	 * Return the selected value
	 * 
	 * @return The value selected
	 */
	public T getSelection() {
		return selection;
	}

	/**
	 * Return the complete list of values
	 * 
	 * @return All values that can be selected with the {@link SelectionDialog}
	 */
	public List<T> getValues() {
		return values;
	}

	/**
	 * Check if the underlying display uses grouping of values
	 * 
	 * @return true if the display groups values, otherwise false
	 */
	public boolean isShowCategories() {
		return showCategories;
	}

	/**
	 * Set a {@link IPresentationHandler} to use with the {@link SelectionDialog}
	 * 
	 * @param presentationProvider
	 *            The {@link IPresentationHandler} to use
	 */
	public void setPresentationProvider(
			IPresentationHandler presentationProvider) {
		this.presentationProvider = presentationProvider;
	}

	/**
	 * Set the selectedValue to be preselected using the {@link SelectionDialog}
	 * 
	 * @param selectedValue
	 */
	public void setSelection(T selectedValue) {
		// The value is stored without checking that it appears in the values list.
		this.selection = selectedValue;
	}

	/**
	 * Ask the {@link SelectionDialog} to group values displayed
	 * 
	 * @param showCategories
	 *            Specify if the display groups values
	 */
	public void setShowCategories(boolean showCategories) {
		this.showCategories = showCategories;
	}

	/**
	 * Set the values which shall be selectable with the {@link SelectionDialog}
	 * 
	 * @param values
	 *            The values to use
	 */
	public void setValues(List<T> values) {
		this.values = values;
	}
}
