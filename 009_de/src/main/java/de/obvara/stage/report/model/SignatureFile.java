package de.obvara.stage.report.model;

import com.rentatix.security.document.validation.ValidationProduct;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.File;
import java.util.Date;

/**
 * A helper class to describe a signature file
 * 
 */
public class SignatureFile {

	private static final IMessageBundle Msg = PACKAGE.Messages; //$USE-PACKAGE-MESSAGES$

	public String name;
	public String modDate;
	public long size;

	/**
	 * This class does not work with a state object but with a file.
	 * 
	 * @param locator
	 * @throws Exception
	 */
	public SignatureFile(ILocator locator) throws Exception {
		super();
		initialize(locator);
	}

	/**
	 * This class does not work with a state object but with a file.
	 * 
	 * @param container
	 * @throws Exception
	 */
	public SignatureFile(ISignatureContainer container) throws Exception {
		super();
		initialize(container.getLocator());
	}

	/**
	 * initialization procedure which determines the file props
	 * 
	 * @param locator
	 * 
	 * @throws Exception
	 */
	protected void initialize(ILocator locator) throws Exception {
		// The modification date stays "not available" unless the locator names an existing regular
		// file.
		modDate = Msg.getString("report.NotAvailable", new Object[] {});
		name = locator.getTypedName();
		// A failure while reading file properties only skips the date. The name and size are still
		// filled in.
		try {
			File file = new File(locator.getFullName());
			if (file.isFile()) {
				modDate = Report.DATE_FORMAT.format(new Date(file.lastModified()));
			}
		} catch (Exception ex) {
			// modification date stays unavailable
		}
		// The size is read through the locator, so it is filled in even when the locator is not a
		// plain file.
		IRandomAccess randomAccess = locator.getRandomAccess();
		size = randomAccess.getLength();
		randomAccess.close();
		// Without validation authorization, the displayed name is replaced by a fixed label.
		if (!ValidationProduct.isAuthorizedValidate()) {
			name = "Demoversion";
		}
	}
}
