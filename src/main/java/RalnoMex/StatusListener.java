/*
 * Callback receiving a success flag and an error message text.
 */
package RalnoMex;

interface StatusListener {

	void onResult(boolean success, String errorMessage);
}
