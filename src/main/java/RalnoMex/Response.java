package RalnoMex;

/**
 * What a request processor gives back.
 */
public interface Response
{
}
