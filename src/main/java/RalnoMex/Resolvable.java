/*
 * Contract for a value paired with a flag telling whether it has been resolved.
 */
package RalnoMex;

interface Resolvable {
    boolean isResolved();
    Object getValue();
}
