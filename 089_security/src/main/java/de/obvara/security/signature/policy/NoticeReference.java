/*
 * Holds an organization and its notice numbers; the array is stored and returned as passed,
 * without copying, so the caller and this object share it.
 */
package de.obvara.security.signature.policy;

public class NoticeReference implements INoticeReference {

	private String organization;

	private int[] noticeNumbers;

	public NoticeReference(String organization, int[] noticeNumbers) {
		super();
		this.organization = organization;
		this.noticeNumbers = noticeNumbers;
	}

	@Override
	public String getOrganization() {
		return organization;
	}

	@Override
	public int[] getNoticeNumbers() {
		return noticeNumbers;
	}

}
