package de.obvara.tools.category;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Objects;

/**
 * A plain {@link ICategory}; categories with the same id are equal. One described by an element
 * (a bean of a descriptor: attributes "id", "parent" and "label", the name shown) is registered
 * with the {@link CategoryRegistry}.
 */
public class GenericCategory implements ICategory, IPresentationSupport, IElementConfigurable {

	private String id;

	private String label;

	private String parentId;

	public GenericCategory() {
		super();
	}

	public GenericCategory(final String id, final String parentId) {
		this.id = id;
		this.parentId = parentId;
	}

	@Override
	public void configure(final IElement element) throws ConfigurationException {
		// Each attribute defaults to the current value, so one left out keeps what the constructor
		// or a setter gave.
		id = element.attributeValue("id", id);
		parentId = element.attributeValue("parent", parentId);
		label = element.attributeValue("label", label);
		// Every configure registers the category, replacing any of the same id.
		CategoryRegistry.get().registerCategory(this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Equal to any ICategory with the same id, not just a GenericCategory; hashCode uses the
		// id alone to match.
		if (!(obj instanceof ICategory)) {
			return false;
		}
		// A category without an id equals only itself.
		return id != null && id.equals(((ICategory) obj).getId());
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		// without a label of its own the category shows its id
		return label != null ? label : id;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	@Override
	public String getTip() {
		return null;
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
