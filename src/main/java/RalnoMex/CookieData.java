package RalnoMex;

/**
 * One cookie of an HTTP state (CookieState).
 */
class CookieData extends DataBlock {
}
