package RalnoMex;

/**
 * The data flags of a formula column (the original's; this program sets none).
 */
public class DataFlags
{
}
