package picker;

/**
 * Told the picked date ("yyyy-MM-dd"). It is an OnBirthdayChangeListener, so BirthdayPicker takes
 * either kind through one constructor.
 */
public interface BirthdayPickerListener extends OnBirthdayChangeListener {
    void onDateSelected(String date);

    @Override
    default void onBirthdayChanged(String birthday) {
        onDateSelected(birthday);
    }
}
