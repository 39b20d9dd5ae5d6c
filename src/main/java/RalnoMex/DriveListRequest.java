package RalnoMex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class DriveListRequest extends BaseRequest {
    public enum ChildKind {
        FILES,
        COMMENTS,
        NONE
    }

    private String mimeCategory, entityName, pageToken, driveId, parentId;
    private final ArrayList<QueryParam> params = new ArrayList<>();
    private final ArrayList<ColumnDefinition> fields = new ArrayList<>();
    private final ColumnSet catalog;
    private ChildKind childKind;
    private StringBuilder filterText = new StringBuilder();
    private final StringBuilder orderBy = new StringBuilder();
    private boolean filterable = true, idOnly, includeAllDrives, hasEqualityFilter, singleHubQuery;
    private int idFilterCount;
    private final ConnectionConfig settings;
    private ApiException pendingError;

    public DriveListRequest(final SqlStatement context, ColumnSet catalog, final ConnectionConfig settings) {
        super(context, catalog);
        this.catalog = catalog;
        this.entityName = context != null ? context.getTable() : null;
        this.settings = settings;
    }

    @Override
    protected void buildRequest() throws ApiException {
        if (isEmptyFilter(filterText)) filterText = new StringBuilder();

        url = new DriveUrlBuilder.Builder(statementType, entityName)
                .setQuery(buildFilter())
                .setFields(buildFields())
                .addParams(buildParams())
                .setPageSize(getPageSizeParam())
                .setOrderBy(orderBy.toString())
                .setPageToken(pageToken)
                .build()
                .buildUrl();
    }

    @Override
    protected void finishRequest() throws ApiException {
        super.finishRequest();
        if (pendingError != null) throw pendingError;
        FieldValidator.validateWritableColumns(statementType, parameters);
    }

    public void setMimeCategory(String mimeCategory) {
        this.mimeCategory = mimeCategory;
    }

    public void setFilterText(String filter) {
        if (!StringUtils.isEmpty(filter)) filterText = new StringBuilder(filter);
    }

    public String getFilterText() {
        return filterText.toString();
    }

    public String getParentId() {
        return parentId;
    }

    public String getDriveId() {
        return driveId;
    }

    public boolean hasIdFilter() {
        return hasEqualityFilter;
    }

    @Override
    public void addParameter(Parameter param) throws ApiException {
        // handle path (url/query) parameters
        if (StringUtils.getBoolean(param.getColumn().getProperty("other:ispathparameter"), false)) {
            if (isCommentIdFilter(param.getName()))
                param.setValue(ValueEscaper.escape(param.getValue()));
            addParam(param.getName(), param.getValue());
        }

        if (validateAction(param))
            param.setValue(param.getValue().toLowerCase());

        super.addParameter(param);
    }

    @Override
    public boolean compileFilter(Identifier identifier, ArrayList<Parameter> parameters, boolean negated) throws ApiException {
        updateIdFlag(identifier);
        return appendFilter(identifier, filterText, negated) && unsupported.size() == 0;
    }

    private boolean appendFilter(Identifier identifier, StringBuilder queryBuilder, boolean negated) throws ApiException {
        if (identifier instanceof LogicalCondition)
            return appendLogicalFilter((LogicalCondition) identifier, queryBuilder, negated);

        if (identifier instanceof NotFilter) {
            NotFilter nf = (NotFilter) identifier;
            if (nf.getInner() instanceof TextFilter) {
                TextFilter textFilter = (TextFilter) nf.getInner();
                unsupported.add(new UnsupportedClause(textFilter.getText(), ClauseType.Where));
            }
            return appendFilter(((NotFilter) identifier).getInner(), queryBuilder, true);
        }

        if (identifier instanceof ComparisonCondition)
            return appendComparison((ComparisonCondition) identifier, queryBuilder, negated);

        return false;
    }

    private boolean appendLogicalFilter(LogicalCondition logicalFilter, StringBuilder queryBuilder, boolean negated) throws ApiException {
        if (negated) return false;
        StringBuilder leftFilter = new StringBuilder(), rightFilter = new StringBuilder();
        LogicalCondition.Operator operator = logicalFilter.getOperator();

        if (operator == LogicalCondition.Operator.OR) {
            // OR cannot combine path parameters, DriveId or ParentIds
            if (usesPathParameter(logicalFilter)) {
                filterable = false;
                return false;
            }
        } else if (operator == LogicalCondition.Operator.AND) {
            for (String paramName: new String[]{"Query", "DriveId", "ParentIds"}) {
                if (findFilterField(logicalFilter, paramName, false, false)) {
                    checkFilterField(logicalFilter, paramName);
                    break;
                }
            }
        }

        boolean leftSuccess = appendFilter(logicalFilter.getLeft(), leftFilter, false);
        boolean rightSuccess = appendFilter(logicalFilter.getRight(), rightFilter, false);

        boolean leftAppended = leftFilter.length() > 0;
        boolean rightAppended = rightFilter.length() > 0;

        if ((leftAppended || rightAppended || operator == LogicalCondition.Operator.AND) && (operator == LogicalCondition.Operator.AND || leftSuccess && rightSuccess)) {
            String operand = operator == LogicalCondition.Operator.AND ? " and " : " or ";
            queryBuilder.append("(");
            if (leftAppended) queryBuilder.append(leftFilter);
            if (leftAppended && rightAppended) queryBuilder.append(operand);
            if (rightAppended) queryBuilder.append(rightFilter);
            queryBuilder.append(")");
        }

        filterable = leftSuccess && rightSuccess;
        return filterable;
    }

    private boolean appendComparison(ComparisonCondition filter, StringBuilder queryBuilder, boolean negated) throws ApiException {
        ComparisonOperator operator = filter.getComparison();
        Operand leftOperand = new Operand(), rightOperand = new Operand();

        if (filter.getLeft() instanceof FunctionCall && StringUtils.equals(((FunctionCall) filter.getLeft()).getName(), "Contains")) {
            FunctionCall parent = (FunctionCall) filter.getLeft();
            if (operator == ComparisonOperator.IS) {
                RangeFactory.resolveColumnRef((ColumnReference) parent.getArguments().get(0), leftOperand, catalog, "other:internalname");
                RangeFactory.resolveLiteral((Literal) parent.getArguments().get(1), rightOperand);
                operator = ComparisonOperator.CONTAINS;
            } else if (operator == ComparisonOperator.IS_NOT) negated = true;
        }

        if (!negated && RangeFactory.resolveComparison(filter, leftOperand, rightOperand, catalog, operator, "other:internalname")) {
            boolean queryable = StringUtils.getBoolean(leftOperand.getColumn().getProperty("other:queryable"), false);
            boolean filterable = StringUtils.getBoolean(leftOperand.column.getProperty("other:filterable"), false);

            if ((queryable || filterable) && hasValues(rightOperand)) {
                String paramName = getFieldName(leftOperand.getColumn());
                escapeQuotes(rightOperand);

                boolean supportsOperator = RangeFactory.supportsOperator(leftOperand.column.getProperty("other:serversideoperators"), operator);
                boolean isParentKey = StringUtils.getBoolean(leftOperand.column.getProperty("other:parentKey"), false);
                String operand = ComparisonCondition.operatorText(operator).toLowerCase();

                // equality on a virtual column that is not a parent key
                if (leftOperand.column.isVirtual() && operator == ComparisonOperator.EQUAL && !isParentKey) {
                    parentId = rightOperand.getValue();
                    hasEqualityFilter = true;

                    if (FieldValidator.isCommentField(entityName, paramName))
                        rightOperand.setValue(ValueEscaper.escape(rightOperand.getValue()));

                    if (idOnly) {
                        addParam(paramName, rightOperand.getValue());
                        return true;
                    }

                    // this clause is not actually processed thus unsupported
                    unsupported.add(new UnsupportedClause(filter, ClauseType.Where));
                    this.filterable = false;
                    return false;
                }

                // only operators the column supports are sent
                if (supportsOperator) {
                    if (StringUtils.equals("DriveId", leftOperand.getValue())) {
                        addParam(paramName, rightOperand.getValue());
                        driveId = rightOperand.getValue();
                        return true;
                    }

                    if (filterable) {
                        if (isCommentIdFilter(paramName))
                            rightOperand.setValue(ValueEscaper.escape(rightOperand.getValue()));

                        addParam(paramName, rightOperand.getValue());
                        return true;
                    }

                    formatValue(leftOperand, rightOperand);
                    appendCondition(queryBuilder, operand, leftOperand, rightOperand);
                    return true;
                }
            }
        }

        unsupported.add(new UnsupportedClause(filter, ClauseType.Where));
        this.filterable = false;
        return false;
    }

    private String getPageSizeParam() throws ApiException {
        return StringUtils.intToString(computePageSize());
    }

    /**
     * Computes the page size sent with the request; 0 when no page size applies.
     * */
    private int computePageSize() throws ApiException {
        if (hasEqualityFilter || statementType != StatementType.SELECT) return 0;
        boolean permissions = StringUtils.equals(entityName, "Permissions");

        boolean isContainerType = SheetsUtils.isContainerType(entityName) || childKind == ChildKind.FILES;
        int limit = query.getCount();
        int maxLimit = isContainerType ? 1000 : 100, configSize = StringUtils.toInt(settings.getProperty("PageSize"), maxLimit);
        if (permissions) return maxLimit;
        if (filterable && limit > 0) return Math.min(limit, maxLimit);
        return configSize > 0 ? Math.min(configSize, maxLimit) : maxLimit;
    }

    @Override
    public void collectFields() throws ApiException {
        this.singleHubQuery = query.getColumns().size() == 1 && query.getColumns().get(0) instanceof RowIdReference;

        // 'id' is always requested
        fields.add(createField("Id".toLowerCase()));

        if (SheetsUtils.isContainerType(entityName))
            fields.add(createField("mimeType"));

        childKind = computeChildKind();

        if (singleHubQuery) {
            if (FieldValidator.isSheetKind(entityName, childKind)) {
                for (ColumnDefinition column : catalog.getColumns())
                    if (isSelectable(column))
                        fields.add(column);
            }
        } else super.collectFields();
    }

    @Override
    public boolean collectSelectField(SelectColumn column2) {
        if (super.collectSelectField(column2)) {
            try {
                ColumnDefinition columnDefinition = RangeFactory.findColumn(column2.getColumnName(), catalog);
                if (isSelectable(columnDefinition))
                    fields.add(columnDefinition);
            } catch (ApiException e) { /* ignored */ }
            return true;
        }
        return false;
    }

    @Override
    public boolean addOrderBy(OrderByItem item) {
        try {
            ColumnDefinition column = RangeFactory.findColumn(item.getExpression().getColumnName(), catalog);
            String columnName = getFieldName(column);
            String direction = item.isDescending() ? " desc" : "";

            if (!StringUtils.contains(orderBy.toString(), columnName, true))
                orderBy.append(orderBy.length() == 0 ? "" : ",").append(columnName).append(direction);
        } catch (ApiException e) { /* do nothing */ }

        return super.addOrderBy(item);
    }

    @Override
    public boolean canHandleFilter(Identifier filter) {
        return !StringUtils.equals(entityName, "Permissions") && filterable;
    }


    private String buildFilter() {
        String result = combineFilter(entityName, filterText.toString());
        result = !StringUtils.isEmpty(result) ? result : null;
        setFilterText(result);
        return result;
    }

    private String buildFields() {
        if (!singleHubQuery || FieldValidator.isSheetKind(entityName, childKind)) {
            StringBuilder result = new StringBuilder();
            ArrayList<String> orderedFields = new ArrayList<>();
            PathTree pathTree = new PathTree();

            for (ColumnDefinition definition : fields) {
                String columnName = getFieldName(definition);
                if (StringUtils.contains(columnName, ".", true))
                    pathTree.addPath(columnName);
                else
                    orderedFields.add(columnName);
            }

            String searchJoin = pathTree.toQueryString();
            String joined = String.join(",", orderedFields);
            searchJoin = !StringUtils.isEmpty(searchJoin) ? joined + (StringUtils.isEmpty(joined) ? "" : ",") + searchJoin : joined;

            boolean containerEndpoint = SheetsUtils.isContainerType(entityName), topLevel = !idOnly && statementType == StatementType.SELECT;
            if (childKind != ChildKind.NONE)
                result.append(childKind == ChildKind.FILES ? "files(id," : "comments(id,");
            if (topLevel)
                result.append(getTypeName(containerEndpoint)).append("(");
            result.append(searchJoin);
            if (topLevel) result.append(")").append(childKind != ChildKind.NONE ? ")" : "").append(",nextPageToken")
                    .append(!containerEndpoint && childKind != ChildKind.FILES ? "" : ",incompleteSearch");
            return result.toString();
        }
        return "*";
    }

    ////////////////////////////////////// QUERY PARAMETER PROCESSORS /////////////////////////////////////////////////////////

    private ArrayList<QueryParam> buildParams() {
        if (SheetsUtils.isContainerType(entityName))
            addFileParams();
        else if (StringUtils.equals(entityName, "Drives"))
            addDriveParams();
        else if (StringUtils.equals(entityName, "Permissions"))
            addPermissionParams();
        return params;
    }

    private void addFileParams() {
        if (statementType == StatementType.SELECT || statementType == StatementType.DELETE)
            addParam("supportsAllDrives", StringUtils.booleanToString(includeAllDrives).toLowerCase());

        if (statementType == StatementType.SELECT) {
            if (!StringUtils.isEmpty(driveId)) {
                addParam("corpora", "drive");
                addParam("includeItemsFromAllDrives", "true");
            } else {
                addParam("corpora", includeAllDrives ? "allDrives" : "user");
                addParam("includeItemsFromAllDrives", StringUtils.booleanToString(includeAllDrives).toLowerCase());
            }
        }
    }

    private void addDriveParams() {
        if (statementType == StatementType.INSERT)
            addParam("requestId", newRequestId());
    }

    private void addPermissionParams() {
        if (statementType == StatementType.SELECT) {
            addParam("supportsAllDrives", StringUtils.booleanToString(includeAllDrives).toLowerCase());
            addParam("includePermissionsForView", "published");
        } else if (parameters.containsKey("Role") && StringUtils.equals(parameters.get("Role").getValue(), "owner"))
            addParam("transferOwnership", "true");
    }

    //////////////////////////////////////// COMMON HELPERS ///////////////////////////////////////////////////////////////////

    private String newRequestId() {
        String value = UUID.randomUUID().toString();
        if (settings.getBoolean("__IsTest", false))
            value = "aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa";
        return value;
    }

    private void addParam(String name, String value) {
        params.add(new QueryParam(name, value));
    }

    private void formatValue(Operand operand, Operand typed) throws ApiException {
        if (StringUtils.equals(operand.getValue(), "Query")) return;

        switch (operand.column.getType()) {
            case java.sql.Types.BOOLEAN:
                typed.setValue(typed.getValue().toLowerCase());
                break;
            case java.sql.Types.TIMESTAMP:
                DateLiteral dateLiteral = DateLiteral.parse(typed.getValue(), false, true);
                typed.setValue("'" + dateLiteral.format(SheetsUtils.DATE_FORMAT) + "'");
                break;
            default:
                typed.setValue("'" + typed.getValue() + "'");
                break;
        }
    }

    private void appendCondition(StringBuilder queryFilter, String operand, Operand leftOperand, Operand rightOperand) throws ApiException {
        String fieldName = getFieldName(leftOperand.column);

        if (StringUtils.equals(fieldName, "Query")) {
            queryFilter.append(rightOperand.getValue());
            return;
        }

        // IN
        if (rightOperand.getValues() != null && rightOperand.getValues().size() > 0) {
            queryFilter.append(buildInClause(fieldName, rightOperand));
            return;
        }

        // "=" -> "in" for columns with a modified equal syntax
        if (isModifyEquals(leftOperand, operand))
            operand = "in";

        // >, <, =, in, like
        queryFilter.append(fieldName).append(" ").append(operand).append(" ").append(rightOperand.getValue());
    }

    private String buildInClause(String fieldName, Operand operand) {
        List<String> values = operand.getValues();
        StringBuilder clause = new StringBuilder("(");

        for (int i = 0; i < values.size(); i++) {
            if (i > 0) clause.append(" or ");
            clause.append(fieldName).append(" = '").append(values.get(i)).append("'");
        }

        return clause.append(")").toString();
    }

    private String getTypeName(boolean isContainer) {
        if (isContainer) return "Files".toLowerCase();
        return entityName.toLowerCase();
    }

    private String getFieldName(ColumnDefinition column) {
        return StringUtils.orDefault(column.getProperty("other:internalname"), column.getName());
    }

    private void escapeQuotes(Operand operand) {
        operand.value = StringUtils.replace(operand.value, "'", "\\'");
        List<String> values = operand.getValues();

        if (values != null)
            for (int i = 0; i < values.size(); i++)
                values.set(i, StringUtils.replace(values.get(i), "'", "\\'"));
    }

    private ChildKind computeChildKind() {
        if (statementType != StatementType.SELECT || idOnly) return ChildKind.NONE;
        String fieldName = "";
        ChildKind childKind = ChildKind.NONE;

        if (StringUtils.equals(entityName, "Permissions")) {
            fieldName = "ResourceId";
            childKind = ChildKind.FILES;
        } else if (StringUtils.equals(entityName, "Replies")) {
            fieldName = "CommentId";
            childKind = ChildKind.COMMENTS;
        }

        for (QueryParam param: params)
            if (StringUtils.equals(param.name, fieldName))
                return ChildKind.NONE;

        return childKind;
    }

    private boolean isSelectable(ColumnDefinition column) throws ApiException {
        String columnName = getFieldName(column);
        boolean ignoredMimeType = SheetsUtils.isContainerType(entityName) && StringUtils.equals(columnName, "mimeType");

        return !StringUtils.isEmpty(columnName) &&
                !(StringUtils.getBoolean(column.getProperty("other:excludeProjection"), false)
                || StringUtils.getBoolean(column.getProperty("IsPseudoColumn"), false)
                || StringUtils.getBoolean(column.getProperty("other:mirror"), false))
                && !StringUtils.equals(columnName, "Id")
                && !ignoredMimeType;
    }

    private boolean hasValues(Operand operand) {
        return operand.value != null || operand.getValues() != null && operand.getValues().size() > 0;
    }

    private boolean isModifyEquals(Operand operand, String op) throws ApiException {
        return StringUtils.getBoolean(operand.getColumn().getProperty("other:modifyEqualSyntax"), false) && StringUtils.equals(op, "=");
    }

    private boolean validateAction(Parameter param) throws ApiException {
        if (StringUtils.equals(entityName, "Permissions"))
            return StringUtils.equals(param.getName(), "Role") || StringUtils.equals(param.getName(), "Type");
        else if (StringUtils.equals(entityName, "Replies") && StringUtils.equals(param.getName(), "Action")) {
            if (!StringUtils.containsValue(new String[] { "resolve", "reopen" }, param.getValue(), true))
                throw ErrorFactory.sqlError("Invalid value for Action. Allowed values are 'Resolve' or 'Reopen'.");
            return true;
        }
        return false;
    }

    /** True when the filter holds nothing but whitespace and brackets */
    private boolean isEmptyFilter(StringBuilder filter) {
        if (filter != null && filter.length() != 0)
            return StringUtils.isEmpty(StringUtils.replace(StringUtils.replace(filter.toString().trim(), "(", ""), ")", "").trim());
        return true;
    }

    private boolean isCommentIdFilter(String name) {
        return StringUtils.equals(entityName, "Replies") && StringUtils.equals(name, "CommentId");
    }

    /** Nests dotted field paths into the bracketed partial-field syntax */
    static class PathTree {
        private final HashMap<String, PathTree> children = new HashMap<>();

        void addPath(String path) {
            addSegment(StringUtils.split(path, "."), 0);
        }

        private void addSegment(String[] parts, int index) {
            if (index >= parts.length) return;
            String name = parts[index];
            PathTree child = children.get(name);

            if (child == null) {
                child = new PathTree();
                children.put(name, child);
            }

            child.addSegment(parts, index + 1);
        }

        String toQueryString() {
            StringBuilder sb = new StringBuilder();
            String[] keys = children.keySet().toArray(new String[0]);

            boolean first = true;
            for (String key: keys) {
                if (!first) sb.append(",");
                first = false;
                sb.append(key);

                String childString = children.get(key).toQueryString();
                if (!StringUtils.isEmpty(childString))
                    sb.append("(").append(childString).append(")");
            }
            return sb.toString();
        }
    }

    ////////////////////////////////////////// FILTER PROCESSING ////////////////////////////////////////////////////////////

    private String combineFilter(String entityName, String filterText) {
        if (StringUtils.isEmpty(entityName))
            return filterText;

        StringBuilder containerFilter = new StringBuilder();
        if (mimeCategory == null) {
            for (String category : MimeCategories.names()) {
                if (StringUtils.equals(entityName, category)) {
                    containerFilter.append(mimeTypeClause(MimeCategories.mimeTypes(category)));
                    break;
                }
            }
        } else
            containerFilter.append(mimeTypeClause(MimeCategories.mimeTypes(mimeCategory)));

        if (!StringUtils.isEmpty(containerFilter.toString())) {
            if (!StringUtils.isEmpty(filterText))
                containerFilter.append(" and ").append(filterText);
            return containerFilter.toString();
        }

        return filterText;
    }

    private String mimeTypeClause(String[] mimeTypes) {
        if (mimeTypes == null || mimeTypes.length == 0) return "";
        if (mimeTypes.length == 1) return "mimeType='" + mimeTypes[0] + "'";
        StringBuilder result = new StringBuilder();
        result.append("(");

        for (int i = 0; i < mimeTypes.length; i++) {
            result.append("mimeType").append("='").append(mimeTypes[i]).append("'");
            if (i < mimeTypes.length - 1) result.append(" or ");
        }

        return result.append(")").toString();
    }

    private boolean usesPathParameter(Identifier filter) throws ApiException {
        if (filter instanceof ComparisonCondition) {
            ComparisonCondition cf = (ComparisonCondition) filter;
            if (cf.getLeft() instanceof ColumnReference) {
                String columnKey = ((ColumnReference) cf.getLeft()).getName();
                ColumnDefinition columnDefinition = catalog.get(columnKey);

                if (columnDefinition != null) {
                    // path parameters other than Id
                    boolean pathParam = StringUtils.getBoolean(columnDefinition.getProperty("other:ispathparameter"), false)
                            && !StringUtils.equals(columnKey, "Id");
                    boolean containsQuery = StringUtils.equals(columnKey, "Query");
                    boolean usesParentIds = StringUtils.equals(columnKey, "ParentIds");
                    boolean usesDriveId = StringUtils.equals(columnKey, "DriveId");

                    boolean usesDomainAdmin = StringUtils.containsValue(FieldValidator.domainAdminParams, columnKey, true);

                    if (containsQuery || usesDomainAdmin) {
                        String displayName = containsQuery ? "Query" : columnKey;
                        pendingError = ErrorFactory.sqlError("The '{0}' column filter cannot be used with the OR logical operator.", displayName);
                    }

                    return pathParam || usesDriveId || usesParentIds;
                }
            }
        } else if (filter instanceof LogicalCondition) {
            LogicalCondition lf = (LogicalCondition) filter;
            return usesPathParameter(lf.getLeft()) || usesPathParameter(lf.getRight());
        }

        return false;
    }

    private void updateIdFlag(Identifier filter) {
        if (statementType == StatementType.UPDATE || statementType == StatementType.DELETE) {
            idOnly = true;
            return;
        }

        boolean permissions = FieldValidator.isPermissionKind(entityName);
        int resourceLevel = FieldValidator.resourceLevel(entityName);

        if (permissions && filter instanceof ComparisonCondition) {
            idOnly = false;
        } else {
            idFilterCount = 0;
            idOnly = isIdOnlyFilter(filter, permissions) && idFilterCount >= resourceLevel;
        }

        if (idOnly && !permissions)
            checkFilterField(filter, "Id");
    }

    private boolean isIdOnlyFilter(Identifier filter, boolean permissions) {
        if (filter instanceof LogicalCondition) {
            LogicalCondition lf = (LogicalCondition) filter;
            LogicalCondition.Operator operator = lf.getOperator();

            if (operator == LogicalCondition.Operator.OR) return false;
            boolean left = isIdOnlyFilter(lf.getLeft(), permissions);
            boolean right = isIdOnlyFilter(lf.getRight(), permissions);

            // permission kinds need both sides, other kinds need either side
            boolean validPermissionQuery = permissions ? left && right : left || right;

            return operator == LogicalCondition.Operator.AND && validPermissionQuery;
        }

        if (filter instanceof ComparisonCondition && matchesEqualityOn((ComparisonCondition) filter, "Id", permissions)) {
            idFilterCount++;
            return true;
        }

        return false;
    }

    public void checkFilterField(Identifier filter, String fieldName) {
        findFilterField(filter, fieldName, false, true);
    }

    /** Recursively searches for a parameter in a 'where' clause */
    private boolean findFilterField(Identifier filter, String fieldName, boolean found, boolean unsupported) {
        if (filter instanceof ComparisonCondition) {
            if (matchesEqualityOn((ComparisonCondition) filter, fieldName, false)) {
                if (!found)
                    found = true;
                else if (unsupported)
                    this.unsupported.add(new UnsupportedClause(filter, ClauseType.Where));

            } else if (unsupported)
                this.unsupported.add(new UnsupportedClause(filter, ClauseType.Where));
        }

        if (filter instanceof LogicalCondition) {
            LogicalCondition lf = (LogicalCondition) filter;
            boolean leftResult = findFilterField(lf.getLeft(), fieldName, found, unsupported);
            boolean rightResult = findFilterField(lf.getRight(), fieldName, leftResult, unsupported);
            found = rightResult || leftResult;
        }

        return found;
    }

    /** Checks if a 'where' condition is an equality on a column.
     * @param filter The clause filter object
     * @param fieldName The column name
     * @param filterVirtuality Whether to check the column for being virtual or computed instead of its name
     * @return True if the filter is on equality and its column is virtual or computed, or has the given name
     */
    private boolean matchesEqualityOn(ComparisonCondition filter, String fieldName, boolean filterVirtuality) {
        try {
            if (filter.getComparison() != ComparisonOperator.EQUAL || !(filter.getLeft() instanceof ColumnReference))
                return false;

            String parameterName = ((ColumnReference) filter.getLeft()).getName();

            if (filterVirtuality) {
                ColumnDefinition column = RangeFactory.findColumn(parameterName, catalog);
                return column.isVirtual() || !StringUtils.isEmpty(column.getExpression());
            } else
                return StringUtils.equals(parameterName, fieldName);

        } catch (ApiException e) { return false; }
    }

    private ColumnDefinition createField(String fieldName) {
        Hashtable<String, String> props = new Hashtable<>();
        props.put("other:internalname", fieldName);
        return new ColumnDefinition(new ColumnDefinition(fieldName, java.sql.Types.VARCHAR, 0), props);
    }
}
