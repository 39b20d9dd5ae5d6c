package RalnoMex;

/**
 * A step that looks at how a request ended.
 */
public abstract class AbstractResponseHandler extends ResponseBase
{
	protected abstract ResponseBase newInstance();

	@Override
	protected abstract void onInit();
}
