package de.obvara.tools.table;

import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A table type of columns that can be added and removed; its records keep their values in
 * args (a path such as "a.b" addresses nested values).
 */
public class TableType implements ITableType {

	/**
	 * A record of args.
	 */
	private static final class ArgsRecord implements ITableRecord {
		private final IArgs values = Args.create();

		@Override
		public Object get(String path, Object defaultValue) {
			// A missing path and a null value both give defaultValue.
			Object value = ArgTools.getPath(values, path);
			return value == null ? defaultValue : value;
		}

		@Override
		public void put(String path, Object value) {
			ArgTools.putPath(values, path, value);
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}

	private final List<ITableColumn> columns = new ArrayList<>();

	private String id;

	public TableType() {
		super();
	}

	public synchronized void addColumn(ITableColumn column) {
		// Null and already contained columns are ignored, so the list holds no duplicates.
		if (column != null && !columns.contains(column)) {
			columns.add(column);
		}
	}

	@Override
	public ITableRecord createRecord() {
		// Records are not checked against the columns; any path can be put.
		return new ArgsRecord();
	}

	@Override
	public synchronized List<ITableColumn> getColumns() {
		// A copy made under the lock, so callers can iterate while columns are added or removed.
		return new ArrayList<>(columns);
	}

	@Override
	public String getId() {
		return id;
	}

	public synchronized void removeColumn(ITableColumn column) {
		columns.remove(column);
	}

	public void setId(String id) {
		this.id = id;
	}
}
