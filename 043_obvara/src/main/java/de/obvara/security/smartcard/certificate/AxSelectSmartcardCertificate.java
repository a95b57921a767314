/*
 * Activity that lets a handler choose one certificate from a list of candidates. select creates
 * the activity, hands it the list, enters it and reads the result. If no handler is present, the
 * activity finishes at once with the default result, which is the certificate field.
 */
package de.obvara.security.smartcard.certificate;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;

import java.util.List;

public class AxSelectSmartcardCertificate extends
		CommonActivity<IX509PublicKeyCertificate, IActivity<?>> {

	public static IX509PublicKeyCertificate select(
			List<IX509PublicKeyCertificate> certificates) {
		AxSelectSmartcardCertificate ax = new AxSelectSmartcardCertificate();
		ax.setCertificates(certificates);
		// enter must come before get, because get reads the result the activity finished with.
		ax.enter();
		try {
			return ax.get();
		} catch (Exception e) {
			// Any failure while reading the result is reported as null, the same value the caller
			// sees when nothing was chosen.
			return null;
		}
	}

	private List<IX509PublicKeyCertificate> certificates;

	private IX509PublicKeyCertificate certificate;

	public AxSelectSmartcardCertificate() {
		super();
	}

	public AxSelectSmartcardCertificate(IActivity parent) {
		super(parent);
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public List<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	/**
	 * Without a handler nobody can choose, so the activity finishes with the default result.
	 */
	@Override
	protected void basicEnterWithoutHandler() {
		super.basicEnterWithoutHandler();
		finish(getDefaultResult());
	}

	/**
	 * select never calls setCertificate, so on that path the default result is null.
	 */
	protected IX509PublicKeyCertificate getDefaultResult() {
		return getCertificate();
	}

	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	public void setCertificates(List<IX509PublicKeyCertificate> certificates) {
		this.certificates = certificates;
	}
}
