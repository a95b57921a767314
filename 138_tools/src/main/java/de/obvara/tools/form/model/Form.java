package de.obvara.tools.form.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A form: its fields and properties that apply to all fields unless a field has its own.
 * <p>
 * Args form: <code>{id, properties: {...}, fields: [field, ...]}</code>; see
 * {@link CommonField#createFromArgs(Form, IArgs)} for the fields.
 */
public class Form {

	public static final String ARG_FIELDS = "fields"; //$NON-NLS-1$

	public static final String ARG_ID = "id"; //$NON-NLS-1$

	public static final String ARG_PROPERTIES = "properties"; //$NON-NLS-1$

	/**
	 * The form of <code>args</code> (an empty form for null).
	 */
	public static Form createFromArgs(IArgs args) {
		// Id and properties may be missing; the constructor puts empty args in place of missing
		// properties.
		Form form = new Form(ArgTools.getString(args, ARG_ID, null),
				ArgTools.getArgs(args, ARG_PROPERTIES, null));
		List<?> fields = ArgTools.getList(args, ARG_FIELDS, Collections.emptyList());
		for (Object field : fields) {
			// Items that give no args, such as numbers, are skipped; a string that does not parse
			// throws.
			IArgs fieldArgs = ArgTools.toArgs(field);
			if (fieldArgs != null) {
				form.fields.add(CommonField.createFromArgs(form, fieldArgs));
			}
		}
		return form;
	}

	private final List<CommonField> fields = new ArrayList<>();

	private final String id;

	private final IArgs properties;

	public Form(String id, IArgs properties) {
		super();
		this.id = id;
		this.properties = properties == null ? Args.create() : properties;
	}

	/**
	 * The field of id <code>id</code>, null if none.
	 */
	public CommonField getField(String fieldId) {
		// The first field with the id wins; a null id never matches.
		for (CommonField field : fields) {
			if (fieldId != null && fieldId.equals(field.getId())) {
				return field;
			}
		}
		return null;
	}

	public List<CommonField> getFields() {
		// The live list, so changes to it change the form.
		return fields;
	}

	public String getId() {
		return id;
	}

	/**
	 * The property <code>name</code> of the form, <code>dflt</code> if not set.
	 */
	public Object getProperty(String name, Object dflt) {
		Object value = properties.get(name);
		return value == null ? dflt : value;
	}
}
