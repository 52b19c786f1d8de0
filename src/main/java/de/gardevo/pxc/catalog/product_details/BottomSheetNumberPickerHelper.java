package de.gardevo.pxc.catalog.product_details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shawnlin.numberpicker.NumberPicker;

import de.gardevo.pxc.catalog.R;

/**
 * Shows a bottom sheet number picker and reports the chosen value when the sheet is cancelled.
 */
public class BottomSheetNumberPickerHelper {

    interface NumberPickerListener {
        void onValuePicked(int value);
    }

    /**
     *
     * @param context - current activity context
     * @param step - step the picked value is a multiple of; 1 selects the three-digit picker
     * @param value - current value that must be picked
     * @param listener - callback that is called on cancel with new picked value
     */
    public static void prepareNumberPickerSheet(Context context, int step, int value, NumberPickerListener listener) {
        // step must be at least 1, since the one-section picker divides and multiplies
        // by it.
        if (context == null || step <= 0 || listener == null) throw new IllegalArgumentException();

        if (step == 1) { //step == 1 -> use 3 digit dialog
            prepareThreeSectionNumberPickerDialog(context, value, listener);
        } else {
            prepareOneSectionNumberPickerDialog(context, step, value, listener);
        }
    }

    private static void prepareThreeSectionNumberPickerDialog(Context context, int value, NumberPickerListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_3_section_picker, null);

        NumberPicker numberPicker1 = view.findViewById(R.id.number_picker1);
        NumberPicker numberPicker2 = view.findViewById(R.id.number_picker2);
        NumberPicker numberPicker3 = view.findViewById(R.id.number_picker3);

        // Splits the value into hundreds, tens and ones: 472 gives 4, 7 and 2. Digits above the
        // hundreds are dropped, so 1472 also gives 4, 7 and 2.
        numberPicker1.setValue(value / 100 % 10);
        numberPicker2.setValue(value / 10 % 10);
        numberPicker3.setValue(value % 10);

        dialog.setContentView(view);

        dialog.setCancelable(true);
        // The value is only reported on cancel, such as a swipe down or a tap outside the sheet.
        dialog.setOnCancelListener(dialogInterface -> {
            // The result is always between 0 and 999.
            int pickedValue = numberPicker1.getValue()*100 + numberPicker2.getValue()*10 + numberPicker3.getValue()*1;
            listener.onValuePicked(pickedValue);
        });

        dialog.show();
    }

    private static void prepareOneSectionNumberPickerDialog(Context context, int step, int value, NumberPickerListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_1_section_picker, null);

        NumberPicker numberPicker = view.findViewById(R.id.number_picker);

        // The picker stores an index and only displays it times the step: with step 5, index 4
        // shows "20".
        numberPicker.setFormatter(i -> String.valueOf(i * step));
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(1000);
        // Integer division rounds down to a multiple of the step: with step 5, value 23 selects
        // index 4, which shows 20.
        numberPicker.setValue(value / step);
        dialog.setContentView(view);

        dialog.setCancelable(true);
        dialog.setOnCancelListener(dialogInterface -> {
            // The result is a multiple of the step between step and 1000 times the step.
            int pickedValue = numberPicker.getValue() * step;
            listener.onValuePicked(pickedValue);
        });

        dialog.show();
    }
}
