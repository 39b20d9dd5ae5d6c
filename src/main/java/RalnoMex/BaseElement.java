package RalnoMex;

/**
 * What the elements of a message (as StunAttribute) are.
 */
public class BaseElement {
}
