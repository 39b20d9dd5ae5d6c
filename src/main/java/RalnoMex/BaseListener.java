package RalnoMex;

/**
 * What every listener of a component is.
 */
interface BaseListener {
}
