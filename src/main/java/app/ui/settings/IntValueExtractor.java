package app.ui.settings;

import app.main.core.ui.settings.FodAnimationFragment;
import java.util.function.ToIntFunction;

/**
 * Unboxes an Integer for int streams; a null or non-Integer element throws.
 */
public final class IntValueExtractor implements ToIntFunction {
    public static final IntValueExtractor INSTANCE = new IntValueExtractor();

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object obj) {
        Integer value = (Integer) obj;
        int initialPosition = FodAnimationFragment.defaultIndex;
        return value;
    }
}
