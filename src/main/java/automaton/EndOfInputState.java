/*
 * Terminal state with no child: accept returns null for every character, and it prints as EOL.
 */
package automaton;

import state.State;
import state.Transition;

public final class EndOfInputState extends State {

  public EndOfInputState() {
    super(null);
  }

  @Override
  public Transition accept(char i) {
    return null;
  }

  @Override
  public String toString() {
    return "EOL";
  }
}
