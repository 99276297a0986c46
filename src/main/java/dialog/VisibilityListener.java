package dialog;

/**
 * Hears the choice of a wheel picker: which picker (or row), the chosen index and its text.
 * Implement onItemSelected or onSelected; onItemSelected hands over to onSelected by default.
 */
public interface VisibilityListener {
    default void onItemSelected(int which, int select, String text) {
        onSelected(which, select, text);
    }

    default void onSelected(int position, int data, String tips) {
    }
}
