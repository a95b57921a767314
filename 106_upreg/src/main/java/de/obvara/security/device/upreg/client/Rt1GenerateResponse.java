/*
 * Carries the rt1-generate answer, built by Jackson from four required JSON fields; for a byte
 * array with no custom deserializer, Jackson decodes the image from Base64 text. toString prints
 * only the image length, not its bytes.
 */
package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The client response from the /rt1-generate resource operation.
 */
public class Rt1GenerateResponse {

	private String signatureReason;
	private String pemCertificateChain;
	private byte[] image;
	private Layout layout;

	@JsonCreator
	public Rt1GenerateResponse(
			@JsonProperty(value = "signature-reason", required = true) String signatureReason,
			@JsonProperty(value = "cert-chain", required = true) String pemCertificateChain,
			@JsonProperty(value = "image", required = true) byte[] image,
			@JsonProperty(value = "layout", required = true) Layout layout) {
		super();
		this.signatureReason = signatureReason;
		this.pemCertificateChain = pemCertificateChain;
		this.image = image;
		this.layout = layout;
	}

	public String getSignatureReason() {
		return signatureReason;
	}

	public String getPemCertificateChain() {
		return pemCertificateChain;
	}

	public byte[] getImage() {
		return image;
	}

	public Layout getLayout() {
		return layout;
	}

	@Override
	public String toString() {
		return String.format(
				"%s(signatureReason=%s, %s, %s, layout=%s)",
				this.getClass().getSimpleName(),
				signatureReason,
				truncate(pemCertificateChain, 1000) == pemCertificateChain,
				image == null ? "no image" : "size(image)=" + image.length,
				layout);
	}

	/**
	 * Returns strings shorter than maxLength unchanged and otherwise cuts to maxLength characters
	 * plus a marker: with maxLength 1000, a 1500-character string keeps its first 1000, and one of
	 * exactly 1000 is also marked.
	 */
	private String truncate(String string, int maxLength) {
		if (string == null) {
			return null;
		}
		return string.length() < maxLength ?
				string : string.substring(0, maxLength) + "...more...";

	}
}
