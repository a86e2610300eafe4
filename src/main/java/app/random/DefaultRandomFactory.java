package app.random;

import app.random.base.RandomProviderBase;
import app.random.impl.RandomImpl;

import kotlin.random.c_2;

public class DefaultRandomFactory extends RandomProviderBase {
    @Override
    public c_2 createRandom() {
        return new RandomImpl();
    }
}
