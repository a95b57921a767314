/*
 * Describes one document handed in for validation: name, hash, main client, the signatures found
 * in it, gathered validation data and an MDP permission value. The deprecated mandant accessors
 * forward to the client accessors, so both names read and write the same mainClient field. The
 * signature list is created lazily by its getter, and toString lists each signature's client.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.SignatureTO;
import ch.admin.suis.validator.rest.to.ValidationData;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.hex.HexTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValidatableFile {

    private byte[] documentHash;
    private String documentName;
    /**
     * Exposed as client through getClient and setClient, and as mandant through the deprecated
     * accessors.
     */
    private String mainClient;

    /**
     * The list of signatures contained by the document.
     */
    private List<SignatureTO> signatures;

    /**
     * Information gathered during the validation of all signatures in a
     * document.
     */
    private ValidationData validationData;

    /**
     * Holds the MDP validation result.
     */
    private int mdpPermission;

    public String getClient() {
        return mainClient;
    }

    public byte[] getDocumentHash() {
        return documentHash;
    }

    public String getDocumentName() {
        return documentName;
    }

    @Deprecated
    @JsonIgnore
    public String getMandant() {
        return getClient();
    }

    public int getMdpPermission() {
        return mdpPermission;
    }

    public List<SignatureTO> getSignatures() {
        // Never returns null; the list created here is kept, so items added to it stay with this
        // file.
        if (signatures == null) {
            signatures = new ArrayList<>();
        }
        return signatures;
    }

    public ValidationData getValidationData() {
        return validationData;
    }

    public void setClient(String client) {
        this.mainClient = client;
    }

    public void setDocumentHash(byte[] documentHash) {

        // Stores a copy of the caller's array; null clears the hash.
        if (documentHash != null) {
            this.documentHash = Arrays.copyOf(documentHash,
                    documentHash.length);
        } else {
            this.documentHash = null;
        }
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    @Deprecated
    public void setMandant(String mandant) {
        setClient(mandant);
    }

    public void setMdpPermission(int mdpPermission) {
        this.mdpPermission = mdpPermission;
    }

    public void setSignatures(List<SignatureTO> signatures) {
        this.signatures = signatures;
    }

    public void setValidationData(ValidationData validationData) {
        this.validationData = validationData;
    }

    @Override
    public String toString() {
        String value = "ValidatableFile document name=" + documentName
                + " , hash="
                + HexTools.bytesToHexString(documentHash).toLowerCase()
                + ", client[s]=";
        StringBuffer clients = new StringBuffer();
        // Reads the field directly, so a file without signatures appends nothing and no list is
        // created. Example: two signatures with clients A and B give "client[s]=A B " with a
        // trailing space.
        if (signatures != null) {
            for (SignatureTO signatureTO : signatures) {
                clients.append(signatureTO.getClient()).append(' ');
            }
        }
        return value + clients;
    }

}
