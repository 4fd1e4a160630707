/*
 * Declares a class with no fields and an empty constructor.
 */
package app.ui.dialog;

public class EmptyPlaceholder {
    public EmptyPlaceholder() {
    }
}
