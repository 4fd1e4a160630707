/*
 * Groups three static int arrays; final fixes only the references, so array contents stay writable
 * by any caller.
 */
package app.crash;

public final class ThemeAttrs {
    public static final int[] materialAttrs = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255,
            2114191649, 2114191650, 2114191651, 2114191655, 2114192007, 2114192058};
    public static final int[] paletteAttrs = {16842930, 16843256, 2114191700, 2114191701, 2114192304};
    public static final int[] baseAttrs = {16842752, 16842970, 2114192024, 2114192027, 2114192243};
}
