/*
 * Info panel for an evidence record node: a signature level row followed by one
 * ArchiveTimestampChainComposite per chain, all in a single-column grid. It implements
 * IStateControl with itself as the implementation control, but keeps no view state: getViewState
 * returns null and setViewState ignores its argument. The constructor stores the node before init,
 * which reads it to build the content once.
 */
package com.rentatix.security.method.ers.validation.ui;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.IViewState;
import com.rentatix.security.app.validation.details.common.SignatureLevelComposite;
import com.rentatix.security.method.ers.validation.ArchiveTimestampChainStateNode;
import com.rentatix.security.method.ers.validation.EvidenceRecordStateNode;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class EvidenceRecordComposite extends Composite implements IStateControl {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	private final EvidenceRecordStateNode stateNode;

	public EvidenceRecordComposite(Composite parent, EvidenceRecordStateNode stateNode) {
		super(parent, SWT.NONE);
		this.stateNode = stateNode;
		init();
	}

	/**
	 * Chain panels fill the width with an 80-pixel minimum, and each chain panel builds its own
	 * timestamp panels.
	 */
	protected void createArchiveTimestampChainStateComp(Composite parent, ArchiveTimestampChainStateNode sn) {
		ArchiveTimestampChainComposite comp = new ArchiveTimestampChainComposite(parent, sn,
				SWT.NONE);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		gd.minimumWidth = 80;
		comp.setLayoutData(gd);
	}

	@Override
	public Control getImpl() {
		return this;
	}

	public EvidenceRecordStateNode getStateNode() {
		return stateNode;
	}

	@Override
	public IViewState getViewState() {
		// No view state is tracked, so there is nothing to return.
		return null;
	}

	protected void init() {
		Composite content = this;
		GridLayout contentGridLayout = new GridLayout();
		SWTTools.configureLayout(contentGridLayout, false);
		content.setLayout(contentGridLayout);
		content.setLayoutData(new GridData(GridData.FILL, 0, true, false));

		// - Details -----
		// Signature Level
		SignatureLevelComposite signatureLevelComp = new SignatureLevelComposite(content, getStateNode());
		signatureLevelComp.setLayoutData(new GridData(GridData.FILL, 0, true, false));

		// -- Archive Time Stamp Chains -----
		for (ArchiveTimestampChainStateNode sn : getStateNode().getArchiveTimeStampChainStateNodes()) {
			createArchiveTimestampChainStateComp(content, sn);
		}
	}

	@Override
	public void setViewState(IViewState state) {
	}
}
