/*
 * Unboxes each element as an Integer; any other type fails the cast, and a null element fails on
 * unboxing.
 */
package app.ui.settings;

import java.util.function.ToIntFunction;

public final class IntValueExtractor implements ToIntFunction {
    public static final IntValueExtractor INSTANCE = new IntValueExtractor();

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object value) {
        return (Integer) value;
    }
}
