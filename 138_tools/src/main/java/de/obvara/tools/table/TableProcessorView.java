package de.obvara.tools.table;

import java.util.Iterator;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ClassTools;

/**
 * A step that reduces the records to the columns of its view type (each computed by its
 * function, if it has one); without view columns the records pass unchanged.
 * <p>
 * Configuration: child elements <code>&lt;column name=".." function="class"
 * content=".."/&gt;</code>.
 * 
 * @param <R>
 *            the type of the result of processing a record
 */
public class TableProcessorView<R> extends TableProcessor<R> {

	private static final String XML_COLUMN = "column"; //$NON-NLS-1$

	private static final String XML_CONTENT = "content"; //$NON-NLS-1$

	private static final String XML_FUNCTION = "function"; //$NON-NLS-1$

	private static final String XML_NAME = "name"; //$NON-NLS-1$

	/**
	 * One instance for the life of the step: configure adds to it, getViewType exposes it for
	 * change, and it is passed on as the type of the next step.
	 */
	private final TableType viewType = new TableType();

	public TableProcessorView() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		for (Iterator<IElement> it = element.elementIterator(XML_COLUMN); it.hasNext();) {
			IElement columnElement = it.next();
			// A column element without a name attribute gives a column with a null name.
			TableColumn column = new TableColumn(columnElement.attributeValue(XML_NAME, null));
			String functionClass = columnElement.attributeValue(XML_FUNCTION, null);
			if (functionClass != null) {
				try {
					Class<? extends TableColumnFunction> clazz = ClassTools.createClass(functionClass,
							TableColumnFunction.class, getClass().getClassLoader());
					// The function class needs an accessible no-argument constructor. Any failure
					// to load, check or create it becomes a ConfigurationException.
					TableColumnFunction function = clazz.getDeclaredConstructor().newInstance();
					function.setContent(columnElement.attributeValue(XML_CONTENT, null));
					column.setFunction(function);
				} catch (Exception e) {
					throw new ConfigurationException("invalid column function '" + functionClass + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// The columns keep the order of the elements; the same column object is never added
			// twice.
			viewType.addColumn(column);
		}
	}

	@Override
	protected ITableType getChainedType() {
		// Without view columns the step is transparent: the next step sees the incoming type, as
		// process passes the incoming record.
		if (viewType.getColumns().isEmpty()) {
			return getActiveType();
		}
		return viewType;
	}

	/**
	 * The type of the records passed on; its columns can be changed.
	 */
	public TableType getViewType() {
		return viewType;
	}

	@Override
	public void open(ITableType type) throws TableProcessingException {
		// Set before super.open, because that opens the next step with getChainedType, which must
		// already carry the incoming id.
		viewType.setId(type == null ? null : type.getId());
		super.open(type);
	}

	@Override
	public R process(ITableRecord record) throws TableProcessingException {
		if (viewType.getColumns().isEmpty()) {
			return super.process(record);
		}
		// A new record holds only the view columns; other values of the incoming record are not
		// passed on.
		ITableRecord viewRecord = viewType.createRecord();
		for (ITableColumn column : viewType.getColumns()) {
			Object value;
			// Columns added through getViewType may be any ITableColumn; those are read by name
			// only.
			if (column instanceof TableColumn) {
				value = ((TableColumn) column).getValue(record);
			} else {
				value = record.get(column.getName(), null);
			}
			viewRecord.put(column.getName(), value);
		}
		return super.process(viewRecord);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		for (ITableColumn column : viewType.getColumns()) {
			IElement columnElement = element.newElement(XML_COLUMN);
			// Null names and contents are not written, so configure reads them back as null. The
			// function is written as its class name so that configure can create it again.
			if (column.getName() != null) {
				columnElement.setAttributeValue(XML_NAME, column.getName());
			}
			if (column instanceof TableColumn && ((TableColumn) column).getFunction() != null) {
				TableColumnFunction function = ((TableColumn) column).getFunction();
				columnElement.setAttributeValue(XML_FUNCTION, function.getClass().getName());
				if (function.getContent() != null) {
					columnElement.setAttributeValue(XML_CONTENT, function.getContent());
				}
			}
		}
	}
}
