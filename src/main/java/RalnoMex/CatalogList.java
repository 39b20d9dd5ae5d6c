/*
 * Holds CatalogInfo entries in a ComparatorBase list and gives the base what it needs for them:
 * each entry's key is its name, ordering compares names, and lookup by name ignores case.
 */
package RalnoMex;

public class CatalogList
extends ComparatorBase
{
	public CatalogList(CatalogInfo[] things)
	{
		super(things);
	}

	public CatalogList()
	{
		super(new CatalogInfo[0]);
	}

	public CatalogInfo getItem(int i)
		throws ApiException
	{
		return (CatalogInfo)getElement(i);
	}

	public CatalogInfo[] getItems()
		throws Exception
	{
		return items.toArray(new CatalogInfo[items.size()]);
	}

	/**
	 * Scans in order and ignores case; an entry whose fetch throws is skipped rather than ending
	 * the search, and -1 means no name matched.
	 */
	public int indexOfName(String table)
	{
		int nSize = getCount();
		for(int i=0;i<nSize;i++)
		{
			try
			{
				CatalogInfo thing = getItem(i);
				if(StringUtils.equalsIgnoreCase(table,thing.getName()))
				{
					return i;
				}
			}
			catch(Exception e)
			{
				//nop
			}
		}
		return -1;
	}

	protected String getName(CatalogInfo thing)
	{
		return thing.getName();
	}

	/**
	 * Only the key type "CatalogName", in any case, yields a value; any other type gives an empty
	 * string.
	 */
	protected String getNameFor(CatalogInfo thing, String type)
	{

		if(StringUtils.equalsIgnoreCase("CatalogName",type))
		{
			return thing.getName();
		}
		return "";
	}

	/**
	 * Null sorts before any non-null entry and two nulls are equal, e.g. compareItems(null, x) is
	 * -1 and compareItems(x, null) is 1; non-null pairs are ordered by compareStrings on their
	 * names.
	 */
	public int compareItems(CatalogInfo item1, CatalogInfo item2)
	{
		if(item1 != null)
		{
			if(item2 != null)
			{
				return compareStrings(item1.getName(), item2.getName());
			}
			else
			{
				return 1;
			}
		}
		else
		{
			if(item2 != null)
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}
	}

	@Override
	protected String getKeyValue(Object thing, String type)
	{
		return getNameFor((CatalogInfo)thing,type);
	}

	@Override
	protected String getKey(Object thing)
	{
		return getName((CatalogInfo)thing);
	}

	@Override
	public int compare(Object item1, Object item2)
	{
		return compareItems((CatalogInfo)item1,(CatalogInfo)item2);
	}
}
