package state;

/**
 * One state of an input-mask automaton; each state links to the state that follows it.
 */
public abstract class State {

  private final State child;

  public State(State child) {
    this.child = child;
  }

  public State getChild() {
    return child;
  }

  /** The state that follows this one. */
  public State nextState() {
    return child;
  }

  /** The transition taken on the given character, or null when the character is not accepted. */
  public abstract Transition accept(char c);

  /** The transition taken when no character is given: none unless a state says otherwise. */
  public Transition defaultTransition() {
    return null;
  }
}
