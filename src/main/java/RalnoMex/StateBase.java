package RalnoMex;

/**
 * The state a connection keeps between requests (CookieState).
 */
abstract class StateBase {
}
