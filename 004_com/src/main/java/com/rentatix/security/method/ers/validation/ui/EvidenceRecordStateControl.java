/*
 * Control for an evidence record node that adds to the common overview a list of the data objects
 * the record refers to. createInfoSet reads a locator list that the evidence record state holds
 * under EvidenceRecordContainerValidator's data-object attribute, and customizeOverview shows it
 * only when that list is present. getState reaches the evidence record state through getNode, so
 * the node passed in must be an EvidenceRecordStateNode.
 */
package com.rentatix.security.method.ers.validation.ui;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.method.ers.validation.EvidenceRecordContainerValidator;
import com.rentatix.security.method.ers.validation.EvidenceRecordStateNode;

import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class EvidenceRecordStateControl extends CommonStateControl {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

	public EvidenceRecordStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	protected IInfoSet createInfoSet() {
		Info info;
		InfoSet result = new InfoSet();

		// Unchecked cast: the attribute is assumed to hold a List of ILocator; wrong element types
		// fail only when the loop reads them.
		@SuppressWarnings("unchecked")
		List<ILocator> dataObjectList = (List<ILocator>) getState().getAttribute(
				EvidenceRecordContainerValidator.ATTR_DATAOBJECTLOCATORS);
		// If the attribute is absent, no row is added, createInfoSet returns null, and no
		// InfoSetControl is created.
		if (dataObjectList != null) {
			StringBuilder dataObjects = new StringBuilder();
			for (ILocator dataObject : dataObjectList) {
				dataObjects.append(dataObject.getTypedName());
				// Each typed name ends with the platform line separator, so two locators give "a",
				// separator, "b", separator; an empty list still yields a row with empty text.
				dataObjects.append(System.getProperty("line.separator"));
			}
			info = new Info(Msg.getString("EvidenceRecordStateControl.ReferencedDataObjects"),
					dataObjects.toString());
			result.addInfo(info);
		}

		return result.size() > 0 ? result : null;
	}

	@Override
	protected void customizeOverview(Composite control) {
		IInfoSet list = createInfoSet();
		if (list != null) {
			InfoSetControl comp = new InfoSetControl(control, list, false);
			comp.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		}
	}

	@Override
	public EvidenceRecordStateNode getNode() {
		// Throws ClassCastException when the control was created for a node of another type.
		return (EvidenceRecordStateNode) super.getNode();
	}

	protected IVSEvidenceRecord getState() {
		return getNode().getState();
	}
}
