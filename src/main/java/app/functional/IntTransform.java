/*
 * Single-method mapping from one int to another, usable as lambda.
 */
package app.functional;

public interface IntTransform {
    int apply(int i);
}
