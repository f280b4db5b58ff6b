/*
 * Builds strings of a fixed length by picking each character independently from a symbol set with
 * a supplied Random. By default it makes 21 alphanumeric characters with SecureRandom. The
 * constructor checks length and alphabet, and nextString refills one shared buffer, so concurrent
 * calls on one instance can mix their characters.
 */
package com.minovik.common.core.utils;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * Generate a random string.
 */
public class RandomString {

    /**
     * Generate a random string.
     */
    public String nextString() {
        // nextInt(symbols.length) is uniform over every index, so with alphanum's 62 symbols a
        // 21-character string has 62^21 possible values.
        for (int idx = 0; idx < buffer.length; ++idx)
            buffer[idx] = symbols[random.nextInt(symbols.length)];
        // new String copies the buffer, so the next call's overwrite does not change strings
        // already returned.
        return new String(buffer);
    }

    public static final String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final String lower = upper.toLowerCase(Locale.ROOT);

    public static final String digits = "0123456789";

    public static final String alphanum = upper + lower + digits;

    private final Random random;

    private final char[] symbols;

    private final char[] buffer;

    /**
     * Create an alphanumeric string generator.
     */
    public RandomString(int length, Random random) {
        this(length, random, alphanum);
    }

    /**
     * Create an alphanumeric strings from a secure generator.
     */
    public RandomString(int length) {
        this(length, new SecureRandom());
    }

    /**
     * Create 21-character alphanumeric strings.
     */
    public RandomString() {
        this(21);
    }

    /**
     * Create random strings.
     */
    public RandomString(int length, Random random, String symbols) {
        // Length must be at least 1 and the alphabet at least 2 characters; a null symbols string
        // throws NullPointerException on length().
        if (length < 1) throw new IllegalArgumentException();
        if (symbols.length() < 2) throw new IllegalArgumentException();
        this.random = Objects.requireNonNull(random);
        this.symbols = symbols.toCharArray();
        this.buffer = new char[length];
    }
}
