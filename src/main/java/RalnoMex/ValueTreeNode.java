/*
 * Abstract tree node that holds a value, the source element it came from and a list of children.
 * visit and writeLevel both handle the children before the node itself. writeTo adds only this
 * node's cells at its absolute depth, then writes the subtree with levels counted from 0 at this
 * node, then finishes the writer. Subclasses supply writeNode and can override resolveCell.
 */
package RalnoMex;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node that holds a value and the source element it was built from.
 */
public abstract class ValueTreeNode<P> extends BaseNode<P>
{
  
  /**
   * The element this node was built from
   */
  private SourceElement source;
  
  /**
   * The value held by this node
   */
  private P value;      
  
  /**
   * The child nodes
   */
  private List<TreeNode<P>> children = 
    new ArrayList<TreeNode<P>>();
    
  protected ValueTreeNode(P value, SourceElement source, TreeNode<P> parent)
  {
    super(parent);
    this.source = source;
    this.value = value;
  }
  
  private DataType findCell()
  {
    return this.resolveCell(this.getSource());
  }
  
  P getValue()
  {  
    return this.value;
  }
  
  public List<TreeNode<P>> getChildren() 
  {
    return this.children;
  }
    
  public SourceElement getSource() 
  {
    return this.source;
  }
  
  /**
   * Counts ancestors, so a root gives 0 and a grandchild gives 2.
   */
  protected int getDepth() 
  {
    int depth = 0;
    
    TreeNode node = this.getParent();
    while (node != null) 
    {
      node = node.getParent();
      depth += 1;
    }
    
    return depth;
  }
  
  protected void clearChildren()
  {
    // Any exception from clearItems is swallowed, so a subclass override that fails leaves the
    // children as they were without signalling it.
    try 
    {
      this.clearItems(this.children);
    }
    catch (Exception e)
    {
      // Ignore
    }
  }
  
  protected void clearItems(List<TreeNode<P>> items)
  {
    items.clear();
  }
  
  @Override
  protected <R> void visit(NodeProcessor<R, P> visitor)
    throws Exception
  {
    // Post-order: every child accepts the visitor before the visitor is applied to this node.
    for (TreeNode child : this.getChildren()) 
    {
      child.accept(visitor);
    }
    // Visit this node after its children
    visitor.apply(this, this.getValue());
  }
  
  public void writeTo(TreeWriter writer) 
    throws Exception {
    this.writeCells(writer);
    // Here this node is level 0 even when getDepth is larger, because writeLevel counts relative
    // to the starting node.
    this.writeLevel(0, writer);
    // Finish writing
    writer.finish(true);
  }
  
  public void writeCells(TreeWriter writer) throws Exception
  {
    ArrayList<DataType> cells =
      this.collectCells(writer, 
        this.getSource());
    // Store the cells
    writer.addCells(this.getDepth() , cells);
  }
  
  private void writeLevel(
    int level, TreeWriter writer) 
    throws Exception 
  {
    // start writing children
    for (TreeNode child : this.getChildren()) 
    {
      // Children that are not ValueTreeNode are skipped when writing.
      if (child instanceof ValueTreeNode) 
      {
        ((ValueTreeNode)child)
          .writeLevel(level + 1, writer);
      }
    }
    
    // Write this node
    this.writeNode(level, writer);
  }
  
  protected abstract void writeNode(int level, TreeWriter writer) 
    throws Exception;
  
  /**
   * Returns at most one cell, taken from this node's own source through resolveCell, or an empty
   * list when that gives null.
   */
  protected ArrayList<DataType> collectCells(
    TreeWriter writer, SourceElement cell) throws Exception
  {
    ArrayList<DataType> cells =
      new ArrayList<DataType>();
    // Get the cell value
    DataType value = this.findCell();
    if (value != null) 
    {
      cells.add(value);
    }
    
    return cells;
  }
  
  /**
   * findCell goes through this method, so an override changes the cells that writeCells stores.
   */
  protected DataType resolveCell(SourceElement cell) 
  {
    return cell.getDataType();
  }
}
