package RalnoMex;

import java.util.Vector;

/**
 * The groups of columns of a join's second table that one key column of the first is compared with.
 */
public class ColumnGroup extends Vector<RowGroup>
{
}
