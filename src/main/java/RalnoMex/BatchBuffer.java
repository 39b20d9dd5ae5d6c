/*
 * Queues variable definitions as name, value and flag, and replays them on a script host when
 * flushed, while holding a shared lock. The three vectors stay aligned by index. queue sets the
 * pending type to 1, and flush resets it to 0, defines each queued variable in queue order, clears
 * the vectors and signals waiters on the lock.
 */
package RalnoMex;

import java.util.Vector;

class BatchBuffer {
  private ScriptHost statementRunner = null;
  private Object lock = null;
  /**
   * 0 means nothing is pending; 1 means variable definitions are queued.
   */
  private int pendingType = 0;
  private Vector queuedNames = new Vector();
  private Vector queuedValues = new Vector();
  private Vector queuedFlags = new Vector();
  BatchBuffer(ScriptHost statementRunner, Object lock) {
    this.statementRunner = statementRunner;
    this.lock = lock;
  }
  void flush() {
    synchronized (lock) {
      int type = this.pendingType;
      this.pendingType = 0;
      switch (type) {
        case 1: 
          for (int i = 0; i < queuedValues.size(); i++) {
            statementRunner.defineVariable(
                queuedNames.get(i).toString(),
                queuedValues.get(i).toString(),
                queuedFlags.get(i).toString());
          }
          queuedValues.clear();
          queuedFlags.clear();
          queuedNames.clear();
          break;
      }
      // Waiters are signalled even when nothing was pending.
      Monitors.signal(lock);
    }
  }
  boolean isIdle() {
    return this.pendingType == 0;
  }
  void queue(String name, String value, String readOnly) {
    this.pendingType = 1;
    queuedNames.add(name);
    queuedValues.add(value);
    queuedFlags.add(readOnly);
  }
}
