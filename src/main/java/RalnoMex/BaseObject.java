package RalnoMex;

/**
 * What the objects of a component's model (as an EDI schema's Segment) are.
 */
public class BaseObject {
}
