package de.obvara.pdf.signature.signing;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * An option about which PDF changes applied to a signed PDF won't invalidate
 * the signature.
 * 
 */
public class EnumPermissions extends EnumItem {

	static private IMessageBundle Msg = PACKAGE.Messages;

	public final static EnumMeta META = getMeta(EnumPermissions.class);

	/**
	 * The file may not be changed at all after the signature basis version of the
	 * document.
	 */
	public final static EnumPermissions NONE = new EnumPermissions("none", 1);

	/**
	 * The document may be changed by filling a originally empty AcroFields form
	 * field. Modification or deletion of signed form elements is still not
	 * allowed. page modifications (create/update/delete) are not allowed.
	 * 
	 * 
	 */
	public final static EnumPermissions FORMFILLING = new EnumPermissions(
			"formFilling", 2);

	/**
	 * Fill out the AcroFields form and add comments.<br/>
	 * The document may be changed by filling out originally empty AcroFields form
	 * fields and by adding annotations.
	 * 
	 * 
	 */
	public final static EnumPermissions FORMFILLING_COMMENTS = new EnumPermissions(
			"formFillingAndComments", 3);

	static {
		// NONE is the default permission.
		NONE.setDefault();
	}

	private int value;

	public EnumPermissions(String id, int value) {
		// The label is looked up in the message bundle using the key "EnumPermissions.Label_" plus
		// the id.
		this(id, Msg.getString("EnumPermissions.Label_" + id, new Object[0]), value);
	}

	public EnumPermissions(String id, String label, int value) {
		super(id, label);
		this.value = value;
	}

	/**
	 * 1, 2 or 3, rising with how many changes are allowed.
	 */
	public int getValue() {
		return value;
	}

}
