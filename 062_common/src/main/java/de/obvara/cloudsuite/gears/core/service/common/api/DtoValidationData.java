package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * A dto for the validation data of a signature: the encoded OCSP responses, CRLs and certificates.
 */
@ServiceParam
public class DtoValidationData {

	/**
	 * The lists start empty so the add methods work on a new instance; the setters may still
	 * replace them with null.
	 */
	private List<byte[]> ocspResponses = new ArrayList<>();
	private List<byte[]> crls = new ArrayList<>();
	private List<byte[]> certificates = new ArrayList<>();

	public void addCertificate(byte[] certificate) {
		certificates.add(certificate);
	}

	public void addCrl(byte[] crl) {
		crls.add(crl);
	}

	public void addOcspResponse(byte[] ocspResponse) {
		ocspResponses.add(ocspResponse);
	}

	/**
	 * The getters return the live lists, so a caller's changes show up in this dto.
	 */
	public List<byte[]> getCertificates() {
		return certificates;
	}

	public List<byte[]> getCrls() {
		return crls;
	}

	public List<byte[]> getOcspResponses() {
		return ocspResponses;
	}

	public void setCertificates(List<byte[]> certificates) {
		this.certificates = certificates;
	}

	public void setCrls(List<byte[]> crls) {
		this.crls = crls;
	}

	public void setOcspResponses(List<byte[]> ocspResponses) {
		this.ocspResponses = ocspResponses;
	}

}
