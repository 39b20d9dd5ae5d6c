package RalnoMex;

/**
 * The header block of an HTTP state (CookieState).
 */
class HeaderData extends DataBlock {
}
