/*
 * Creates the update wizard after resolving the CRL list, sorting it and storing it back into the
 * arguments that the selection page reads. The target is the update processor factory.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UpdateCRLsWizardFactory extends CommonWizardFactory {
	public static final String ID = UpdateCRLsWizardFactory.class.getName();

	@SuppressWarnings("unchecked")
	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		List crls = UpdateCRLsProcessorFactory.getCRLs(args, null);
		// Without a usable "crls" argument, the factory falls back to the updatable nodes of the
		// environment's CRL library; if there is no library either, creation fails.
		if (crls == null) {
			CRLGroupLibrary library = CRLStoreEnvironment.get().getCRLLibrary();
			if (library != null) {
				crls = UpdateCRLsProcessorFactory.collectCRLNodes(library);
			}
		}
		if (crls == null) {
			throw new IllegalArgumentException("argument 'crls' missing");
		}
		// Sorts in place by name, ignoring case, and treats a null name as empty so it comes
		// first. For example, "beta", null and "Alpha" become null, "Alpha", "beta".
		Collections.sort(crls, new Comparator() {
			public int compare(Object o1, Object o2) {
				ICRLNode n1 = (ICRLNode) o1;
				ICRLNode n2 = (ICRLNode) o2;
				String s1 = n1.getName();
				String s2 = n2.getName();
				if (s1 == null) {
					s1 = "";
				}
				if (s2 == null) {
					s2 = "";
				}
				return s1.toLowerCase().compareTo(s2.toLowerCase());
			}
		});
		args.put(UpdateCRLsProcessor.ARG_CRLS, crls);
		return new UpdateCRLsWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return UpdateCRLsProcessorFactory.ID;
	}
}
