package app.random.impl;

import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

/**
 * Random backed by the current thread's {@link ThreadLocalRandom}.
 */
public class RandomImpl extends AbstractPlatformRandom {
    @Override
    public java.util.Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
