/*
 * Reads a table through a column mapping that subclasses build and consume. setContext stores the
 * query context and builds the mapping with createMapping. readCurrent and readNext pass that same
 * mapping to the subclass readers, so setContext must run before any read. Child nodes live in a
 * lazily created list that replaceChild edits and isComplete walks.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSource extends BaseSource {
	private ColumnMapping		mapping;

	private List<SourceNode>	children;
	private QueryContext		context;

	AbstractSource(QualifiedName startTable, String sourcePath, QueryNode context) {
		super(sourcePath, context);
		this.setTable(startTable);
	}

	protected abstract ColumnMapping createMapping(QueryContext context) throws Exception;

	protected abstract ReadResult readWithMapping(TableHandle dbcTable, ColumnMapping mapData) throws Exception;

	protected abstract ReadResult readNextWithMapping(TableHandle dbcTable, ColumnMapping mapData) throws Exception;

	protected QueryContext getContext() {
		return this.context;
	}

	@Override
	protected ColumnMapping getMapping(int fromIndex, int mappingSize) {
		if (this.mapping == null) {
			this.mapping = this.createDefaultMapping(fromIndex);

			return this.mapping;
		}

		if (this.mapping.getSize() != fromIndex) {
			this.mapping = ColumnMapping.resize(fromIndex, this.mapping);
		}

		return this.mapping;
	}

	@Override
	public int getMappingSize() {
		return (this.mapping != null) ? this.mapping.getSize() : super.getMappingSize();
	}

	@Override
	public void replaceChild(SourceNode oldChild, SourceNode newChild) {
		List<SourceNode> kids = this.getChildren();

		// A null oldChild appends newChild. Otherwise the first child identical by reference is
		// replaced, and if none matches the list is left unchanged.
		if (oldChild == null) {
			kids.add(newChild);
		}
		else {
			for (int i = 0; i < kids.size(); ++i) {
				if (kids.get(i) == oldChild) {
					kids.set(i, newChild);

					break;
				}
			}
		}
	}

	@Override
	public List<SourceNode> getChildren() {
		if (this.children == null) {
			this.children = new ArrayList<SourceNode>();
		}

		return this.children;
	}

	@Override
	public boolean isComplete() {
		// An empty child list counts as complete.
		for (QueryNode child : this.getChildren()) {
			if (!child.isComplete()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void setContext(QueryContext ctx) throws Exception {
		this.context = ctx;
		this.mapping = this.createMapping(ctx);
	}

	@Override
	protected ReadResult readCurrent(TableHandle source) throws Exception {
		return this.readWithMapping(source, this.mapping);
	}

	@Override
	public ReadResult readNext(TableHandle source) throws Exception {
		return this.readNextWithMapping(source, this.mapping);
	}
}
