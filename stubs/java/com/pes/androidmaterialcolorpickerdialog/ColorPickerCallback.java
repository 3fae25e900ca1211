// Stand-in for the Material Color Picker library (com.pes.androidmaterialcolorpickerdialog),
// which is not served: the callback ColorPicker calls on confirm.
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {
    void onColorChosen(int color);
}
