/*
 * Callback that receives one key and its value on each call.
 */
package RalnoMex;

interface KeyValueConsumer {
  void accept(String key, String value);
}
