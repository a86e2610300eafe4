package state;

/**
 * A step of the automaton: the next state, the character to insert, whether the input character
 * passed, and the character that goes into the value.
 */
public final class Transition {

  public final State state;
  public final Character insert;
  public final boolean pass;
  public final Character value;

  public Transition(State state, Character insert, boolean pass, Character value) {
    this.state = state;
    this.insert = insert;
    this.pass = pass;
    this.value = value;
  }
}
