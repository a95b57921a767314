package ch.admin.suis.validator.rest.to.response;

/**
 * How much of a PDF is covered by its signatures. FileReport treats only MODIFIED_INVALID as
 * fatal.
 */
public enum SignatureCoverageStatus {
    /**
     * The whole document is not signed
     */
    UNSIGNED,

    /**
     * The whole document is covered by signature
     */
    COVERED,
    /**
     * The signed part of the document has not been changed after creating of
     * the signature (in other words: all contents, except signatures, are
     * covered by signature).<br>
     * Nevertheless, the document may be modified after last signature (e.g.
     * appending of new pages, adding fields)
     */
    MODIFIED_ACCEPTABLE,
    /**
     * The signed part of the document has been changed after creating of the
     * signature
     */
    MODIFIED_INVALID;

}
