package RalnoMex;

import java.util.Map;

/**
 * What the Drive tables allow: which columns a statement may write, and how their rows are addressed.
 */
public class FieldValidator
{
	/**
	 * The inputs that need a domain administrator and cannot be joined with OR.
	 */
	public static final String[] domainAdminParams = { "UseDomainAdminAccess" };

	/**
	 * Refuses an INSERT or UPDATE that gives a value to a read-only column.
	 */
	public static void validateWritableColumns(StatementType type, Map<String, Parameter> parameters) throws ApiException
	{
		if (type != StatementType.INSERT && type != StatementType.UPDATE)
		{
			return;
		}
		for (Parameter parameter : parameters.values())
		{
			if (parameter.getColumn() != null && StringUtils.toBoolean(parameter.getColumn().getProperty("readonly"), false))
			{
				throw ErrorFactory.sqlError("The column [{0}] is read-only.", parameter.getName());
			}
		}
	}

	public static boolean isCommentField(String entity, String field)
	{
		return (StringUtils.equalsIgnoreCase(entity, "Comments") || StringUtils.equalsIgnoreCase(entity, "Replies"))
			&& StringUtils.equalsIgnoreCase(field, "CommentId");
	}

	/**
	 * True when a SELECT * of the table asks for its columns by name: a listing of files of its own.
	 */
	public static boolean isSheetKind(String entity, DriveListRequest.ChildKind childKind)
	{
		return SheetsUtils.isContainerType(entity) && childKind == DriveListRequest.ChildKind.NONE;
	}

	public static boolean isPermissionKind(String entity)
	{
		return StringUtils.equalsIgnoreCase(entity, "Permissions");
	}

	/**
	 * The number of ids that name one row of the table (a reply is named by its file, comment and own id).
	 */
	public static int resourceLevel(String entity)
	{
		if (StringUtils.equalsIgnoreCase(entity, "Replies"))
		{
			return 3;
		}
		return StringUtils.equalsIgnoreCase(entity, "Permissions") || StringUtils.equalsIgnoreCase(entity, "Comments") ? 2 : 1;
	}
}
