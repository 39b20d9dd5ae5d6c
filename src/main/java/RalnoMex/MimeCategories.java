package RalnoMex;

/**
 * The Drive file kinds a view lists, and the MIME types of each.
 */
public class MimeCategories
{
	private static final String[][] CATEGORIES = {
		{ "Folders", "application/vnd.google-apps.folder" },
		{ "Spreadsheets", "application/vnd.google-apps.spreadsheet" },
		{ "Sheets", "application/vnd.google-apps.spreadsheet" },
		{ "Docs", "application/vnd.google-apps.document" },
		{ "Photos", "image/jpeg", "image/png", "image/gif", "image/bmp" },
		{ "Videos", "video/mp4", "video/quicktime", "video/x-msvideo", "video/mpeg" } };

	public static String[] names()
	{
		String[] names = new String[CATEGORIES.length];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = CATEGORIES[i][0];
		}
		return names;
	}

	/**
	 * The MIME types of the category, null when there is no such category.
	 */
	public static String[] mimeTypes(String category)
	{
		for (String[] entry : CATEGORIES)
		{
			if (entry[0].equalsIgnoreCase(category))
			{
				String[] types = new String[entry.length - 1];
				System.arraycopy(entry, 1, types, 0, types.length);
				return types;
			}
		}
		return null;
	}
}
