package ch.admin.suis.validator.rest.to;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.admin.suis.validator.rest.to.response.FileReport;
import ch.admin.suis.validator.rest.to.response.ValidatableFile;
import ch.admin.suis.validator.rest.to.response.ValidationResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Builds a validation request and reads validation responses through Jackson into the transfer
 * objects.
 */
class ValidationTransferTest {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static ValidationResponse read(String json) throws Exception {
		// The JSON is written with single quotes and swapped to double quotes before parsing, so
		// no test value may contain an apostrophe.
		return MAPPER.readValue(json.replace('\'', '"'), ValidationResponse.class);
	}

	@Test
	void requestIsWrittenAndResponseIsRead() throws Exception {
		AdditionalInfosTO infos = new AdditionalInfosTO();
		infos.setReason("approval");
		infos.setLocation("Bern");
		SignatureTO signature = new SignatureTO();
		signature.setSignatureName("Signature1");
		signature.setClient("ch");
		signature.setChangeLevel(SignatureTO.ChangeLevel.PERMITTED_FILL);
		signature.setAdditionalInfos(infos);
		ValidatableFile file = new ValidatableFile();
		file.setDocumentName("contract.pdf");
		file.setDocumentHash(new byte[] { 1, 2, 3 });
		file.getSignatures().add(signature);
		ServiceInput input = new ServiceInput();
		input.setLanguage("de");
		input.setValidatableFiles(List.of(file));

		JsonNode json = MAPPER.readTree(MAPPER.writeValueAsString(input));
		JsonNode fileJson = json.get("validatableFiles").get(0);
		// Jackson writes a byte array as Base64 text.
		assertEquals(Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }), fileJson.get("documentHash").asText());
		JsonNode signatureJson = fileJson.get("signatures").get(0);
		// The change level is written as "permitted:fill", not as the constant's name.
		assertEquals("permitted:fill", signatureJson.get("changeLevel").asText());
		assertEquals("approval", signatureJson.get("additionalInfos").get("reason").asText());
		assertEquals("Bern", signatureJson.get("additionalInfos").get("location").asText());
		// no type set: the property is left out, and the deprecated alias is never written
		assertFalse(signatureJson.has("type"));
		assertFalse(signatureJson.has("mandant"));

		ValidationResponse response = read("{'pdfOutputFileName':'report.pdf','fileReports':[{"
				+ "'documentName':'contract.pdf','signatureCoverageStatus':'COVERED','signatureReports':["
				+ "{'signatureName':'Signature1','reports':[{'type':'CERTIFICATE','valid':'VALID'},"
				+ "{'type':'INTEGRITY','valid':'VALID'}]},"
				+ "{'signatureName':'Signature2','reports':[{'type':'CERTIFICATE','valid':'UNSURE','message':'unknown CA'},"
				+ "{'type':'INTEGRITY','valid':'VALID'}]}]}]}");
		assertEquals("report.pdf", response.getPdfOutputFileName());
		FileReport report = response.getFileReports().get(0);
		assertEquals("unknown CA", report.getSignatureReports().get(1).getReports().get(0).getMessage());
		// Signature2's UNSURE certificate makes the whole response UNSURE although every integrity
		// check is VALID.
		assertEquals(ValidStatus.UNSURE, response.isValid());
		assertEquals(ValidStatus.UNSURE, response.isValidCert());
		assertEquals(ValidStatus.VALID, response.isValidSig());
		// no revocation check reported: counts as INVALID
		assertEquals(ValidStatus.INVALID, response.isValidRevoc());
	}

	@Test
	void modificationAfterLastSignatureInvalidatesOnlyWhenCoverageIsInvalid() throws Exception {
		String template = "{'fileReports':[{'docModifiedAfterLastSignature':true,'signatureCoverageStatus':'%s',"
				+ "'signatureReports':[{'reports':[{'type':'INTEGRITY','valid':'VALID'}]}]}]}";
		// Only MODIFIED_INVALID turns a modification after the last signature into INVALID;
		// MODIFIED_ACCEPTABLE keeps the result VALID.
		assertEquals(ValidStatus.INVALID, read(String.format(template, "MODIFIED_INVALID")).isValid());
		assertEquals(ValidStatus.VALID, read(String.format(template, "MODIFIED_ACCEPTABLE")).isValid());
	}

	@Test
	void unmetMandatorRequirementsAndEmptyReportsAreInvalid() throws Exception {
		// Unmet mandator requirements make the file INVALID even with a valid integrity report.
		assertEquals(ValidStatus.INVALID, read("{'fileReports':[{'mandatorRequirements':{'status':'INVALID'},"
				+ "'signatureReports':[{'reports':[{'type':'INTEGRITY','valid':'VALID'}]}]}]}").isValid());
		// An empty list of file reports gives INVALID, not VALID.
		assertEquals(ValidStatus.INVALID, read("{'fileReports':[]}").isValid());
		// an INVALID signature stays INVALID although a later one is only UNSURE
		assertEquals(ValidStatus.INVALID, read("{'fileReports':[{'signatureReports':["
				+ "{'reports':[{'valid':'INVALID'}]},{'reports':[{'valid':'UNSURE'}]}]}]}").isValid());
	}

	@Test
	void mandatorTextKeyIgnoresCaseAndMissingKeyGivesEmpty() throws Exception {
		Mandator mandator = MAPPER.readValue("{'name':'ch','messages':[{'key':'documentValidText','value':'ok'}]}"
				.replace('\'', '"'), Mandator.class);
		// The key is looked up ignoring case: "DOCUMENTVALIDTEXT" finds "documentValidText".
		assertEquals("ok", mandator.getMandatorText("DOCUMENTVALIDTEXT"));
		// A key missing from the messages gives an empty string, not null, and so does a mandator
		// without any messages.
		assertEquals("", mandator.getMandatorText(Mandator.KEY_MANDATOR_UNSURE_TEXT));
		assertTrue(new Mandator().getMandatorText(Mandator.KEY_MANDATOR_VALID_TEXT).isEmpty());
	}

}
