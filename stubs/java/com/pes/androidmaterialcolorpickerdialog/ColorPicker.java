// Stand-in for the Material Color Picker library (com.pes.androidmaterialcolorpickerdialog),
// which is not served: a dialog with four seek bars for alpha, red, green and blue, built in code.
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPicker extends Dialog {
    private final SeekBar[] bars = new SeekBar[4];
    private ColorPickerCallback callback;

    public ColorPicker(Activity activity, int a, int r, int g, int b) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int[] values = {a, r, g, b};
        for (int i = 0; i < 4; i++) {
            bars[i] = new SeekBar(activity);
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            layout.addView(bars[i]);
        }
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onColorChosen(Color.argb(bars[0].getProgress(), bars[1].getProgress(),
                            bars[2].getProgress(), bars[3].getProgress()));
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }
}
