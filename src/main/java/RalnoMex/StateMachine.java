/*
 * Integer state with reset, copy and moves that jump to fixed states depending on whether the
 * current state is below seven.
 */
package RalnoMex;

final class StateMachine
{
  private int state;

  void reset()
  {
    state = 0;
  }

  int getState()
  {
    return state;
  }

  void copyFrom(StateMachine stateMachine)
  {
    state = stateMachine.state;
  }

  /**
   * Example: 2 becomes 0, 8 becomes 5, 12 becomes 6.
   */
  void retreat()
  {
    if(state <= 3) {
      state = 0;
    } else if(state <= 9) {
      state -= 3;
    } else {
      state -= 6;
    }
  }

  void advanceToSevenOrTen()
  {
    state = (state < 7 ? 7 : 10);
  }

  void advanceToEightOrEleven()
  {
    state = (state < 7 ? 8 : 11);
  }

  void advanceToNineOrEleven()
  {
    state = (state < 7 ? 9 : 11);
  }

  boolean isBelowSeven()
  {
    return state < 7;
  }
}
