/*
 * Which side of a swiped row has its button held open.
 */
package app.swipe;

enum SwipeState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
