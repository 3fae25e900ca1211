/*
 * Lets the user configure the GPS stamp: whether it is on, its text, font, size, position and
 * colour, each kept in Prefs and shown in this screen's views. onCreate builds the location
 * client, binds views, loads stored values into them and only then attaches listeners, so
 * restoring state does not trigger change handlers. The stamp text has three modes stored under
 * gpsSelectedOptionKey: area/city/state/country, manual text, or a latitude/longitude format
 * picked by index. refreshPreview derives both the highlighted mode and the preview text from that
 * key. showFormatDialog sets the checkbox fields and optionAdapter that onManualLocationToggled
 * and buildLocationText later rely on.
 */
package com.obnerio.autostamperfull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;
import com.obnerio.autostamperfull.model.FileEntry;
import com.obnerio.autostamperfull.model.LabeledValue;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

/**
 * Handles clicks on its own views through onClick and receives Google API client callbacks.
 * onStart connects apiClient and onConnected copies the last known position into latitude and
 * longitude.
 */
public class ControlGpsActivity extends AppCompatActivity implements OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private BubbleSeekBar sizeSeekBar;
    ColorPicker colorPickerDialog;
    String stampName = "Gps";

    Toolbar toolbar;
    /**
     * Size shown on the seek bar. loadSettings overwrites it from sizeGpsKey, and the seek bar's
     * action-up callback writes new values straight to Prefs.
     */
    int sizeValue = StampUtils.defaultGpsMargin;
    ToggleButton toggleButton;
    double longitude;
    LinearLayout colorLayout;
    AlertDialog formatDialog;
    /**
     * 1 means area/city/state/country, 2 means manual text and 3 means latitude/longitude, as
     * mapped by getSelectedFormatType.
     */
    int selectedFormatType = StampUtils.defaultFontStyleIndex;
    /**
     * Text last computed by getFormatText, which is shown in both styleText and previewText.
     */
    String formatText = "";
    ControlGpsActivity.GpsOptionAdapter optionAdapter;
    String[] gpsOptions;
    ArrayList<FileEntry> fontItems;
    ControlGpsActivity.FontStyleAdapter fontAdapter;
    /**
     * applyFont replaces this with the font file at the index stored under gpsStyleIndexKey.
     */
    String fontName = StampUtils.fontFileNames[StampUtils.defaultDateTimeStyleIndex];
    TextView previewText;
    LinearLayout styleLayout, positionLayout;
    TextView fullFormatText, customFormatText, latLongFormatText;
    /**
     * Holds "a,r,g,b" in decimal, as written by the colour picker callback; for example, opaque
     * red is stored as "255,255,0,0".
     */
    String colorString = StampUtils.defaultGpsColor;
    ImageView colorPreview;
    private TextView sizePreviewText;
    TextView styleText;
    ImageView downloadFontIcon;
    TextView positionText;
    AlertDialog fontDialog;
    /**
     * Built once in connectLocationClient, connected in onStart and disconnected in onDestroy.
     */
    GoogleApiClient apiClient = null;
    public TextView selectedLocationsText;
    /**
     * Refreshed from the fused provider's last known location by onConnected, readLatitude and
     * readLongitude. It stays null until a fix is available.
     */
    Location location = null;
    /**
     * Latitude and longitude keep their last successful values, and onClick passes them to the
     * position screen as extras.
     */
    double latitude = 0;
    /**
     * Loaded from R.string.txt_hint_gps_format in onCreate. The format dialog treats saved manual
     * text equal to it as if no text had been saved.
     */
    String hintText = "";
    ArrayList<LabeledValue> locationOptionItems = new ArrayList<>();
    /**
     * Reassigned each time showFormatDialog inflates its view. They always refer to the most
     * recently built dialog.
     */
    public CheckBox areaCheckBox, cityCheckBox, stateCheckBox, countryCheckBox, manualAreaCheckBox;

    /**
     * Builds an #aarrggbb string with two hex digits per component, so (255, 0, 128, 255) becomes
     * "#ff0080ff", which Color.parseColor accepts. Components are expected in the 0–255 range
     * produced by Color.alpha/red/green/blue.
     */
    private void applyStampColor(int a, int r, int g, int b) {
        String color = String.format("#%02x%02x%02x%02x", a, r, g, b);
        colorPreview.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * setChecked fires the listener from setListeners only when the state actually changes. When
     * toggleStampEnabled calls this with the state the button already has, no second callback
     * follows.
     */
    private void setToggleChecked(boolean isChecked) {
        toggleButton.setChecked(isChecked);
    }

    /**
     * Gives the selected-thumb background to exactly one of the three format views and makes the
     * other two transparent. Any value other than 1, 2 or 3 leaves all three unchanged. The null
     * checks allow a call before bindViews has run.
     */
    private void highlightFormatOption(int selectedType) {

        if (selectedType == 1) {
            if (fullFormatText != null)
                fullFormatText.setBackgroundResource(R.drawable.ic_gps_thumb_selected_stamp);

            if (customFormatText != null)
                customFormatText.setBackgroundColor(Color.parseColor("#00000000"));
            if (latLongFormatText != null)
                latLongFormatText.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (selectedType == 2) {

            if (fullFormatText != null)
                fullFormatText.setBackgroundColor(Color.parseColor("#00000000"));
            if (customFormatText != null)
                customFormatText.setBackgroundResource(R.drawable.ic_gps_thumb_selected_stamp);
            if (latLongFormatText != null)
                latLongFormatText.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (selectedType == 3) {

            if (fullFormatText != null)
                fullFormatText.setBackgroundColor(Color.parseColor("#00000000"));
            if (customFormatText != null)
                customFormatText.setBackgroundColor(Color.parseColor("#00000000"));

            if (latLongFormatText != null)
                latLongFormatText.setBackgroundResource(R.drawable.ic_gps_thumb_selected_stamp);
        }

    }

    /**
     * Must run before loadSettings and setListeners, because both dereference these fields without
     * null checks.
     */
    private void bindViews() {
        previewText = (TextView) findViewById(R.id.tv_preview);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        fullFormatText = (TextView) findViewById(R.id.tv_stamp_format_full);
        customFormatText = (TextView) findViewById(R.id.tv_stamp_format_custom);
        latLongFormatText = (TextView) findViewById(R.id.tv_stamp_format_lat_long);
        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.seek_size);
        sizePreviewText = (TextView) findViewById(R.id.text);
        styleLayout = (LinearLayout) findViewById(R.id.lay_style);
        styleText = (TextView) findViewById(R.id.tv_style);
        positionLayout = (LinearLayout) findViewById(R.id.lay_position);
        positionText = (TextView) findViewById(R.id.tv_position);
        colorLayout = (LinearLayout) findViewById(R.id.lay_color);
        colorPreview = (ImageView) findViewById(R.id.img_color);
    }

    /**
     * Runs before setListeners, so setting the toggle here cannot schedule or cancel the job.
     */
    private void loadSettings() {
        boolean isEnabled = Prefs.getBooleanOrDefault(this, StampUtils.toggleGpsKey, false);
        setToggleChecked(isEnabled);
        refreshPreview();

        sizeValue = Prefs.getInt(this, StampUtils.sizeGpsKey, StampUtils.defaultGpsMargin);
        // Also seeds sizePreviewText, because the progress callbacks only fire once the user moves
        // the bar.
        sizeSeekBar.setProgress(sizeValue);
        sizePreviewText.setText("" + sizeValue);

        applyFont();
        updatePositionText();

        colorString = Prefs.getString(this, StampUtils.colorGpsKey, StampUtils.defaultGpsColor);
        // Expects exactly four comma-separated integers, e.g. "255,0,128,64" gives a=255, r=0,
        // g=128, b=64. Fewer parts throw ArrayIndexOutOfBoundsException and non-numbers throw
        // NumberFormatException.
        String[] colors = colorString.split(",");
        applyStampColor(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]), Integer.parseInt(colors[3]));
    }

    private void setListeners() {
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the stored flag instead of reading isChecked, then lets StampUtils
                // schedule or cancel the background job to match the new preference.
                toggleStampEnabled();
                StampUtils.scheduleOrCancelJob(ControlGpsActivity.this);
            }
        });

        fullFormatText.setOnClickListener(this);
        customFormatText.setOnClickListener(this);
        latLongFormatText.setOnClickListener(this);

        // While a finger is down, the parent is told not to intercept touches, so a scrolling
        // container does not take the drag away from the seek bar. Interception is allowed again
        // on release.
        sizeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning true from an OnTouchListener stops the view's own onTouchEvent from
                // running, so the event is forwarded by hand to keep the seek bar working.
                v.onTouchEvent(event);
                return true;
            }
        });

        // Only the action-up callback writes the size to prefs; the other two just update the
        // number shown.
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                sizePreviewText.setText("" + progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                sizePreviewText.setText("" + progress);
                Prefs.putInt(ControlGpsActivity.this, StampUtils.sizeGpsKey, progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                sizePreviewText.setText("" + progress);
            }
        });

        styleLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
    }

    /**
     * Uses the stored flag as the source of truth. For example, if the flag is false and the user
     * checks the button, the flag becomes true and setChecked(true) changes nothing. The note
     * dialog is offered only when the stamp is being switched on.
     */
    private void toggleStampEnabled() {
        if (Prefs.getBooleanOrDefault(ControlGpsActivity.this, StampUtils.toggleGpsKey, false)) {
            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.toggleGpsKey, false);
            setToggleChecked(false);
        } else {
            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.toggleGpsKey, true);
            setToggleChecked(true);
            showSwitchNoteDialog();
        }
    }

    /**
     * Shown until the user taps its only button, which stores toggleInstructionDialogOpenKey.
     * Because it is not cancelable, closing it any other way leaves the flag unset and the note
     * appears again next time. The "*****" placeholder in the message resource is replaced with
     * "Stamps".
     */
    private void showSwitchNoteDialog() {
        Boolean isFirstNote = Prefs.getBooleanOrDefault(this, StampUtils.toggleInstructionDialogOpenKey, false);
        if (!isFirstNote) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.switch_note));
            alertDialogBuilder.setMessage(getResources().getString(R.string.switch_instruction).replace("*****", "Stamps"))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.switch_okGotIt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.toggleInstructionDialogOpenKey, true);
                        }
                    });
            AlertDialog dialog = alertDialogBuilder.create();
            // Any exception from show is swallowed, so in that case no note appears and the flag
            // stays unset.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called from loadSettings, onResume, onConnected and every OK path of the format dialog. In
     * area mode it can trigger a fresh location lookup through getCurrentStampText.
     */
    private void refreshPreview() {
        selectedFormatType = getSelectedFormatType();
        formatText = getFormatText();

        highlightFormatOption(selectedFormatType);

        if (styleText != null)
            styleText.setText(formatText);
        if (previewText != null)
            previewText.setText(formatText);
    }

    /**
     * Defaults to 3 both when nothing is stored and when the stored key matches neither of the
     * other two modes.
     */
    private int getSelectedFormatType() {
        String selectedOption = Prefs.getString(this, StampUtils.gpsSelectedOptionKey, StampUtils.locationLatLongKey);
        int type = 3;
        if (selectedOption.equals(StampUtils.locationAreaCityStateCountryKey))
            type = 1;
        else if (selectedOption.equals(StampUtils.locationAreaManualKey))
            type = 2;
        return type;
    }

    /**
     * Area mode delegates to getCurrentStampText. Manual mode returns the saved text, or the hint
     * resource if none is saved. Otherwise the text is the gps_arry entry at
     * selectedGpsFormatIndexKey, so a stored index outside that array throws.
     */
    private String getFormatText() {
        String selectedOption = Prefs.getString(this, StampUtils.gpsSelectedOptionKey, StampUtils.locationLatLongKey);
        String text = "";

        if (selectedOption.equals(StampUtils.locationAreaCityStateCountryKey))
            text = "" + getCurrentStampText();
        else if (selectedOption.equals(StampUtils.locationAreaManualKey)) {
            text = "" + Prefs.getString(this, StampUtils.locationAreaManualTextKey, getResources().getString(R.string.txt_hint_gps_format));
        } else {
            int formatIndex = Prefs.getInt(this, StampUtils.selectedGpsFormatIndexKey, 0);
            text = getResources().getStringArray(R.array.gps_arry)[formatIndex];
        }
        return text;
    }

    /**
     * The stored index must be within StampUtils.fontFileNames. If loadFontFile returns null,
     * setTypeface(null) makes the views use the default typeface.
     */
    private void applyFont() {
        int fontIndex = Prefs.getInt(this, StampUtils.gpsStyleIndexKey, StampUtils.defaultGpsStyleIndex);
        fontName = StampUtils.fontFileNames[fontIndex];
        Typeface font = StampUtils.loadFontFile(this, fontName);
        if (styleText != null)
            styleText.setTypeface(font);
        if (previewText != null)
            previewText.setTypeface(font);
    }

    private void updatePositionText() {
        if (positionText != null)
            positionText.setText(getPositionLabel());
    }

    /**
     * Maps the stored position key to its display string. An unknown key falls through to the
     * top-left horizontal label, which is also the default.
     */
    private String getPositionLabel() {
        String position = Prefs.getString(this, StampUtils.gpsTextPositionKey, StampUtils.topLeftHorizontalLabel);
        String label = getResources().getString(R.string.t_l_h);

        if (position.equals(StampUtils.topLeftHorizontalLabel))
            label = getResources().getString(R.string.t_l_h);
        else if (position.equals(StampUtils.topRightHorizontalLabel))
            label = getResources().getString(R.string.t_r_h);
        else if (position.equals(StampUtils.bottomLeftHorizontalLabel))
            label = getResources().getString(R.string.b_l_h);
        else if (position.equals(StampUtils.bottomRightHorizontalLabel))
            label = getResources().getString(R.string.b_r_h);
        else if (position.equals(StampUtils.topLeftVerticalLabel))
            label = getResources().getString(R.string.t_l_v);
        else if (position.equals(StampUtils.topRightVerticalLabel))
            label = getResources().getString(R.string.t_r_v);
        else if (position.equals(StampUtils.bottomLeftVerticalLabel))
            label = getResources().getString(R.string.b_l_v);
        else if (position.equals(StampUtils.bottomRightVerticalLabel))
            label = getResources().getString(R.string.b_r_v);
        return label;
    }

    /**
     * Rereads the stored colour so the picker opens on the saved value, not on whatever
     * colorString last held.
     */
    private void showColorPicker() {
        colorString = Prefs.getString(this, StampUtils.colorGpsKey, StampUtils.defaultGpsColor);
        String[] colors = colorString.split(",");
        int a = Integer.parseInt(colors[0]);
        int r = Integer.parseInt(colors[1]);
        int g = Integer.parseInt(colors[2]);
        int b = Integer.parseInt(colors[3]);
        colorPickerDialog = new ColorPicker(this, a, r, g, b);

        colorPickerDialog.setCallback(new ColorPickerCallback() {
            @Override
            public void onColorChosen(int color) {
                // Each channel getter already returns an int from 0 to 255. The toString/parseInt
                // round trip returns the same number.
                int a = Integer.parseInt(Integer.toString(Color.alpha(color)));
                int r = Integer.parseInt(Integer.toString(Color.red(color)));
                int g = Integer.parseInt(Integer.toString(Color.green(color)));
                int b = Integer.parseInt(Integer.toString(Color.blue(color)));

                // For example, opaque blue (0xFF0000FF) is stored as "255,0,0,255", the same
                // layout loadSettings and showColorPicker split on commas.
                String colorStringNew = "" + a + "," + r + "," + g + "," + b;
                Prefs.putString(ControlGpsActivity.this, StampUtils.colorGpsKey, colorStringNew);

                applyStampColor(a, r, g, b);
                colorPickerDialog.dismiss();
            }
        });

        colorPickerDialog.show();
    }

    /**
     * getLastLocation can return null when the provider has no fix yet. In that case latitude,
     * longitude and the preview keep their previous values.
     */
    @Override
    public void onConnected(Bundle arg0) {

        location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            refreshPreview();
        }
    }

    /**
     * Only builds the client and registers this activity for its callbacks. The connection itself
     * starts in onStart, which runs after onCreate and therefore finds apiClient non-null.
     */
    private void connectLocationClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        requestLocationUpdates();
    }

    /**
     * Returns 0.0 when there is no last location or when getLastLocation throws, because the
     * exception is swallowed. It does not fall back to the latitude field. On success it also
     * updates location and latitude.
     */
    private double readLatitude() {
        double val = 0.0;
        try {
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (location != null) {
                latitude = location.getLatitude();
                val = latitude;
            }
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * Mirrors readLatitude: returns 0.0 on a missing location or any exception, and updates
     * location and longitude on success.
     */
    private double readLongitude() {
        double val = 0.0;
        try {
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (location != null) {
                longitude = location.getLongitude();
                val = longitude;
            }
        } catch (Exception e) {
        }
        return val;
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    /**
     * Returns whatever StampUtils.isOnline reports. The font dialog's download icon uses it to
     * choose between downloading fonts and showing the offline message.
     */
    private boolean hasLocationPermission() {
        return StampUtils.isOnline(this);
    }

    /**
     * Uses the checkboxes, selectedLocationsText and optionAdapter, so showFormatDialog
     * must have set them first. Turning manual on clears the list selection and the four location
     * boxes. Turning it off reselects the saved list index but leaves the location boxes
     * unchecked.
     */
    public void onManualLocationToggled(Boolean isToggled) {
        // Called from the manual checkbox, the text field's click handler and the text watcher.
        // clearSelection and setSelectedPosition both notify the adapter, so the radio buttons
        // redraw immediately.
        if (isToggled) {
            optionAdapter.clearSelection();
            areaCheckBox.setChecked(false);
            cityCheckBox.setChecked(false);
            stateCheckBox.setChecked(false);
            countryCheckBox.setChecked(false);
            selectedLocationsText.setText("");
        } else
            optionAdapter.setSelectedPosition(Prefs.getInt(this, StampUtils.selectedGpsFormatIndexKey, 0));
    }

    /**
     * Each call inflates a new view, reassigns the checkbox fields, selectedLocationsText,
     * optionAdapter and formatDialog, and restores their state from Prefs before wiring listeners.
     * Nothing is saved as the chosen mode until OK is pressed. Manual text and the list index,
     * however, are written as soon as they change.
     */
    public void showFormatDialog(int type) {
        gpsOptions = getResources().getStringArray(R.array.gps_arry);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dv = li.inflate(R.layout.format_gps_selector_dialog_layout, null);
        TextView viewHeading = ((TextView) dv.findViewById(R.id.tv_select_format));
        viewHeading.setVisibility(View.VISIBLE);

        final ListView lv = ((ListView) dv.findViewById(R.id.dialoglist));
        final ArrayList<LabeledValue> def = new ArrayList<LabeledValue>();
        final LinearLayout llLocation = (LinearLayout) dv.findViewById(R.id.lay_location);
        // Padding values are raw pixels, not dp.
        lv.setPadding(20, 0, 20, 0);
        llLocation.setPadding(30, 0, 30, 0);
        final LinearLayout llLocationArea = (LinearLayout) dv.findViewById(R.id.lay_location_area);
        final EditText engRadicalEnter = (EditText) dv.findViewById(R.id.et_location_area);
        manualAreaCheckBox = (CheckBox) dv.findViewById(R.id.chk_area_manual);
        selectedLocationsText = (TextView) dv.findViewById(R.id.tv_selected_locations);
        areaCheckBox = (CheckBox) dv.findViewById(R.id.chk_area);
        cityCheckBox = (CheckBox) dv.findViewById(R.id.chk_city);
        stateCheckBox = (CheckBox) dv.findViewById(R.id.chk_state);
        countryCheckBox = (CheckBox) dv.findViewById(R.id.chk_country);
        final TextView btn_ok = (TextView) dv.findViewById(R.id.btn_ok);
        // Only flags entries longer than 25 characters that are not blank, and does not stop
        // typing. The OK button enforces the same limit before saving.
        engRadicalEnter.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {

                } else {
                    try {
                        // For example, a 26-character entry shows the limit error, while 25
                        // characters pass.
                        if (s.length() > 25) {

                            engRadicalEnter.setError(getResources().getString(R.string.gps_min_character_limit));
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        llLocation.setVisibility(View.VISIBLE);
        llLocationArea.setVisibility(View.VISIBLE);
        btn_ok.setVisibility(View.VISIBLE);

        // Moves focus to the manual checkbox so the text field is not focused when the dialog
        // opens.
        engRadicalEnter.clearFocus();
        manualAreaCheckBox.requestFocus();

        if (Prefs.getBooleanOrDefault(this, StampUtils.selectedAreaManualCheckKey, false)) {
            manualAreaCheckBox.setChecked(true);
        } else {
            manualAreaCheckBox.setChecked(false);
        }

        // Saved text equal to the hint, or empty, counts as nothing saved and is shown as a hint.
        // This setText runs before the second text watcher is attached, so restoring the text does
        // not toggle manual mode.
        String text = Prefs.getString(ControlGpsActivity.this, StampUtils.locationAreaManualTextKey, hintText);
        if (!text.equals(hintText) && !text.equals("")) {
            engRadicalEnter.setText("" + text);
            // move cursor at end of string
            engRadicalEnter.setSelection(engRadicalEnter.getText().length());
        } else {
            engRadicalEnter.setHint(hintText);
        }

        if (Prefs.getBooleanOrDefault(this, StampUtils.selectedAreaCheckKey, false)) {
            areaCheckBox.setChecked(true);
        } else {
            areaCheckBox.setChecked(false);
        }

        if (Prefs.getBooleanOrDefault(this, StampUtils.selectedCityCheckKey, false)) {
            cityCheckBox.setChecked(true);
        } else {
            cityCheckBox.setChecked(false);
        }

        if (Prefs.getBooleanOrDefault(this, StampUtils.selectedStateCheckKey, false)) {
            stateCheckBox.setChecked(true);
        } else {
            stateCheckBox.setChecked(false);
        }


        // Area, city and state need both a network connection and an enabled GPS provider, so
        // their restored ticks are cleared when either is missing. Country is restored after these
        // checks and is never cleared here.
        if (!StampUtils.isOnline(this)) {
            areaCheckBox.setChecked(false);
            cityCheckBox.setChecked(false);
            stateCheckBox.setChecked(false);

        }

        // Only GPS_PROVIDER is checked, so a device with only network location enabled still
        // counts as disabled.
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled) {
            areaCheckBox.setChecked(false);
            cityCheckBox.setChecked(false);
            stateCheckBox.setChecked(false);

        }

        if (Prefs.getBooleanOrDefault(this, StampUtils.selectedCountryCheckKey, false)) {
            countryCheckBox.setChecked(true);
        } else {
            countryCheckBox.setChecked(false);
        }

        // In area mode the summary line is filled with the address text for the current
        // coordinates. Each read helper makes its own getLastLocation call.
        String selectedOption = Prefs.getString(this, StampUtils.gpsSelectedOptionKey, StampUtils.locationLatLongKey);
        if (selectedOption.equals(StampUtils.locationAreaCityStateCountryKey)) {
            String data = "" + StampUtils.getLocationText(this, "", readLatitude(), readLongitude());
            selectedLocationsText.setText(data);
        }

        if (def.size() == 0) {

            // One LabeledValue per gps_arry entry, so list positions match the indexes
            // getFormatText uses for that array.
            for (int index = 0; index < gpsOptions.length; index++)
                def.add(new LabeledValue(gpsOptions[index], 0));
        }

        optionAdapter = new ControlGpsActivity.GpsOptionAdapter(this, def);

        lv.setAdapter(optionAdapter);

        // The list shows a selection only in latitude/longitude mode. Manual and area modes both
        // start with no row checked.
        selectedOption = Prefs.getString(this, StampUtils.gpsSelectedOptionKey, StampUtils.locationLatLongKey);
        if (selectedOption.equals(StampUtils.locationLatLongKey)) {
            optionAdapter.setSelectedPosition(Prefs.getInt(this, StampUtils.selectedGpsFormatIndexKey, 0));
        } else if (selectedOption.equals(StampUtils.locationAreaManualKey)) {
            optionAdapter.clearSelection();
        } else {
            optionAdapter.clearSelection();
        }

        // Picking a format stores its index immediately, even if the dialog is later dismissed
        // without OK. It clears every checkbox so that OK falls through to latitude/longitude
        // mode.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Prefs.putInt(ControlGpsActivity.this, StampUtils.selectedGpsFormatIndexKey, position);
                optionAdapter.setSelectedPosition(position);
                optionAdapter.notifyDataSetChanged();

                // setChecked does not fire the OnClickListeners set below, so clearing boxes here
                // does not start their delayed summary rebuilds.
                manualAreaCheckBox.setChecked(false);
                areaCheckBox.setChecked(false);
                cityCheckBox.setChecked(false);
                stateCheckBox.setChecked(false);
                countryCheckBox.setChecked(false);
                selectedLocationsText.setText("");


            }
        });

        // onClick runs after the box has already toggled. The setChecked calls restate that state,
        // and onManualLocationToggled then clears or restores the list and location boxes to
        // match.
        manualAreaCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (manualAreaCheckBox.isChecked()) {
                    manualAreaCheckBox.setChecked(true);
                    onManualLocationToggled(true);
                } else {
                    manualAreaCheckBox.setChecked(false);
                    onManualLocationToggled(false);

                }
            }
        });

        // Tapping the text field turns manual mode on even before anything is typed.
        engRadicalEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                manualAreaCheckBox.setChecked(true);
                onManualLocationToggled(true);

            }

        });

        // Blank text switches manual mode off and reselects the saved list index, while any
        // non-blank text switches it on. afterTextChanged saves the text on every edit,
        // independently of OK.
        engRadicalEnter.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    engRadicalEnter.setHint(hintText);
                    onManualLocationToggled(false);
                    manualAreaCheckBox.setChecked(false);
                } else {
                    onManualLocationToggled(true);
                    manualAreaCheckBox.setChecked(true);

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                Prefs.putString(ControlGpsActivity.this, StampUtils.locationAreaManualTextKey, "" + engRadicalEnter.getText().toString());
            }
        });

        // The Done action hides the keyboard and reports the event handled. Other actions return
        // false so default handling proceeds.
        engRadicalEnter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(engRadicalEnter.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });

        // A tick on area survives only when the device is online and the GPS provider is enabled.
        // Otherwise the box is unchecked and a centred toast names the missing requirement.
        areaCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StampUtils.isOnline(ControlGpsActivity.this)) {
                    LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean enabled = service
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (enabled) {

                        if (areaCheckBox.isChecked()) {
                            areaCheckBox.setChecked(true);

                        } else {
                            areaCheckBox.setChecked(false);
                        }
                    } else {
                        areaCheckBox.setChecked(false);

                        Toast toast = Toast.makeText(ControlGpsActivity.this, getResources().getString(R.string.connect_gps),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } else {
                    areaCheckBox.setChecked(false);
                    Toast toast = Toast.makeText(ControlGpsActivity.this, getResources().getString(R.string.connect_internet),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                // 500 ms later the summary is rebuilt from all four boxes. buildLocationText also
                // unchecks manual mode and clears the list selection when any box is ticked.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        selectedLocationsText.setText(buildLocationText(areaCheckBox, cityCheckBox, stateCheckBox,
                                countryCheckBox));
                    }
                }, 500);

            }
        });

        // Same rules as the area box: it needs network and an enabled GPS provider, and the
        // summary is rebuilt after 500 ms.
        cityCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StampUtils.isOnline(ControlGpsActivity.this)) {
                    LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean enabled = service
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (enabled) {

                        if (cityCheckBox.isChecked()) {
                            cityCheckBox.setChecked(true);

                        } else {
                            cityCheckBox.setChecked(false);
                        }
                    } else {
                        cityCheckBox.setChecked(false);
                        Toast toast = Toast.makeText(ControlGpsActivity.this, getResources().getString(R.string.connect_gps),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } else {
                    cityCheckBox.setChecked(false);
                    Toast toast = Toast.makeText(ControlGpsActivity.this, getResources().getString(R.string.connect_internet),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        selectedLocationsText.setText(buildLocationText(areaCheckBox, cityCheckBox, stateCheckBox,
                                countryCheckBox));
                    }
                }, 500);

            }
        });

        // Same rules as the area box, applied to the state checkbox.
        stateCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StampUtils.isOnline(ControlGpsActivity.this)) {
                    LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean enabled = service
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (enabled) {

                        if (stateCheckBox.isChecked()) {
                            stateCheckBox.setChecked(true);

                        } else {
                            stateCheckBox.setChecked(false);
                        }
                    } else {
                        stateCheckBox.setChecked(false);

                        Toast toast = Toast.makeText(ControlGpsActivity.this, getResources().getString(R.string.connect_gps),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } else {
                    stateCheckBox.setChecked(false);
                    Toast toast = Toast.makeText(ControlGpsActivity.this, getResources().getString(R.string.connect_internet),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        selectedLocationsText.setText(buildLocationText(areaCheckBox, cityCheckBox, stateCheckBox,
                                countryCheckBox));
                    }
                }, 500);

            }
        });

        // Unlike the other three, country has no network or GPS check, so its tick is always kept.
        countryCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (countryCheckBox.isChecked()) {
                    countryCheckBox.setChecked(true);

                } else {
                    countryCheckBox.setChecked(false);
                }

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        selectedLocationsText.setText(buildLocationText(areaCheckBox, cityCheckBox, stateCheckBox,
                                countryCheckBox));
                    }
                }, 500);

            }
        });

        // The boxes decide the mode in priority order: any location box ticked gives area mode,
        // otherwise manual ticked gives manual mode, and otherwise latitude/longitude. Only the
        // manual branch can fail validation and keep the dialog open.
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Area mode stores each box, clears the manual flag and saves the resolved address
                // under locationAddressFormatKey. getCurrentStampText falls back to that saved
                // text when offline.
                if (areaCheckBox.isChecked() || cityCheckBox.isChecked() || stateCheckBox.isChecked()
                        || countryCheckBox.isChecked()) {
                    Prefs.putString(ControlGpsActivity.this, StampUtils.gpsSelectedOptionKey, StampUtils.locationAreaCityStateCountryKey);

                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedAreaCheckKey, areaCheckBox.isChecked());
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedCityCheckKey, cityCheckBox.isChecked());
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedStateCheckKey, stateCheckBox.isChecked());
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedCountryCheckKey, countryCheckBox.isChecked());
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedAreaManualCheckKey, false);

                    String locationManualText = "" + engRadicalEnter.getText().toString();
                    Prefs.putString(ControlGpsActivity.this, StampUtils.locationAreaManualTextKey, locationManualText);

                    String formatText = "" + StampUtils.getLocationText(ControlGpsActivity.this, "", readLatitude(),
                            readLongitude());
                    Prefs.putString(ControlGpsActivity.this, StampUtils.locationAddressFormatKey, formatText);

                    // refreshPreview runs right after and sets both views again from Prefs, which
                    // in area mode performs another location lookup.
                    previewText.setText(formatText);
                    styleText.setText(formatText);
                    refreshPreview();
                    formatDialog.dismiss();
                    showSwitchNoteDialog();
                } else if (manualAreaCheckBox.isChecked()) {
                    if (engRadicalEnter.getText().toString().trim().length() > 0) {
                        if (engRadicalEnter.getText().toString().length() <= 25) {
                            Prefs.putString(ControlGpsActivity.this, StampUtils.gpsSelectedOptionKey, StampUtils.locationAreaManualKey);
                            Prefs.putString(ControlGpsActivity.this, StampUtils.locationAreaManualTextKey,
                                    "" + engRadicalEnter.getText().toString());
                            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedAreaManualCheckKey, true);

                            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedAreaCheckKey, false);
                            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedCityCheckKey, false);
                            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedStateCheckKey, false);
                            Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedCountryCheckKey, false);
                            previewText.setText(engRadicalEnter.getText().toString());
                            styleText.setText(engRadicalEnter.getText().toString());
                            refreshPreview();
                            formatDialog.dismiss();
                            showSwitchNoteDialog();
                        } else {
                            engRadicalEnter.setError(getResources().getString(R.string.gps_min_character_limit));
                        }
                    } else {
                        engRadicalEnter.setError(getResources().getString(R.string.gps_plz_enter_sign));
                    }
                } else {

                    // Latitude/longitude mode clears every location flag and shows the gps_arry
                    // entry at the index saved by the list click, or at 0 if none was saved.
                    Prefs.putString(ControlGpsActivity.this, StampUtils.gpsSelectedOptionKey, StampUtils.locationLatLongKey);

                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedAreaManualCheckKey, false);
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedAreaCheckKey, false);
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedCityCheckKey, false);
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedStateCheckKey, false);
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.selectedCountryCheckKey, false);

                    int formatIndex = Prefs.getInt(ControlGpsActivity.this, StampUtils.selectedGpsFormatIndexKey, 0);
                    previewText.setText(getResources().getStringArray(R.array.gps_arry)[formatIndex]);
                    styleText.setText(getResources().getStringArray(R.array.gps_arry)[formatIndex]);
                    refreshPreview();
                    formatDialog.dismiss();
                    showSwitchNoteDialog();
                }


            }
        });
        // The builder is non-cancelable, but setCancelable(true) on the created dialog is the
        // setting that takes effect. Exceptions from building or showing are swallowed.
        try {

            alertDialogBuilder.setView(dv);
            alertDialogBuilder.setCancelable(false);
            formatDialog = alertDialogBuilder.create();
            formatDialog.setCancelable(true);
            formatDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Online, it resolves the address for the current coordinates with an empty prefix. Offline,
     * it uses the address saved by the format dialog. If that text ends in a space, its last two
     * characters are removed, so "Area, City, " becomes "Area, City".
     */
    public String getCurrentStampText() {
        String mainT = "";
        String t = "";

        if (StampUtils.isOnline(this)) {
            t = ""
                    + StampUtils.getLocationText(this, "", readLatitude(), readLongitude());
            mainT = t;
        } else {
            t = Prefs
                    .getString(this, StampUtils.locationAddressFormatKey, "");
            if (t.length() > 0 && t.charAt(t.length() - 1) == ' ') {
                t = t.substring(0, t.length() - 2);
            }

            mainT = t;
        }
        return mainT;
    }

    /**
     * Builds a prefix from the checked boxes, such as city and country giving txt_city + ", " +
     * txt_country, and passes it with the current coordinates to StampUtils.getLocationText. It
     * returns an empty string when none of the four field checkboxes is ticked.
     */
    public String buildLocationText(CheckBox area, CheckBox city, CheckBox state, CheckBox country) {
        String mainT = "";
        String t = "";
        // Each ticked box also unticks manual mode and clears the list selection, because a
        // location selection excludes the other two modes.
        if (area.isChecked()) {
            mainT = mainT + getResources().getString(R.string.txt_area) + ", ";

            manualAreaCheckBox.setChecked(false);
            optionAdapter.clearSelection();

        }
        if (city.isChecked()) {
            mainT = mainT + getResources().getString(R.string.txt_city) + ", ";

            manualAreaCheckBox.setChecked(false);
            optionAdapter.clearSelection();
        }
        if (state.isChecked()) {
            mainT = mainT + getResources().getString(R.string.txt_state) + ", ";

            manualAreaCheckBox.setChecked(false);
            optionAdapter.clearSelection();
        }
        if (country.isChecked()) {
            mainT = mainT + getResources().getString(R.string.txt_country) + ", ";

            manualAreaCheckBox.setChecked(false);
            optionAdapter.clearSelection();
        }

        // Removes the trailing ", " left by the last label. An empty prefix instead restores the
        // stored list index, because no location box is selected.
        int len = mainT.length();
        if (len > 0 && mainT.charAt(mainT.length() - 1) == ' ') {
            mainT = mainT.substring(0, mainT.length() - 2);
        } else {
            optionAdapter.setSelectedPosition(Prefs.getInt(this, StampUtils.selectedGpsFormatIndexKey, 0));
        }

        t = "" + StampUtils.getLocationText(this, mainT, readLatitude(), readLongitude());

        // The emptiness test reads the fields rather than the parameters, and every caller passes
        // the fields.
        if (areaCheckBox != null && !areaCheckBox.isChecked() && cityCheckBox != null && !cityCheckBox.isChecked()
                && stateCheckBox != null && !stateCheckBox.isChecked() && countryCheckBox != null && !countryCheckBox.isChecked()) {
            t = "";
        }

        return t;
    }

    /**
     * Rows come from FileEntry items. getLabel is treated as the font file to load and getPath as
     * the text displayed. A count of 1 marks a usable font, and any other value shows the disabled
     * label and the download icon.
     */
    public class FontStyleAdapter extends BaseAdapter {

        FontStyleHolder holder;
        ArrayList<FileEntry> myList = new ArrayList<>();
        LayoutInflater inflater;
        Context cntx;
        /**
         * -1 means no row is checked.
         */
        int selectedPosition = -1;

        public FontStyleAdapter(Context context, ArrayList<FileEntry> list) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.cntx = context;
            this.myList = list;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getCount() {
            return myList.size();
        }

        public Object getItem(int position) {
            return myList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a reused row keeps its holder in the tag, so findViewById
         * runs only when a row is first inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.cell_listview_selection, null);
                this.holder = new FontStyleHolder();
                this.holder.fontName = ((TextView) convertView.findViewById(R.id.font_style));
                this.holder.disabledLabel = ((TextView) convertView.findViewById(R.id.font_style_disable));
                this.holder.radioButton = ((RadioButton) convertView.findViewById(R.id.radioButton1));
                convertView.setTag(this.holder);
            } else {
                this.holder = ((FontStyleHolder) convertView.getTag());
            }

            // A font that fails to load is drawn in the default font and its entry's count is set
            // to 0. The dialog's click handler then refuses to select it.
            Typeface tf = StampUtils.loadFontFile(this.cntx, myList.get(position).getLabel());

            if (tf != null) {
                this.holder.fontName.setTypeface(tf);
            } else {
                // default font-name
                Typeface defaultTf = StampUtils.loadFontFile(this.cntx, StampUtils.defaultFontName);
                this.holder.fontName.setTypeface(defaultTf);
                myList.get(position).setCount(0);
                myList.get(position).setCount(0);
            }

            if (this.myList.get(position).getCount() == 1) {
                this.holder.fontName.setVisibility(View.VISIBLE);
                this.holder.disabledLabel.setVisibility(View.GONE);
            } else {
                // downloadFontIcon is the field set by showFontDialog, so this adapter must only
                // be displayed from that dialog.
                downloadFontIcon.setVisibility(View.VISIBLE);
                this.holder.fontName.setVisibility(View.GONE);
                this.holder.disabledLabel.setVisibility(View.VISIBLE);
            }

            this.holder.fontName.setText(this.myList.get(position).getPath());
            this.holder.disabledLabel.setText(this.myList.get(position).getPath());

            if (this.selectedPosition == position) {
                this.holder.radioButton.setChecked(true);
            } else {
                this.holder.radioButton.setChecked(false);
            }
            return convertView;


        }

        class FontStyleHolder {
            TextView fontName, disabledLabel;
            RadioButton radioButton;
        }
    }

    /**
     * Both selection setters call notifyDataSetChanged, so callers need not redraw the list
     * themselves.
     */
    public class GpsOptionAdapter extends BaseAdapter {

        GpsOptionHolder holder;
        ArrayList<LabeledValue> myList = new ArrayList<>();
        LayoutInflater inflater;
        Context cntx;
        int selectedPosition = -1;

        public GpsOptionAdapter(Context context, ArrayList<LabeledValue> list) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.cntx = context;
            this.myList = list;
        }

        public void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public int getCount() {
            return myList.size();
        }

        public Object getItem(int position) {
            return myList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Only the row whose index equals selectedPosition gets a checked radio button. With -1,
         * every row is unchecked.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.cell_listview_selection, null);
                this.holder = new GpsOptionHolder();
                this.holder.label = ((TextView) convertView.findViewById(R.id.font_style));
                this.holder.radio = ((RadioButton) convertView.findViewById(R.id.radioButton1));
                convertView.setTag(this.holder);
            } else {
                this.holder = ((GpsOptionHolder) convertView.getTag());
            }

            this.holder.label.setText(this.myList.get(position).getName());

            if (this.selectedPosition == position) {
                this.holder.radio.setChecked(true);
            } else {
                this.holder.radio.setChecked(false);
            }
            return convertView;
        }

        class GpsOptionHolder {
            TextView label;
            RadioButton radio;
        }
    }

    /**
     * Each row renders the current style text in one of StampUtils.fontFileNames, which gives the
     * user a preview. The download icon starts hidden and is shown by the adapter only if some
     * font fails to load.
     */
    public void showFontDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dv = li.inflate(R.layout.format_selector_dialog_layout, null);

        final ListView lv = ((ListView) dv.findViewById(R.id.dialoglist));
        downloadFontIcon = (ImageView) dv.findViewById(R.id.img_download_font);
        downloadFontIcon.setVisibility(View.GONE);
        fontItems = new ArrayList<FileEntry>();
        // Every entry carries the same preview string; only the font name differs between entries.
        String text = styleText.getText().toString();

        if (fontItems.size() == 0) {
            String s;
            for (int index = 0; index < StampUtils.fontFileNames.length; index++) {
                s = text;
                fontItems.add(new FileEntry(s,
                        StampUtils.fontFileNames[index], 0, 1));
            }
        }

        fontAdapter = new ControlGpsActivity.FontStyleAdapter(this, fontItems);
        lv.setAdapter(this.fontAdapter);

        // The saved index must be valid for fontFileNames, since it becomes the checked row.
        int savedFontIndex = Prefs.getInt(this, StampUtils.gpsStyleIndexKey, StampUtils.defaultGpsStyleIndex);
        fontAdapter.setSelectedPosition(savedFontIndex);

            /*handler for List item click*/
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Rows marked unavailable ignore taps. A usable row saves its index, closes the
                // dialog and reapplies the font to the preview views.
                if (fontItems.get(position).getCount() == 1) {
                    Prefs.putInt(ControlGpsActivity.this, StampUtils.gpsStyleIndexKey, position);
                    fontAdapter.setSelectedPosition(position);
                    fontAdapter.notifyDataSetChanged();
                    fontDialog.dismiss();
                    applyFont();
                }
            }
        });

            /*handler for download font*/
        downloadFontIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Missing fonts are gathered from both the style fonts and the sign fonts before
                // one download call. When online the dialog closes whether or not anything was
                // missing.
                if (hasLocationPermission()) {
                    ArrayList<String> missingFonts = new ArrayList<String>();
                    missingFonts = StampUtils.collectMissingFonts(ControlGpsActivity.this, missingFonts,
                            StampUtils.fontFileNames);
                    missingFonts = StampUtils.collectMissingFonts(ControlGpsActivity.this, missingFonts,
                            StampUtils.signFontNames);
                    if (missingFonts.size() > 0) {
                        StampUtils.downloadFonts(ControlGpsActivity.this, missingFonts);
                    }
                    fontDialog.dismiss();
                } else {
                    StampUtils.showMessageDialog(ControlGpsActivity.this, getResources().getString(R.string.no_internet_title), getResources()
                            .getString(R.string.offline_message));
                }
            }
        });
        try {
            alertDialogBuilder.setView(dv);
            alertDialogBuilder.setCancelable(false);

            fontDialog = alertDialogBuilder.create();

            try {
                fontDialog.setCancelable(true);
                fontDialog.show();

            } catch (Exception ex) {

            }
            // After a 5 ms delay the list scrolls to the saved font. Any exception from that
            // scroll is ignored.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        int position = 0;
                        position = Prefs.getInt(ControlGpsActivity.this, StampUtils.gpsStyleIndexKey, StampUtils.defaultGpsStyleIndex);
                        lv.smoothScrollToPosition(position);
                    } catch (Exception e) {
                    }
                }
            }, 5);
        } catch (Exception ex) {

        }
    }

    /**
     * Configures a LocationRequest held in a local variable: a 10,000 ms update interval, a 5,000
     * ms fastest interval and high-accuracy priority.
     */
    protected void requestLocationUpdates() {

        LocationRequest mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(10000L);

        mLocationRequest.setFastestInterval(5000L);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_style:
                // On the first tap the gpsDialogKey flag is set. If any style or sign font is
                // missing, a download starts instead of the dialog. Every later tap opens the font
                // dialog directly.
                if (!Prefs.getBooleanOrDefault(this, StampUtils.gpsDialogKey, false)) {
                    Prefs.putBoolean(ControlGpsActivity.this, StampUtils.gpsDialogKey, true);
                    ArrayList<String> missingFonts = new ArrayList<String>();
                    missingFonts = StampUtils.collectMissingFonts(this, missingFonts,
                            StampUtils.fontFileNames);
                    missingFonts = StampUtils.collectMissingFonts(ControlGpsActivity.this, missingFonts,
                            StampUtils.signFontNames);
                    if (missingFonts.size() > 0) {
                        StampUtils.downloadFonts(this, missingFonts);
                    } else {
                        showFontDialog();

                    }
                } else {
                    showFontDialog();
                }
                break;
            case R.id.lay_position:

                // The position screen receives the stamp name and the coordinates known at this
                // moment. On return, onResume refreshes the position label from Prefs.
                Intent i = new Intent(ControlGpsActivity.this,
                        ChangeStampPositionActivity.class);
                i.putExtra(StampUtils.bundleStampNameKey, StampUtils.gpsLabel);
                i.putExtra("mLattitude", latitude);
                i.putExtra("mLongitude",longitude);
                startActivity(i);
                break;
            case R.id.lay_color:
                showColorPicker();
                break;

            case R.id.tv_stamp_format_full:
                // The number passed identifies the tapped format thumbnail: 1 for full, 2 for
                // custom and 3 for latitude/longitude.
                showFormatDialog(1);
                break;

            case R.id.tv_stamp_format_custom:
                showFormatDialog(2);
                break;

            case R.id.tv_stamp_format_lat_long:
                showFormatDialog(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control_gps);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.txt_title_gps));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must be set before any format dialog opens, because the dialog compares the saved manual
        // text against it.
        hintText=getResources().getString(R.string.txt_hint_gps_format);

        // Called before bindViews so the client exists by the time onStart connects it. The views
        // must be bound before loadSettings and setListeners use them.
        connectLocationClient();
        bindViews();
        loadSettings();
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiClient != null)
            apiClient.disconnect();

    }

    /**
     * Home navigates back. Every item is reported as handled, including ones not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads text, font and position from Prefs so changes made in other screens, such as the
     * position screen, appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshPreview();
        applyFont();
        updatePositionText();
    }

    /**
     * Connecting here leads to onConnected once the client is ready, which fills the coordinates
     * and refreshes the preview.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
        }
    }

}
