/*
 * Turns request parameters into one JSON updateSheetProperties request for a spreadsheet's
 * batchUpdate endpoint and posts it through the context, with this object as the response handler.
 * execute validates the numeric and type parameters and builds the properties through
 * appendProperty, which also records each supplied name in a field mask. It then joins the mask
 * and sends the request, and onResponse marks success and finishes the context. The two mask
 * builders and the saved context are the state shared between these calls.
 */
package RalnoMex;

public class UpdateSheetPropertiesCommand implements Handler, Sheet
{
    /**
     * Comma-separated names of supplied grid properties, later wrapped as gridProperties(...).
     */
    private StringBuilder gridFields;
    /**
     * Comma-separated names of supplied top-level properties; by the end of execute it holds the
     * whole field mask.
     */
    private StringBuilder propertyFields;
    private RequestContext context;

    public UpdateSheetPropertiesCommand() {
        this.gridFields = new StringBuilder();
        this.propertyFields = new StringBuilder();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(final RequestContext context) throws ApiException {
        // Saved so that onResponse can report on the same context later.
        this.context = context;
        final ResponseBuilder responseBuilder = context.createBuilder();
        StringUtils.copyParams(context.getInput(), responseBuilder, false);
        final String title = context.getParameter("title");
        final String hideGridlines = context.getParameter("hideGridlines");
        final String rightToLeft = context.getParameter("rightToLeft");
        final String hidden = context.getParameter("hidden");
        final String spreadsheetId = context.getParameter("spreadsheetid");
        if (StringUtils.isEmpty(spreadsheetId)) {
            throw ErrorFactory.sqlRequiredColumnsError("[{0}] parameter is required to perform this operation.", "SpreadsheetId", "SpreadsheetId");
        }
        final String sheetId = context.getParameter("Sheetid");
        // sheetId may be 0, but index and the count parameters below must come out at 1 or more.
        // An empty value skips its check.
        if (!StringUtils.isEmpty(sheetId) && StringUtils.toInt(sheetId, -1) <= -1) {
            throw ErrorFactory.sqlError("[{0}] parameter must be an integer greater than 0", "SheetId");
        }
        final String index = context.getParameter("index");
        if (!StringUtils.isEmpty(index) && StringUtils.toInt(index, -1) <= 0) {
            throw ErrorFactory.sqlError("[{0}] parameter must be an integer greater than 0", "Index");
        }
        final String rowCount = context.getParameter("rowCount");
        if (!StringUtils.isEmpty(rowCount) && StringUtils.toInt(rowCount, -1) <= 0) {
            throw ErrorFactory.sqlError("[{0}] parameter must be an integer greater than 0", "RowCount");
        }
        final String columnCount = context.getParameter("columnCount");
        if (!StringUtils.isEmpty(columnCount) && StringUtils.toInt(columnCount, -1) <= 0) {
            throw ErrorFactory.sqlError("[{0}] parameter must be an integer greater than 0", "ColumnCount");
        }
        final String frozenRowCount = context.getParameter("frozenRowCount");
        if (!StringUtils.isEmpty(frozenRowCount) && StringUtils.toInt(frozenRowCount, -1) <= 0) {
            throw ErrorFactory.sqlError("[{0}] parameter must be an integer greater than 0", "FrozenRowCount");
        }
        final String frozenColumnCount = context.getParameter("frozenColumnCount");
        if (!StringUtils.isEmpty(frozenColumnCount) && StringUtils.toInt(frozenColumnCount, -1) <= 0) {
            throw ErrorFactory.sqlError("[{0}] parameter must be an integer greater than 0", "FrozenColumnCount");
        }
        // GRID or OBJECT in any casing is accepted and sent in upper case; anything else is
        // rejected.
        String sheetType = context.getParameter("sheetType");
        if (!StringUtils.isEmpty(sheetType)) {
            if (sheetType.equalsIgnoreCase("GRID")) {
                sheetType = "GRID";
            }
            else {
                if (!sheetType.equalsIgnoreCase("OBJECT")) {
                    throw ErrorFactory.sqlError("SheetType parameter value must be GRID or OBJECT");
                }
                sheetType = "OBJECT";
            }
        }
        // A property with an empty value adds nothing, so only supplied properties appear in the
        // JSON and in the mask.
        final StringBuilder sb = new StringBuilder();
        sb.append("{\"requests\":[{\"updateSheetProperties\":{\"properties\":{");
        sb.append(this.appendProperty("title", title, true, false));
        sb.append(this.appendProperty("sheetId", sheetId, false, false));
        sb.append(this.appendProperty("index", index, false, false));
        sb.append(this.appendProperty("sheetType", sheetType, true, false));
        // toBooleanString turns an empty flag into "", so an omitted flag is left out instead of
        // being sent as false.
        sb.append(this.appendProperty("rightToLeft", this.toBooleanString(rightToLeft), true, false));
        sb.append(this.appendProperty("hidden", this.toBooleanString(hidden), true, false));
        sb.append("\"gridProperties\": {");
        sb.append(this.appendProperty("rowCount", rowCount, false, true));
        sb.append(this.appendProperty("columnCount", columnCount, false, true));
        sb.append(this.appendProperty("frozenRowCount", frozenRowCount, false, true));
        sb.append(this.appendProperty("frozenColumnCount", frozenColumnCount, false, true));
        sb.append(this.appendProperty("hideGridlines", hideGridlines, false, true));
        // Drop the trailing comma of the last grid property
        if (this.gridFields.length() != 0) {
            sb.setLength(sb.length() - 1);
        }
        // With no grid values the body keeps an empty gridProperties object, and the mask below
        // then leaves it out.
        sb.append("}},");
        String fields = "";
        if (this.gridFields.length() > 0) {
            this.gridFields.insert(0, "gridProperties(").append(")");
        }
        // Example: title and rowCount give "title,gridProperties(rowCount)", while rowCount alone
        // gives "gridProperties(rowCount)".
        if (this.propertyFields.length() > 0 && this.gridFields.length() > 0) {
            this.propertyFields.append(",").append(this.gridFields);
        }
        else {
            this.propertyFields.append(this.gridFields);
        }
        fields = this.propertyFields.toString();
        // Supplying nothing leaves the mask empty, so the command fails here before any request is
        // made.
        if (StringUtils.isEmpty(fields)) {
            throw ErrorFactory.sqlError("There are no changes.");
        }
        sb.append(ColumnUtil.jsonPair("fields", fields, true));
        sb.append("}}]}");
        responseBuilder.put("url", Messages.format("https://sheets.googleapis.com/v4/spreadsheets/{0}:batchUpdate", new String[] { spreadsheetId }));
        responseBuilder.put("requesttype", "POST");
        responseBuilder.put("postdata", sb.toString());
        context.execute(new HttpRequest(), responseBuilder, this);
    }

    /**
     * Returns an empty builder for an empty value. Otherwise it adds name to the grid or top-level
     * mask, comma-separated, and returns the JSON pair, quoted when quote is set.
     */
    private StringBuilder appendProperty(final String name, final String value, final boolean quote, final boolean gridProperty) {
        if (StringUtils.isEmpty(value)) {
            return new StringBuilder();
        }
        if (gridProperty) {
            this.gridFields.append((this.gridFields.length() > 0) ? ("," + name) : name);
        }
        else {
            this.propertyFields.append((this.propertyFields.length() > 0) ? ("," + name) : name);
        }
        return ColumnUtil.jsonProperty(name, value, quote);
    }

    private String toBooleanString(final String value) throws ApiException {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        return (StringUtils.parseBoolean(value, false) ? "true" : "false");
    }

    @Override
    public void onResponse(final ResponseBuilder responseBuilder) throws ApiException {
        // Reports success without reading the response contents.
        this.context.setValue("Success", "true");
        this.context.finish();
    }
}
