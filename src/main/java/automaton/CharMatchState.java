/*
 * Matches one expected character, then moves to the child state whether or not the input matched.
 */
package automaton;

import state.State;
import state.Transition;

public final class CharMatchState extends State {

  private final char expected;

  public CharMatchState(State child, char expected) {
    super(child);
    this.expected = expected;
  }

  @Override
  public Transition accept(char c) {
    // A mismatch reports the expected character, not the input, with the flag set to false.
    return (expected == c) ?
        new Transition(nextState(), Character.valueOf(c), true, Character.valueOf(c)) :
        new Transition(nextState(), Character.valueOf(expected), false, Character.valueOf(expected));
  }

  @Override
  public Transition defaultTransition() {
    return new Transition(nextState(), expected, false, expected);
  }

  @Override
  public String toString() {
    return "{" + expected + "} -> " +
        (getChild() == null ? "null" : getChild().toString());
  }

}
