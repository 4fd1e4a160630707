package app.ui.views.widget.switchbar;

public abstract class SwitchBarCallbackHolder {
    /**
     * Null until assigned, so listeners must check it before calling.
     */
    public Callback callback;

    public interface Callback {
        /**
         * Called when the checked state of the switch has changed.
         *
         * @param isChecked The new checked state.
         */
        boolean onChanged(boolean isChecked);
    }
}
