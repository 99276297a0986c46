package picker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Birthday chooser on a date dialog. It starts at the given birthday ("yyyy-MM-dd"), or, when
 * there is none or it does not parse, at the same day eighteen years ago. Days after today can't
 * be picked. A pick updates getBirthday() and is reported to the listener.
 */
public class BirthdayPicker {
    private final Context context;
    private final OnBirthdayChangeListener listener;
    private final Calendar date = Calendar.getInstance();

    public BirthdayPicker(Context context, String birthday, OnBirthdayChangeListener listener) {
        this.context = context;
        this.listener = listener;
        Calendar parsed = parse(birthday);
        if (parsed != null) {
            date.setTimeInMillis(parsed.getTimeInMillis());
        } else {
            date.add(Calendar.YEAR, -18);
        }
    }

    /** The date the picker starts at. */
    public String getDefaultDate() {
        return format(date);
    }

    /** The birthday chosen so far (the starting date until the user picks one). */
    public String getBirthday() {
        return format(date);
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            date.set(year, month, day);
            if (listener != null) {
                listener.onBirthdayChanged(format(date));
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public void showPicker() {
        show();
    }

    private static Calendar parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(text.trim()));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Calendar c) {
        return String.format(Locale.US, "%04d-%02d-%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }
}
