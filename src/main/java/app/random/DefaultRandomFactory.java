/*
 * Random provider whose createRandom returns a new RandomImpl, typed as a kotlin Random, on every
 * call.
 */
package app.random;

import app.random.base.RandomProviderBase;
import app.random.impl.RandomImpl;

import kotlin.random.Random;

public class DefaultRandomFactory extends RandomProviderBase {
    @Override
    public Random createRandom() {
        return new RandomImpl();
    }
}
