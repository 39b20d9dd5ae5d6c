package RalnoMex;

import java.util.Vector;

/**
 * The columns of a select list.
 */
public class ColumnList<T> extends Vector<T>
{
}
