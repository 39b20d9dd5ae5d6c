/*
 * Forwards log values to a MessageSink. An entry is accepted only while the sink is set and its
 * level is within maxLevel, and close drops the sink so that later entries are refused.
 */
package RalnoMex;

public class CallbackWriter extends SheetsRequestHelper
{
  private MessageSink writer;
  public CallbackWriter(MessageSink writer, int limit, java.lang.String name) {
    super(null, name);
    this.writer = writer;
    this.maxLevel = limit;
  }
  @Override
  protected boolean isOpen() { return this.writer != null; }
  @Override
  protected void writeValue(int index, java.lang.String value) { this.writer.write(value); }
  @Override
  protected LogEntry passThrough(LogEntry xdata) { return xdata; }
  @Override
  public boolean accepts(int level, LogEntry entry) {
    // A level of -1 skips the limit check.
    if (level != -1) { if (level > this.maxLevel) { return false; } }
    if (this.writer == null) { return false; }
    return true;
  }
  @Override
  public void close() {
    this.writer = null; super.close();
  }
}
