package de.obvara.tools.category;

import java.util.Objects;

/**
 * A plain {@link ICategory}; categories with the same id are equal.
 */
public class GenericCategory implements ICategory {

	private String id;

	private String parentId;

	public GenericCategory() {
		super();
	}

	public GenericCategory(final String id, final String parentId) {
		this.id = id;
		this.parentId = parentId;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ICategory)) {
			return false;
		}
		return id != null && id.equals(((ICategory) obj).getId());
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toString() {
		return "category " + id;
	}
}
