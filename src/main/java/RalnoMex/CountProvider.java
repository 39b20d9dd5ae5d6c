/*
 * Exposes a single element count through size().
 */
package RalnoMex;

public interface CountProvider {

    int size();

}
