/*
 * Holds two public int arrays, each created with 16 elements.
 */
package RalnoMex;

class TablePair
{  
  public int first[];
  public int second[];

  public TablePair()
  {
  	first = new int[16];
    second = new int[16];
  }
}
