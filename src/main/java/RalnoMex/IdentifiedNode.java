/*
 * Base for tree nodes that carry an automatically assigned integer id, report themselves as their
 * own single child and can be marked closed once.
 */
package RalnoMex;

abstract class IdentifiedNode extends NodeBase implements TreeNode {
  /**
   * Shared across all instances, so each node gets the next number in construction order, starting
   * at 0.
   */
  private static int nextId = 0;
  private boolean closed = false;

  public IdentifiedNode() {
    super(Integer.valueOf(nextId++), 4, false);
  }

  @Override
  public TreeNode getChild(int index) {
    // Index 0, and any negative index, returns this node itself, and anything above 0 returns
    // null.
    return index > 0 ? null : this;
  }

  @Override
  public int getArity() {
    return 1;
  }

  @Override
  public boolean isClosed() {
    return this.closed;
  }

  public void close() {
    // There is no way to reopen a node once it is closed.
    this.closed = true;
  }
}
