/*
 * An abstract factory: each subclass decides which Kotlin Random createRandom returns.
 */
package app.random.base;

import kotlin.random.Random;

public abstract class RandomProviderBase {
    public abstract Random createRandom();
}
