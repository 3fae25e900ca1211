/*
 * Lets the user set up the date/time stamp: an on/off switch, four date-part slots joined by three
 * dividers, a time format, a text size, a font, a screen position and a color, each stored through
 * Prefs. A choice in any popup writes its own index to Prefs first; saveFormat then reads all
 * eight indexes back, rebuilds the combined pattern, stores it and refreshes the preview from
 * StampUtils.getCurrentDate. Each date slot's category id is kept in a field so that a newly
 * picked category is cleared from the other slots. onCreate binds views, then loads settings, then
 * attaches listeners, and onResume re-reads the preview, font and position that other screens may
 * have changed.
 */
package com.obnerio.autostamperfull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;
import com.obnerio.autostamperfull.model.FileEntry;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

/**
 * One OnClickListener serves the slot, divider, time, style, position and color views, and onClick
 * dispatches on the view id. Every view field stays null until bindViews runs in onCreate.
 */
public class ControlDateTimeActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView styleText;
    TextView previewText;

    // ToggleButton for date time
    ToggleButton toggleButton;

    // Editable text
    private BubbleSeekBar sizeSeekBar;
    private TextView sizeText;
    TextView dateText1;
    TextView dateText2;
    TextView dateText3;
    TextView dateText4;
    TextView dividerText1;
    TextView dividerText2;
    TextView dividerText3;
    TextView timeText1;

    // Bottom Link
    LinearLayout styleLayout;
    TextView positionText;
    LinearLayout positionLayout;
    ImageView colorImage;
    LinearLayout colorLayout;
    FontAdapter fontAdapter;

    // Other
    String tag = "DateTime";

    // Values
    String stampText = StampUtils.defaultDateTimeFormat;
    /**
     * Seeds the seek bar in loadSettings only; a drag writes its new size straight to Prefs and
     * does not update this field.
     */
    int sizeValue = StampUtils.defaultDateTimeMargin;
    ColorPicker colorDialog;
    /**
     * Held as a decimal "a,r,g,b" string, the same format that loadSettings and showColorPicker
     * split and that onColorChosen writes.
     */
    String colorArgb = StampUtils.defaultDateTimeColor;
    String fontName = StampUtils.fontFileNames[StampUtils.defaultDateTimeStyleIndex];
    ArrayList<FileEntry> fontEntries;
    /**
     * Nothing in this class assigns latitude or longitude, so the position screen always receives
     * 0.0 for both.
     */
    double latitude = 0.0;
    double longitude = 0.0;


    ImageView downloadImage;

    AlertDialog fontDialog;

    /**
     * Category of the option in each date slot, matching the menu groups in showDateMenu: 1 year,
     * 2 month, 3 date, 4 day, 0 empty. loadDateTimeSelections replaces these starting values from
     * Prefs.
     */
    int dateGroupId1 = 1;
    int dateGroupId2 = 2;
    int dateGroupId3 = 3;
    int dateGroupId4 = 4;

    // Function to set color preview
    private void setColorPreview(int a, int r, int g, int b) {
        // Each component becomes two lowercase hex digits, alpha first, so 255,255,128,0 gives
        // "#ffff8000", which Color.parseColor reads as #AARRGGBB. A component above 255 gives
        // three digits, and parseColor then throws.
        String colourValue = String.format("#%02x%02x%02x%02x", a, r, g, b);
        colorImage.setBackgroundColor(Color.parseColor(colourValue));
    }

    // Function to reset value in case it is already set to another option
    private void clearDuplicateSlot(int index, MenuItem item) {
        // Group 0 is the empty "-" option, so choosing it never clears anything, and several slots
        // may be empty at once.
        if (item.getGroupId() != 0) {
            // index is the slot that just changed. Each branch checks the other three slots and
            // resets any slot in the same category to option 0, updating its label, its group
            // field and its pref. Example: slot 3 holds Year [yyyy] (group 1), and the user picks
            // Year [yy] for slot 1; dateGroupId3 becomes 0, slot 3 shows option 0, and 0 is stored
            // under dateFormatKey3.
            if (index == 1) {
                if (item.getGroupId() == dateGroupId2) {
                    dateGroupId2 = 0;
                    dateText2.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey2, 0);
                }
                if (item.getGroupId() == dateGroupId3) {
                    dateGroupId3 = 0;
                    dateText3.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey3, 0);
                }
                if (item.getGroupId() == dateGroupId4) {
                    dateGroupId4 = 0;
                    dateText4.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey4, 0);

                }
            } else if (index == 2) {
                if (item.getGroupId() == dateGroupId1) {
                    dateGroupId1 = 0;
                    dateText1.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey1, 0);
                }
                if (item.getGroupId() == dateGroupId3) {
                    dateGroupId3 = 0;
                    dateText3.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey3, 0);
                }
                if (item.getGroupId() == dateGroupId4) {
                    dateGroupId4 = 0;
                    dateText4.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey4, 0);
                }
            } else if (index == 3) {
                if (item.getGroupId() == dateGroupId1) {
                    dateGroupId1 = 0;
                    dateText1.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey1, 0);
                }
                if (item.getGroupId() == dateGroupId2) {
                    dateGroupId2 = 0;
                    dateText2.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey2, 0);
                }
                if (item.getGroupId() == dateGroupId4) {
                    dateGroupId4 = 0;
                    dateText4.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey4, 0);
                }
            } else if (index == 4) {
                if (item.getGroupId() == dateGroupId1) {
                    dateGroupId1 = 0;
                    dateText1.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey1, 0);
                }
                if (item.getGroupId() == dateGroupId2) {
                    dateGroupId2 = 0;
                    dateText2.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey2, 0);
                }
                if (item.getGroupId() == dateGroupId3) {
                    dateGroupId3 = 0;
                    dateText3.setText(StampUtils.dateFormatOptions[0]);
                    Prefs.putInt(this, StampUtils.dateFormatKey3, 0);
                }
            }
        }
    }


    private void showDateMenu(final TextView textView) {
        PopupMenu popup = new PopupMenu(this, textView);
        // Item ids double as indexes into dateFormatOptions and as the stored pref values, so that
        // array needs entries 0 to 10 in this order. Group ids are the categories that
        // clearDuplicateSlot compares.
        popup.getMenu().add(0, 0, 0, "-");
        popup.getMenu().add(1, 1, 0, "Year [yy]");
        popup.getMenu().add(1, 2, 0, "Year [yyyy]");
        popup.getMenu().add(2, 3, 0, "Month [MM]");
        popup.getMenu().add(2, 4, 0, "Month [MMM]");
        popup.getMenu().add(2, 5, 0, "Month [MMMM]");
        popup.getMenu().add(3, 6, 0, "Date [d]");
        popup.getMenu().add(3, 7, 0, "Date [dd]");
        popup.getMenu().add(3, 8, 0, "Date [d th]");
        popup.getMenu().add(4, 9, 0, "Day [EEE]");
        popup.getMenu().add(4, 10, 0, "Day [EEEE]");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The order matters. The slot's own group and pref are set first, then duplicates
                // in other slots are cleared, and these may write other prefs. Last, saveFormat
                // reads every pref back, so the pattern it builds already reflects the cleared
                // slots. A view with any other id only gets its text updated before saveFormat.
                textView.setText(StampUtils.dateFormatOptions[item.getItemId()]);
                switch (textView.getId()) {
                    case R.id.tv_date_1:
                        dateGroupId1 = item.getGroupId();
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey1, item.getItemId());
                        clearDuplicateSlot(1, item);
                        break;
                    case R.id.tv_date_2:
                        dateGroupId2 = item.getGroupId();
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey2, item.getItemId());
                        clearDuplicateSlot(2, item);
                        break;
                    case R.id.tv_date_3:
                        dateGroupId3 = item.getGroupId();
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey3, item.getItemId());
                        clearDuplicateSlot(3, item);
                        break;
                    case R.id.tv_date_4:
                        dateGroupId4 = item.getGroupId();
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey4, item.getItemId());
                        clearDuplicateSlot(4, item);
                        break;
                }
                saveFormat();
                return true;
            }
        });
        popup.show();
    }

    private void showDividerMenu(final TextView textView) {
        PopupMenu popup = new PopupMenu(this, textView);
        // Ids 0 to 4 index dateDividerOptions and are stored as-is. All items share group 1, and
        // there is no duplicate check because the same divider may repeat.
        popup.getMenu().add(1, 0, 0, "Dash [-]");
        popup.getMenu().add(1, 1, 0, "Dot [.]");
        popup.getMenu().add(1, 2, 0, "Comma [,]");
        popup.getMenu().add(1, 3, 0, "Slash [/]");
        popup.getMenu().add(1, 4, 0, "Space [ ]");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                textView.setText(StampUtils.dateDividerOptions[item.getItemId()]);
                switch (textView.getId()) {
                    case R.id.tv_divider_1:
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey1, item.getItemId());
                        break;
                    case R.id.tv_divider_2:
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey2, item.getItemId());
                        break;
                    case R.id.tv_divider_3:
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey3, item.getItemId());
                        break;
                }
                saveFormat();
                return true;
            }
        });
        popup.show();
    }

    // Set toggle button state
    private void setToggleChecked(boolean isChecked) {
        toggleButton.setChecked(isChecked);
    }

    private void showTimeMenu(final TextView textView) {
        PopupMenu popup = new PopupMenu(this, textView);
        // The label comes from timeFormatOptions, but saveFormat builds the pattern from
        // timeStyleOptions at the same index, so the two arrays must line up. Id 0 adds no time to
        // the stamp.
        popup.getMenu().add(1, 0, 0, "None [-]");
        popup.getMenu().add(1, 1, 0, "12Hrs [hh:mm aaa]");
        popup.getMenu().add(1, 2, 0, "24Hrs [HH:mm]");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                textView.setText(StampUtils.timeFormatOptions[item.getItemId()]);
                switch (textView.getId()) {
                    case R.id.tv_time_1:
                        Prefs.putInt(ControlDateTimeActivity.this, StampUtils.timeKey1, item.getItemId());
                        break;
                }
                saveFormat();
                return true;
            }
        });
        popup.show();
    }


    /**
     * Must run before loadSettings and setListeners, since both use these fields directly.
     */
    private void bindViews() {
        // Text view
        previewText = (TextView) findViewById(R.id.tv_preview);

        // Toggle button
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);

        // Date and time text + Divider text views
        dateText1 = (TextView) findViewById(R.id.tv_date_1);
        dateText2 = (TextView) findViewById(R.id.tv_date_2);
        dateText3 = (TextView) findViewById(R.id.tv_date_3);
        dateText4 = (TextView) findViewById(R.id.tv_date_4);
        dividerText1 = (TextView) findViewById(R.id.tv_divider_1);
        dividerText2 = (TextView) findViewById(R.id.tv_divider_2);
        dividerText3 = (TextView) findViewById(R.id.tv_divider_3);
        timeText1 = (TextView) findViewById(R.id.tv_time_1);

        // Size
        sizeSeekBar = findViewById(R.id.seek_size);
        sizeText = findViewById(R.id.text);

        // Style text view
        styleLayout = findViewById(R.id.lay_style);
        styleText = (TextView) findViewById(R.id.tv_style);

        // Position text view
        positionLayout = findViewById(R.id.lay_position);
        positionText = findViewById(R.id.tv_position);

        // Color Image
        colorLayout = findViewById(R.id.lay_color);
        colorImage = findViewById(R.id.img_color);

    }

    /**
     * The toggle is set here, before setListeners attaches its listener, so restoring the saved
     * state neither calls toggleStamp nor schedules or cancels the job. loadDateTimeSelections
     * only fills the slot labels; refreshStampPreview shows the stored pattern without rebuilding
     * it.
     */
    private void loadSettings() {
        // Load toggle settings
        setToggleChecked(Prefs.getBooleanOrDefault(this, StampUtils.toggleDateTimeKey, false));

        // Load date time settings
        loadDateTimeSelections();

        // Load Formatted stamp
        refreshStampPreview();

        // size
        sizeValue = Prefs.getInt(this, StampUtils.sizeDateTimeKey, StampUtils.defaultDateTimeMargin);
        sizeSeekBar.setProgress(sizeValue);
        sizeText.setText("" + sizeValue);

        // Font Style
        applyFontStyle();

        // Position text
        refreshPositionText();

        // Color
        colorArgb = Prefs.getString(this, StampUtils.colorDateTimeKey, StampUtils.defaultDateTimeColor);
        // The stored string must have four comma-separated integers. A malformed value throws
        // here, during onCreate.
        String[] tempColor = colorArgb.split(",");
        int aColor = Integer.parseInt(tempColor[0]);
        int rColor = Integer.parseInt(tempColor[1]);
        int gColor = Integer.parseInt(tempColor[2]);
        int bColor = Integer.parseInt(tempColor[3]);
        setColorPreview(aColor, rColor, gColor, bColor);
    }

    private void setListeners() {
        // Toggle button
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored: toggleStamp flips the stored flag and sets the button to
                // the new value. The user's tap already put the button in that state, and
                // setChecked to the current state does not notify again, so there is no loop. The
                // job is scheduled or cancelled only after the pref is written.
                toggleStamp();
                StampUtils.scheduleOrCancelJob(ControlDateTimeActivity.this);
            }
        });

        dateText1.setOnClickListener(this);
        dateText2.setOnClickListener(this);
        dateText3.setOnClickListener(this);
        dateText4.setOnClickListener(this);
        dividerText1.setOnClickListener(this);
        dividerText2.setOnClickListener(this);
        dividerText3.setOnClickListener(this);
        timeText1.setOnClickListener(this);


        // The touch handler lets the seek bar keep the drag inside a scrolling parent.
        sizeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // From ACTION_DOWN on, the parent is asked not to intercept, so a
                        // scrolling container cannot take over the gesture while the thumb moves.
                        // ACTION_UP allows interception again.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is passed to the seek bar by hand and then consumed, so the bar still
                // reacts while this listener returns true.
                v.onTouchEvent(event);
                return true;
            }
        });


        // Only the release callback writes the size to Prefs, so a drag stores one value. The
        // other callbacks only update the number label.
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                sizeText.setText("" + progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                sizeText.setText("" + progress);
                Prefs.putInt(ControlDateTimeActivity.this, StampUtils.sizeDateTimeKey, progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                sizeText.setText("" + progress);
            }
        });

        styleLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);

    }

    /**
     * The new state comes from the stored flag, not the button, so if the two ever differ the pref
     * decides. Only turning the stamp on shows the instruction note.
     */
    private void toggleStamp() {
        if (Prefs.getBooleanOrDefault(ControlDateTimeActivity.this, StampUtils.toggleDateTimeKey, false)) {
            Prefs.putBoolean(this, StampUtils.toggleDateTimeKey, false);
            setToggleChecked(false);
        } else {
            Prefs.putBoolean(this, StampUtils.toggleDateTimeKey, true);
            setToggleChecked(true);
            showSwitchNote();
        }
    }

    private void showSwitchNote() {
        // True until the user has once pressed OK on the note.
        boolean isDialogOpenOnce = !Prefs.getBooleanOrDefault(this, StampUtils.toggleInstructionDialogOpenKey, false);
        if (isDialogOpenOnce) {
            // Note
            AlertDialog.Builder builder = new AlertDialog.Builder(ControlDateTimeActivity.this);
            builder.setTitle(getResources().getString(R.string.switch_note));
            String toggleInstruction = getResources().getString(R.string.switch_instruction);
            // The "*****" placeholder in the string resource is replaced with "Stamps".
            String tempInstruction = toggleInstruction.replace("*****", "Stamps");

            // setCancelable(false) blocks back and outside taps, so the OK button is the only way
            // out and the only place the seen-flag is stored.
            builder.setMessage(tempInstruction)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.switch_okGotIt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Prefs.putBoolean(ControlDateTimeActivity.this, StampUtils.toggleInstructionDialogOpenKey, true);
                        }
                    });
            AlertDialog alert = builder.create();
            // If show throws, the error is ignored. The flag stays unset, so the note is offered
            // again the next time the stamp is turned on.
            try {
                alert.show();
            } catch (Exception e) {

            }
        }
    }

    // Set date time selections
    private void loadDateTimeSelections() {
        // Initialize date variables
        int date_1 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey1, StampUtils.dateFormatDefaultIndex);
        // The StampUtils constants are used only when no pref exists yet. Each value indexes an
        // options array directly, so a stored index out of range throws.
        int date_2 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey2, StampUtils.dateDividerDefaultIndex);
        int date_3 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey3, StampUtils.timeFormatDefaultIndex);
        int date_4 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey4, StampUtils.timeStyleDefaultIndex);

        // Initialize divider variables
        int div_1 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey1, StampUtils.dateFormatStyleIndex);
        int div_2 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey2, StampUtils.dateDividerIndex);
        int div_3 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey3, StampUtils.timeStyleIndex);

        // Initialize time variables
        int time_1 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.timeKey1, StampUtils.timeFormatIndex);

        // Initialize group id
        dateGroupId1 = StampUtils.dateFormatGroup(date_1);
        // dateFormatGroup maps a stored option index to its category. It must give the same groups
        // as showDateMenu, or duplicate clearing will compare wrong categories after a reload.
        dateGroupId2 = StampUtils.dateFormatGroup(date_2);
        dateGroupId3 = StampUtils.dateFormatGroup(date_3);
        dateGroupId4 = StampUtils.dateFormatGroup(date_4);

        // Set Date format
        dateText1.setText(StampUtils.dateFormatOptions[date_1]);
        dateText2.setText(StampUtils.dateFormatOptions[date_2]);
        dateText3.setText(StampUtils.dateFormatOptions[date_3]);
        dateText4.setText(StampUtils.dateFormatOptions[date_4]);

        // Set Dividers
        dividerText1.setText(StampUtils.dateDividerOptions[div_1]);
        dividerText2.setText(StampUtils.dateDividerOptions[div_2]);
        dividerText3.setText(StampUtils.dateDividerOptions[div_3]);

        // Set time format
        timeText1.setText(StampUtils.timeFormatOptions[time_1]);

    }

    /**
     * Reads all selections back from Prefs rather than taking them from the clicked item, with the
     * same defaults as loadDateTimeSelections. Symbolic trace: slots 7, 4, 2, 0, dividers d1 and
     * d2, time 2 give options[7] + `div[d1]` + options[4] + `div[d2]` + options[2] + "` `" +
     * timeStyleOptions[2]; slot 4 is empty, so divider 3 is skipped.
     */
    private void saveFormat() {
        // Get date format selections
        int dateOption1 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey1, StampUtils.dateFormatDefaultIndex);
        int dateOption2 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey2, StampUtils.dateDividerDefaultIndex);
        int dateOption3 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey3, StampUtils.timeFormatDefaultIndex);
        int dateOption4 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateFormatKey4, StampUtils.timeStyleDefaultIndex);
        int dividerOption1 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey1, StampUtils.dateFormatStyleIndex);
        int dividerOption2 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey2, StampUtils.dateDividerIndex);
        int dividerOption3 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateDividerKey3, StampUtils.timeStyleIndex);
        int timeOption1 = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.timeKey1, StampUtils.timeFormatIndex);

        // Date time format result
        String formatValue = "";
        // Generate date format
        if (dateOption1 != 0) {
            // e.g., dd
            formatValue += StampUtils.dateFormatOptions[dateOption1];
        }

        // A divider between slot n and slot n+1 is added only when both are non-empty. With slots
        // A, 0, C, 0 the result is A followed directly by C, because dividers 1 and 2 each require
        // slot 2. If all four slots and the time are 0, an empty pattern is stored.
        if (dateOption2 != 0) {
            if (dateOption1 != 0) {
                // Divider is quoted with backticks
                formatValue += "`" + StampUtils.dateDividerOptions[dividerOption1] + "`";
            }

            formatValue += StampUtils.dateFormatOptions[dateOption2];


        }
        if (dateOption3 != 0) {
            if (dateOption2 != 0) {

                formatValue += "`" + StampUtils.dateDividerOptions[dividerOption2] + "`";
            }
            formatValue += StampUtils.dateFormatOptions[dateOption3];
        }
        if (dateOption4 != 0) {
            if (dateOption3 != 0) {
                formatValue += "`" + StampUtils.dateDividerOptions[dividerOption3] + "`";
            }
            formatValue += StampUtils.dateFormatOptions[dateOption4];
        }
        // Generate time format
        if (timeOption1 != 0) {
            // Quoted space before the time
            formatValue += "`" + " " + "`";
            // The time part comes from timeStyleOptions. The quoted space is added even when every
            // date slot is empty, so the pattern then starts with it.
            formatValue += StampUtils.timeStyleOptions[timeOption1];
        }
        // Store stamp format
        Prefs.putString(ControlDateTimeActivity.this, StampUtils.dateTimeFormatKey, formatValue);

        // Load stamp
        stampText = StampUtils.getCurrentDate(ControlDateTimeActivity.this);

        // Show stamp text
        if (styleText != null) {
            // The preview shows the stored pattern applied to the current moment, as produced by
            // StampUtils.getCurrentDate.
            styleText.setText(stampText);
        }

        if (previewText != null) {
            previewText.setText(stampText);
        }
    }

    /**
     * Same display steps as the end of saveFormat, but without rebuilding the pattern. It runs at
     * load time and on every resume.
     */
    private void refreshStampPreview() {
        // Load stamp
        stampText = StampUtils.getCurrentDate(ControlDateTimeActivity.this);

        // Show stamp text
        if (styleText != null) {
            styleText.setText(stampText);
        }

        if (previewText != null) {
            previewText.setText(stampText);
        }
    }

    // Set font style
    private void applyFontStyle() {
        // The index is the row position stored by the font picker and points into fontFileNames. A
        // stored index at or beyond that array's length throws here.
        int styleIndex = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateTimeStyleIndexKey, StampUtils.defaultDateTimeStyleIndex);

        fontName = StampUtils.fontFileNames[styleIndex];
        Typeface typeface = StampUtils.loadFontFile(ControlDateTimeActivity.this, fontName);

        if (styleText != null) {
            styleText.setTypeface(typeface);
        }

        if (previewText != null) {
            previewText.setTypeface(typeface);
        }
    }

    private void refreshPositionText() {
        if (positionText != null) {
            positionText.setText(getPositionLabel());
        }
    }

    private String getPositionLabel() {
        // Falls back to the top-left horizontal label both when nothing is stored and when the
        // stored value matches none of the eight position constants.
        String position = Prefs.getString(ControlDateTimeActivity.this, StampUtils.dateTimeTextPositionKey, StampUtils.topLeftHorizontalLabel);
        String positionText = getResources().getString(R.string.t_l_h);

        if (position.equals(StampUtils.topLeftHorizontalLabel)) {
            positionText = getResources().getString(R.string.t_l_h);
        } else if (position.equals(StampUtils.topRightHorizontalLabel)) {
            positionText = getResources().getString(R.string.t_r_h);
        } else if (position.equals(StampUtils.bottomLeftHorizontalLabel)) {
            positionText = getResources().getString(R.string.b_l_h);
        } else if (position.equals(StampUtils.bottomRightHorizontalLabel)) {
            positionText = getResources().getString(R.string.b_r_h);
        } else if (position.equals(StampUtils.topLeftVerticalLabel)) {
            positionText = getResources().getString(R.string.t_l_v);
        } else if (position.equals(StampUtils.topRightVerticalLabel)) {
            positionText = getResources().getString(R.string.t_r_v);
        } else if (position.equals(StampUtils.bottomLeftVerticalLabel)) {
            positionText = getResources().getString(R.string.b_l_v);
        } else if (position.equals(StampUtils.bottomRightVerticalLabel)) {
            positionText = getResources().getString(R.string.b_r_v);
        }

        return positionText;
    }

    private void showColorPicker() {
        // Re-reads the stored color so the picker opens at the current value rather than at a
        // possibly stale field.
        colorArgb = Prefs.getString(this, StampUtils.colorDateTimeKey, StampUtils.defaultDateTimeColor);
        String[] tempColor = colorArgb.split(",");
        int aColor = Integer.parseInt(tempColor[0]);
        int rColor = Integer.parseInt(tempColor[1]);
        int gColor = Integer.parseInt(tempColor[2]);
        int bColor = Integer.parseInt(tempColor[3]);

        colorDialog = new ColorPicker(ControlDateTimeActivity.this, aColor, rColor, gColor, bColor);
        colorDialog.setCallback(new ColorPickerCallback() {
            @Override
            public void onColorChosen(int color) {
                int alphaValue = Integer.parseInt(Integer.toString(Color.alpha(color)));
                int redValue = Integer.parseInt(Integer.toString(Color.red(color)));
                int greenValue = Integer.parseInt(Integer.toString(Color.green(color)));
                int blueValue = Integer.parseInt(Integer.toString(Color.blue(color)));
                // Packed back in a,r,g,b order; for example, opaque pure blue gives "255,0,0,255",
                // the format that loadSettings parses.
                String chosenArgb = alphaValue + "," + redValue + "," + greenValue + "," + blueValue;

                // Save pref
                Prefs.putString(ControlDateTimeActivity.this, StampUtils.colorDateTimeKey, chosenArgb);

                setColorPreview(alphaValue, redValue, greenValue, blueValue);
                // The dialog is dismissed only after the pref and the swatch are updated.
                colorDialog.dismiss();
            }
        });

        colorDialog.show();
    }

    private boolean isOnline() {
        boolean isOnline = StampUtils.isOnline(ControlDateTimeActivity.this);
        return isOnline;
    }

    /**
     * Builds one list row per entry in fontFileNames, marks the stored font as selected, and
     * stores the tapped index. A download icon lets the user fetch fonts that could not be loaded.
     * The dialog is kept in fontDialog so the click handlers can close it.
     */
    public void showFontPicker() {

        // Create alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ControlDateTimeActivity.this);

        // Create a new layout in AlertDialog
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.format_selector_dialog_layout, null);
        final ListView listView = (ListView) dialogView.findViewById(R.id.dialoglist);

        // Download button for other options
        downloadImage = (ImageView) dialogView.findViewById(R.id.img_download_font);
        // Stays hidden until the adapter renders a font that fails to load; getView then makes it
        // visible.
        downloadImage.setVisibility(View.GONE);

        fontEntries = new ArrayList<>();

        // The current preview text is passed into every FileEntry. The adapter draws each row's
        // getPath text in the typeface loaded from getLabel.
        String parentFolderName = styleText.getText().toString();

        if (fontEntries.size() == 0) {
            // Load font list
            for (int i = 0; i < StampUtils.fontFileNames.length; i++) {
                // A count of 1 marks a row as selectable. The adapter lowers it to 0 when that
                // font file cannot be loaded.
                fontEntries.add(new FileEntry(parentFolderName, StampUtils.fontFileNames[i], 0,1));
            }
        }

        // Set dialog view
        fontAdapter = new FontAdapter(ControlDateTimeActivity.this, fontEntries);
        listView.setAdapter(fontAdapter);

        // Highlight current value
        int selectedValue = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateTimeStyleIndexKey, StampUtils.defaultDateTimeStyleIndex);
        // Rows follow the order of fontFileNames, so the stored index is also the row to highlight
        // and the index applyFontStyle reads.
        fontAdapter.setSelectedPosition(selectedValue);

        // Handle click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows marked 0 by the adapter ignore taps, and the dialog stays open. fontDialog
                // is assigned further down before show, and taps arrive only after show, so it is
                // set by the time this runs.
                int isNew = fontEntries.get(position).getCount();
                if (isNew == 1) {
                    // Save style value
                    Prefs.putInt(ControlDateTimeActivity.this, StampUtils.dateTimeStyleIndexKey, position);

                    // Refresh preference
                    fontAdapter.setSelectedPosition(position);
                    fontAdapter.notifyDataSetChanged();

                    // Close dialog
                    fontDialog.dismiss();

                    // Change font
                    applyFontStyle();
                }
            }
        });

        // Handle download click
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online only. Otherwise a message dialog is shown and the picker stays open.
                if (isOnline()) {
                    ArrayList<String> fontsToDownload = new ArrayList<>();

                    // Set font names
                    fontsToDownload = StampUtils.collectMissingFonts(ControlDateTimeActivity.this, fontsToDownload, StampUtils.fontFileNames);

                    // Set sign names
                    fontsToDownload = StampUtils.collectMissingFonts(ControlDateTimeActivity.this, fontsToDownload, StampUtils.signFontNames);

                    // Download font
                    if (fontsToDownload.size() > 0) {
                        StampUtils.downloadFonts(ControlDateTimeActivity.this, fontsToDownload);
                    }

                    // Close dialog
                    fontDialog.dismiss();
                } else {
                    StampUtils.showMessageDialog(ControlDateTimeActivity.this, getResources().getString(R.string.no_internet_title),
                            getResources().getString(R.string.offline_message));
                }
            }
        });

        // The outer try covers building the dialog. The inner try ignores errors from show, so the
        // scroll is still posted if show fails.
        try {
            // Show dialog
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            fontDialog = dialogBuilder.create();

            try {
                fontDialog.setCancelable(true);
                fontDialog.show();
            } catch (Exception e) {

            }

            //Run a runnable and scroll to current position
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted a few milliseconds after show so the list is shown before scrolling.
                    // The index is read from Prefs again, and any error is ignored.
                    try {
                        // Scroll
                        int selectedValue = Prefs.getInt(ControlDateTimeActivity.this, StampUtils.dateTimeStyleIndexKey, StampUtils.defaultDateTimeStyleIndex);
                        listView.smoothScrollToPosition(selectedValue);
                    } catch (Exception e) {

                    }
                }
            }, 5);

        } catch (Exception e) {

        }
    }

    /**
     * Dispatches by view id to the matching popup, dialog or screen. Ids without a case do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date_1:
                showDateMenu(dateText1);
                break;
            case R.id.tv_divider_1:
                showDividerMenu(dividerText1);
                break;
            case R.id.tv_date_2:
                showDateMenu(dateText2);
                break;
            case R.id.tv_divider_2:
                showDividerMenu(dividerText2);
                break;
            case R.id.tv_date_3:
                showDateMenu(dateText3);
                break;
            case R.id.tv_divider_3:
                showDividerMenu(dividerText3);
                break;
            case R.id.tv_date_4:
                showDateMenu(dateText4);
                break;

            case R.id.tv_time_1:
                showTimeMenu(timeText1);
                break;
            case R.id.lay_style:
                // Open once in settings
                boolean shouldOpen = Prefs.getBooleanOrDefault(ControlDateTimeActivity.this, StampUtils.fontDownloadOpenOnceKey, false);
                // On the first tap the flag is stored before any download starts, so every later
                // tap opens the picker directly. On that first tap, if any font is missing, only
                // the download starts and the picker is not shown; if none is missing, the picker
                // opens at once.
                if (shouldOpen == true) {
                    // Show font list
                    showFontPicker();
                } else {
                    Prefs.putBoolean(ControlDateTimeActivity.this, StampUtils.fontDownloadOpenOnceKey, true);
                    ArrayList<String> fontsToDownload = new ArrayList<>();

                    // Set font names
                    fontsToDownload = StampUtils.collectMissingFonts(ControlDateTimeActivity.this, fontsToDownload, StampUtils.fontFileNames);

                    // Set sign names
                    fontsToDownload = StampUtils.collectMissingFonts(ControlDateTimeActivity.this, fontsToDownload, StampUtils.signFontNames);

                    // Download
                    if (fontsToDownload.size() > 0) {
                        StampUtils.downloadFonts(ControlDateTimeActivity.this, fontsToDownload);
                    } else {
                        // Show font list
                        showFontPicker();
                    }
                }
                break;

            case R.id.lay_position:
                // The position screen gets the stamp name and both coordinates as extras. onResume
                // refreshes the position label when the user comes back.
                Intent positionIntent = new Intent(ControlDateTimeActivity.this, ChangeStampPositionActivity.class);
                positionIntent.putExtra(StampUtils.bundleStampNameKey, StampUtils.dateTimeLabel);
                positionIntent.putExtra("mLattitude", latitude);
                positionIntent.putExtra("mLongitude", longitude);
                startActivity(positionIntent);
                break;
            case R.id.lay_color:
                showColorPicker();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup and before bindViews, because
        // findViewById finds nothing until then.
        setContentView(R.layout.activity_control_date_time);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Section title
        toolbar.setTitle(getResources().getString(R.string.txt_title_date_time));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Order matters: views are bound, then stored settings are shown, then listeners are
        // attached, so restoring the toggle does not trigger toggleStamp.
        bindViews();
        loadSettings();
        setListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true for every item; only the home arrow does anything, acting like back.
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
     * Runs after onCreate and again after returning from other screens such as the position screen
     * or a font download, so the preview, font and position label reflect any prefs changed
     * meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refresh stamp
        refreshStampPreview();

        // Refresh font style
        applyFontStyle();

        // Refresh position
        refreshPositionText();
    }

    // Font adapter for selection
    public class FontAdapter extends BaseAdapter {
        /**
         * Assigned the caller's list by reference, so the count changes made in getView are seen
         * by the activity's click handler through fontEntries.
         */
        ArrayList<FileEntry> items = new ArrayList<FileEntry>();
        LayoutInflater inflater;
        Context context;
        /**
         * -1 means no radio button is checked until setSelectedPosition is called.
         */
        int selectedPosition = -1;
        /**
         * One shared holder field, valid only for the view that getView is handling in the current
         * call.
         */
        ViewHolder holder;

        public FontAdapter(Context con, ArrayList<FileEntry> it) {
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context = con;
            items = it;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {

            // New rows are inflated and tagged with a holder. Recycled rows reuse the holder
            // stored in their tag.
            if (v == null) {
                v = inflater.inflate(R.layout.cell_listview_selection, null);

                holder = new ViewHolder();
                holder.fontNameText = (TextView) v
                        .findViewById(R.id.font_style);
                holder.disabledText = (TextView) v
                        .findViewById(R.id.font_style_disable);
                holder.radioButton = (RadioButton) v
                        .findViewById(R.id.radioButton1);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The font is loaded by file name. If it comes back null, the row uses the default
            // font and its count is set to 0, so the picker's click handler ignores it.
            Typeface tf = StampUtils.loadFontFile(context, items.get(pos).getLabel());
            if (tf != null) {
                holder.fontNameText.setTypeface(tf);
            } else {
                tf = StampUtils.loadFontFile(context, StampUtils.defaultFontName);
                holder.fontNameText.setTypeface(tf);
                items.get(pos).setCount(0);
                items.get(pos).setCount(0);
            }

            if (items.get(pos).getCount() == 1) {
                holder.fontNameText.setVisibility(View.VISIBLE);
                holder.disabledText.setVisibility(View.GONE);
            } else {
                // Any unusable row reveals the activity's download icon. showFontPicker assigns
                // downloadImage before it creates this adapter.
                downloadImage.setVisibility(View.VISIBLE);
                holder.fontNameText.setVisibility(View.GONE);
                holder.disabledText.setVisibility(View.VISIBLE);
            }
            // Both texts are set, so whichever of the two is visible shows the row's label.
            holder.fontNameText.setText(items.get(pos).getPath());
            holder.disabledText.setText(items.get(pos).getPath());

            // The radio state is set on every call, because a recycled row still carries the
            // checked state of the row it showed before.
            if (selectedPosition == pos) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);

            }

            return v;
        }


        /**
         * Caches the three child views of a row so getView does not look them up again for a
         * recycled view.
         */
        class ViewHolder {
            TextView fontNameText;
            TextView disabledText;
            RadioButton radioButton;
        }
    }
}
