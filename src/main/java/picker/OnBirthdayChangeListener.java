package picker;

/** Told the new birthday ("yyyy-MM-dd") when the user picks one. */
public interface OnBirthdayChangeListener {
    void onBirthdayChanged(String birthday);
}
