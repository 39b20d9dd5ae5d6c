package RalnoMex;

import java.util.Vector;

/**
 * The columns of a join's second table that one key column is compared with.
 */
public class RowGroup extends Vector<ColumnRef>
{
}
