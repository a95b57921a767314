package de.obvara.security.digest.swt;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A custom composite control for selecting a known hash algorithm from a list.
 */
public class HashAlgorithmSelector extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Combo hashAlgoCombo;

	public HashAlgorithmSelector(Composite parent, int style) {
		super(parent, style);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		setLayout(layout);

		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(Msg.getString("SelectDigestAlgorithmControl.HashAlgoLabel"));

		// Read-only so the user can only pick from the list set by setChoice, never type a free
		// name.
		hashAlgoCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData hashAlgoComboLayoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		hashAlgoCombo.setLayoutData(hashAlgoComboLayoutData);
	}

	public void addSelectionListener(SelectionListener listener) {
		hashAlgoCombo.addSelectionListener(listener);
	}

	/**
	 * With nothing selected the index is -1, so getItem throws; call setSelected first.
	 */
	public String getSelected() {
		int index = hashAlgoCombo.getSelectionIndex();
		return hashAlgoCombo.getItem(index);
	}

	public void removeSelectionListener(SelectionListener listener) {
		hashAlgoCombo.removeSelectionListener(listener);
	}

	/**
	 * Entries keep the order of the given names; unknown names show as empty entries so indexes
	 * still match the input array.
	 */
	public void setChoice(String[] algorithms) {
		String[] choices = new String[algorithms.length];
		for (int i = 0; i < choices.length; i++) {
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algorithms[i]);
			// use an empty string as fallback
			choices[i] = algorithm == null ? "" : algorithm.getCanonicalName();
		}
		hashAlgoCombo.setItems(choices);
	}

	/**
	 * Set the selected algorithm.
	 * <p>
	 * If the choice of known algorithms has not been set yet, an {@link IllegalStateException} is thrown. If the
	 * specified algorithm name is not found, the first entry will be selected.
	 * 
	 * @param algoName
	 *          identifies the algorithm
	 */
	public void setSelected(String algoName) {
		// An empty combo has no entry 0 for the fallback selection below.
		if (hashAlgoCombo.getItemCount() <= 0) {
			throw new IllegalStateException("set the selectable set of choices first");
		}
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algoName);
		if (algorithm == null) {
			hashAlgoCombo.select(0);
		} else {
			String[] hashChoices = hashAlgoCombo.getItems();
			for (int i = 0; i < hashAlgoCombo.getItemCount(); i++) {
				// Compares canonical names, so any alias or OID that lookupAlgorithm resolves
				// matches the entry built by setChoice.
				if (hashChoices[i].equals(algorithm.getCanonicalName())) {
					hashAlgoCombo.select(i);
					return;
				}
			}
			// fallback if algorithm cannot be found in combo
			hashAlgoCombo.select(0);
		}
	}

}
