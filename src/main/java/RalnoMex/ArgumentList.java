package RalnoMex;

import java.util.Vector;

/**
 * The arguments of a function call being built.
 */
public class ArgumentList extends Vector<Identifier>
{
}
