/*
 * Settings screen for the signature stamp: it lets the user turn the stamp on or off and set its
 * text, size, font, position and colour, and it stores every choice through Prefs under StampUtils
 * keys. onCreate binds the views, fills them from Prefs and only then attaches listeners, so
 * loading stored values does not fire the change handlers. Size and colour are saved from this
 * screen, and the font is picked in a dialog backed by FontAdapter. Text and position are changed
 * in other activities, and onResume re-reads those values.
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
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

/**
 * Handles clicks for the four setting rows itself. The rows are dispatched by view id in onClick.
 */
public class ControlSignatureActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView sizeText;
    private BubbleSeekBar sizeSeekBar;
    TextView formatText, styleText, positionLabel, previewText;
    ToggleButton toggleButton;
    LinearLayout changeSignatureLayout, styleLayout, positionLayout, colorLayout;
    String title = "Signature";
    String stampText = StampUtils.appName;
    /**
     * Defaults used until loadPreferences replaces them with stored values.
     */
    int sizeProgress = StampUtils.defaultSignatureMargin;
    String fontName = StampUtils.signFontNames[StampUtils.defaultSignatureStyleIndex];
    /**
     * Stored as four decimal components joined by commas in alpha, red, green, blue order, for
     * example "255,0,128,255".
     */
    String colorValue = StampUtils.defaultSignatureColor; //a,r,g,b
    /**
     * Nothing in this class assigns these, so they stay 0 when passed on to the position screen.
     */
    double latitude = 0, longitude = 0;
    Toolbar toolbar;
    com.pes.androidmaterialcolorpickerdialog.ColorPicker colorPickerDialog;
    ImageView colorPreview;
    AlertDialog formatDialog;
    FontAdapter fontAdapter;
    ArrayList<FileEntry> fonts;
    /**
     * Builds an ARGB hex string, two lowercase hex digits per channel, for Color.parseColor. For
     * example, alpha 255, red 0, green 128, blue 255 gives "#ff0080ff".
     */
    private void setPreviewColor(int alpha, int red, int green, int blue) {
        String hexString = String.format("#%02x%02x%02x%02x", alpha, red, green, blue);
        colorPreview.setBackgroundColor(Color.parseColor(hexString));
    }
    /**
     * Called while no listener is attached (from loadPreferences) or from inside toggleStamp with
     * the value the button already shows, so it does not trigger toggleStamp again.
     */
    private void setToggleChecked(boolean isCheck) {
        toggleButton.setChecked(isCheck);
    }

    /**
     * Must run before loadPreferences and setListeners, which use these fields. The update helpers
     * still check for null because they may run with views missing.
     */
    private void bindViews() {
        previewText = (TextView) findViewById(R.id.tv_preview);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        changeSignatureLayout = (LinearLayout) findViewById(R.id.lay_change_signature);

        formatText = (TextView) findViewById(R.id.tv_stamp_format);
        sizeSeekBar = (BubbleSeekBar) findViewById(R.id.seek_size);
        sizeText = (TextView) findViewById(R.id.text);
        styleLayout = (LinearLayout) findViewById(R.id.lay_style);
        styleText = (TextView) findViewById(R.id.tv_style);
        positionLayout = (LinearLayout) findViewById(R.id.lay_position);
        positionLabel = (TextView) findViewById(R.id.tv_position);
        colorLayout = (LinearLayout) findViewById(R.id.lay_color);
        colorPreview = (ImageView) findViewById(R.id.img_color);
    }

    /**
     * Fills every control from Prefs. The colour string must hold at least four comma-separated
     * integers, or the parsing below throws.
     */
    private void loadPreferences() {
        //signature on/off
        setToggleChecked(Prefs.getBooleanOrDefault(ControlSignatureActivity.this, StampUtils.toggleSignatureKey, false));

        updateStampText();
        sizeProgress = Prefs.getInt(ControlSignatureActivity.this, StampUtils.sizeSignatureKey, StampUtils.defaultSignatureMargin);

        // The label mirrors the seek bar value, so both are set from the same stored number.
        sizeSeekBar.setProgress(sizeProgress);
        sizeText.setText("" + sizeProgress);

        updateFont();
        updatePositionLabel();
        colorValue = Prefs.getString(ControlSignatureActivity.this, StampUtils.colorSignatureKey, StampUtils.defaultSignatureColor);
        String[] colorParts = colorValue.split(",");
        setPreviewColor(Integer.parseInt(colorParts[0]), Integer.parseInt(colorParts[1]), Integer.parseInt(colorParts[2]), Integer.parseInt(colorParts[3]));
    }

    private void setListeners() {
        // The stored flag is flipped inside toggleStamp rather than copied from isChecked. After
        // that, the job is scheduled or cancelled, so StampUtils sees the new flag.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleStamp();
                StampUtils.scheduleOrCancelJob(ControlSignatureActivity.this);
            }
        });
        changeSignatureLayout.setOnClickListener(this);

        // While a drag is in progress the parent may not intercept touches, so a scrolling
        // container cannot steal the gesture. The event is then passed to the bar by hand, and
        // true is returned so no other handler receives it.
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
                v.onTouchEvent(event);
                return true;
            }
        });

        // The label follows the thumb on every change. The size is written to Prefs only when the
        // finger is lifted, not on each intermediate step.
        sizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {

                sizeText.setText("" + progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                sizeText.setText("" + progress);
                Prefs.putInt(ControlSignatureActivity.this, StampUtils.sizeSignatureKey, progress);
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
     * Inverts the stored flag rather than reading the button. Turning the stamp on also offers the
     * one-time instruction dialog.
     */
    private void toggleStamp() {
        if (Prefs.getBooleanOrDefault(ControlSignatureActivity.this, StampUtils.toggleSignatureKey, false)) {
            Prefs.putBoolean(ControlSignatureActivity.this, StampUtils.toggleSignatureKey, false);
            setToggleChecked(false);
        } else {
            Prefs.putBoolean(ControlSignatureActivity.this, StampUtils.toggleSignatureKey, true);
            setToggleChecked(true);

            showInstructionDialog();
        }
    }

    /**
     * Shown at most until the user presses the positive button, which sets the flag. The dialog
     * cannot be cancelled, so that button is the only way to close it and record that it was seen.
     */
    private void showInstructionDialog() {
        boolean shouldOpen = !Prefs.getBooleanOrDefault(ControlSignatureActivity.this, StampUtils.toggleInstructionDialogOpenKey, false);

        if (!shouldOpen) { //only show it once
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.switch_note));

        // The "*****" placeholder in the instruction string is replaced with the word "Stamps".
        builder.setMessage(getResources().getString(R.string.switch_instruction).replace("*****", "Stamps"))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.switch_okGotIt), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Prefs.putBoolean(ControlSignatureActivity.this, StampUtils.toggleInstructionDialogOpenKey, true);
                    }
                });

        final AlertDialog alert = builder.create();
        // Any exception thrown while showing the dialog is caught and ignored.
        try {
            alert.show();
        } catch (Exception e) {
        }
    }


    /**
     * Reads the stored signature text, with the app name as default, and pushes it to the format,
     * style and preview labels. The style row shows the text itself, so updateFont can render it
     * in the chosen typeface.
     */
    private void updateStampText() {
        stampText = Prefs.getString(ControlSignatureActivity.this, StampUtils.signatureFormatKey, StampUtils.appName);
        if (formatText != null) {
            formatText.setText(stampText);
        }
        if (styleText != null) {
            styleText.setText(stampText);
        }
        if (previewText != null) {
            previewText.setText(stampText);
        }
    }

    /**
     * The stored index selects an entry of StampUtils.signFontNames and must lie within that
     * array. The typeface from loadFontFile is applied to the style label and the preview.
     */
    private void updateFont() {
        int style_index = Prefs.getInt(ControlSignatureActivity.this, StampUtils.signatureStyleIndexKey, StampUtils.defaultSignatureStyleIndex);
        fontName = StampUtils.signFontNames[style_index];

        Typeface typeFace = StampUtils.loadFontFile(this, fontName);
        if (styleText != null) {
            styleText.setTypeface(typeFace);
        }
        if (previewText != null) {
            previewText.setTypeface(typeFace);
        }
    }

    private void updatePositionLabel() {
        if (positionLabel != null) {
            positionLabel.setText(getPositionName());
        }
    }

    /**
     * Maps the stored position key to its localized label by comparing against the eight
     * StampUtils position constants. An unmatched value keeps the top-left horizontal label set
     * before the chain.
     */
    private String getPositionName() {
        String selected_position = Prefs.getString(ControlSignatureActivity.this, StampUtils.signatureTextPositionKey, StampUtils.topLeftHorizontalLabel);
        String position_name = getResources().getString(R.string.t_l_h);
        if (selected_position.equals(StampUtils.topLeftHorizontalLabel)) {
            position_name = getResources().getString(R.string.t_l_h);
        } else if (selected_position.equals(StampUtils.topRightHorizontalLabel)) {
            position_name = getResources().getString(R.string.t_r_h);
        } else if (selected_position.equals(StampUtils.bottomLeftHorizontalLabel)) {
            position_name = getResources().getString(R.string.b_l_h);
        } else if (selected_position.equals(StampUtils.bottomRightHorizontalLabel)) {
            position_name = getResources().getString(R.string.b_r_h);
        } else if (selected_position.equals(StampUtils.topLeftVerticalLabel)) {
            position_name = getResources().getString(R.string.t_l_v);
        } else if (selected_position.equals(StampUtils.topRightVerticalLabel)) {
            position_name = getResources().getString(R.string.t_r_v);
        } else if (selected_position.equals(StampUtils.bottomLeftVerticalLabel)) {
            position_name = getResources().getString(R.string.b_l_v);
        } else if (selected_position.equals(StampUtils.bottomRightVerticalLabel)) {
            position_name = getResources().getString(R.string.b_r_v);
        }

        return position_name;
    }

    /**
     * Opens the picker preset to the stored colour, which must parse into four integers like in
     * loadPreferences.
     */
    private void showColorPicker() {
        colorValue = Prefs.getString(ControlSignatureActivity.this, StampUtils.colorSignatureKey, StampUtils.defaultSignatureColor);

        String[] colorParts = colorValue.split(",");
        int alpha_selected = Integer.parseInt(colorParts[0]);
        int red_selected = Integer.parseInt(colorParts[1]);
        int green_selected = Integer.parseInt(colorParts[2]);
        int blue_selected = Integer.parseInt(colorParts[3]);

        colorPickerDialog = new com.pes.androidmaterialcolorpickerdialog.ColorPicker(this, alpha_selected, red_selected, green_selected, blue_selected);

        // On confirm, the chosen int colour is split into its four channels. They are saved in the
        // same "a,r,g,b" form loadPreferences expects, for example "255,255,0,0" for opaque red,
        // and the preview swatch is updated before the picker closes.
        colorPickerDialog.setCallback(new com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback() {
            @Override
            public void onColorChosen(int color) {
                int alpha = Integer.parseInt(Integer.toString(Color.alpha(color)));
                int red = Integer.parseInt(Integer.toString(Color.red(color)));
                int green = Integer.parseInt(Integer.toString(Color.green(color)));
                int blue = Integer.parseInt(Integer.toString(Color.blue(color)));
                String colorString = alpha + "," + red + "," + green + "," + blue;
                Prefs.putString(ControlSignatureActivity.this, StampUtils.colorSignatureKey, colorString);
                setPreviewColor(alpha, red, green, blue);

                colorPickerDialog.dismiss();
            }
        });
        colorPickerDialog.show();
    }

    // checks the internet connection
    private boolean isNetworkAvailable() {
        return StampUtils.isOnline(this);
    }

    /**
     * Created by showFontSelector. It is shown by FontAdapter.getView only when some rendered
     * row's font file fails to load.
     */
    ImageView downloadFontButton;

    /**
     * Builds a list dialog with one entry per signature font. Each entry carries the current
     * signature text as its label, the font name and a count of 1. Rows whose font cannot be
     * loaded get count 0 in FontAdapter and cannot be picked. The stored style index marks the
     * checked row.
     */
    public void showFontSelector() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View check = inflater.inflate(R.layout.format_selector_dialog_layout, null);
        final ListView listView = (ListView) check.findViewById(R.id.dialoglist);
        downloadFontButton = (ImageView) check.findViewById(R.id.img_download_font);
        downloadFontButton.setVisibility(View.GONE);
        fonts = new ArrayList<FileEntry>();

        String format = styleText.getText().toString();
        if (fonts.size() == 0) {
            for (int i = 0; i < StampUtils.signFontNames.length; i++) {
                fonts.add(new FileEntry(format, StampUtils.signFontNames[i], 0, 1));
            }
        }
        fontAdapter = new FontAdapter(ControlSignatureActivity.this, fonts);
        listView.setAdapter(fontAdapter);

        // The stored style index is read here to mark the checked row.
        int tempStyle = Prefs.getInt(ControlSignatureActivity.this, StampUtils.signatureStyleIndexKey, StampUtils.signaturePositionDefault);
        fontAdapter.setSelectedPosition(tempStyle);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only rows still marked 1 (font loaded) are selectable. Choosing one saves its
                // index, closes the dialog and re-applies the font to the labels.
                if (fonts.get(position).getCount() == 1) {
                    Prefs.putInt(ControlSignatureActivity.this, StampUtils.signatureStyleIndexKey, position);
                    fontAdapter.setSelectedPosition(position);
                    fontAdapter.notifyDataSetChanged();
                    formatDialog.dismiss();
                    updateFont();
                }
            }
        });

        // Collects the missing font files from both font lists, starts a download if any are
        // found, and closes the dialog. When offline, only a message is shown and the dialog stays
        // open.
        downloadFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    ArrayList<String> missingTTFFiles = new ArrayList<String>();
                    missingTTFFiles = StampUtils.collectMissingFonts(ControlSignatureActivity.this, missingTTFFiles, StampUtils.fontFileNames);
                    missingTTFFiles = StampUtils.collectMissingFonts(ControlSignatureActivity.this, missingTTFFiles, StampUtils.signFontNames);
                    if (missingTTFFiles.size() > 0) {
                        StampUtils.downloadFonts(ControlSignatureActivity.this, missingTTFFiles);
                    }
                    formatDialog.dismiss();
                } else {
                    StampUtils.showMessageDialog(ControlSignatureActivity.this, getResources().getString(R.string.no_internet_title),
                            getResources().getString(R.string.offline_message));
                }
            }
        });

        try {
            builder.setView(check);
            builder.setCancelable(false);
            formatDialog = builder.create();
            try {
                formatDialog.setCancelable(true);
                formatDialog.show();
            } catch (Exception iee) {
            }

            // Scrolls to the stored selection after a short delay. This gives the newly shown
            // dialog's list a chance to lay out before the scroll starts.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int tempPosition = Prefs.getInt(ControlSignatureActivity.this, StampUtils.signatureStyleIndexKey, StampUtils.signaturePositionDefault);
                        listView.smoothScrollToPosition(tempPosition);
                    } catch (Exception iee) {
                    }
                }
            }, 5);
        } catch (Exception iee) {
        }
    }

    /**
     * Renders the font choices. Each row shows the text in its own typeface and a radio button for
     * the selected index, and rows whose font fails to load are switched to a plain disabled
     * label.
     */
    public class FontAdapter extends BaseAdapter {
        ArrayList<FileEntry> fontList = new ArrayList<FileEntry>();
        LayoutInflater inflater;
        /**
         * -1 means no row is checked until setSelectedPosition is called.
         */
        int selectedPosition = -1;
        Context context;
        /**
         * Reused for each row. It holds the views of the row currently being bound.
         */
        ViewHolder holder;

        public FontAdapter(Context mContext,
                           ArrayList<FileEntry> mFontList) {

            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context = mContext;
            fontList = mFontList;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        class ViewHolder {
            TextView styledText;
            TextView disabledText;
            RadioButton radioButton;
        }

        @Override
        public int getCount() {

            return fontList.size();
        }

        @Override
        public Object getItem(int position) {

            return fontList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Standard view recycling: a new row is inflated and its child views are cached in a
            // tag, and a recycled row reuses its cached holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_listview_selection,
                        null);
                holder = new ViewHolder();
                holder.styledText = (TextView) convertView
                        .findViewById(R.id.font_style);
                holder.disabledText = (TextView) convertView
                        .findViewById(R.id.font_style_disable);
                holder.radioButton = (RadioButton) convertView
                        .findViewById(R.id.radioButton1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // If the font file cannot be loaded, the row falls back to the default font. The
            // entry's count is set to 0 in both the adapter list and the activity's fonts list,
            // and the click handler reads that count to refuse the row.
            Typeface tempF = StampUtils.loadFontFile(context, fontList.get(position).getLabel());
            if (tempF != null) {
                holder.styledText.setTypeface(tempF);
            } else {
                Typeface defaultF = StampUtils.loadFontFile(context, StampUtils.defaultFontName);
                holder.styledText.setTypeface(defaultF);
                fontList.get(position).setCount(0);
                fonts.get(position).setCount(0);
            }
            // A count of 1 shows the styled text. Any other count shows the disabled label and
            // reveals the download button in the dialog.
            if (fontList.get(position).getCount() == 1) {
                holder.styledText.setVisibility(View.VISIBLE);
                holder.disabledText.setVisibility(View.GONE);
            } else {
                downloadFontButton.setVisibility(View.VISIBLE);
                holder.styledText.setVisibility(View.GONE);
                holder.disabledText.setVisibility(View.VISIBLE);
            }
            holder.styledText.setText(fontList.get(position).getPath());
            holder.disabledText.setText(fontList.get(position).getPath());

            // Set in both branches because a recycled row may still carry the checked state from
            // another position.
            if (selectedPosition == position) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            return convertView;
        }

    }

    /**
     * The order matters: views must be bound before preferences fill them, and listeners are
     * attached last so loading stored values does not run toggleStamp or rewrite the stored size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_signature);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.txt_title_signature));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bindViews();
        loadPreferences();
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow acts like the back button. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-reads the text, font and position from Prefs, so values stored while another screen was
     * in front appear when this one returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateStampText();
        updateFont();
        updatePositionLabel();
    }

    /**
     * The style row runs a one-time missing-font check the first time it is tapped. If any files
     * are missing, a download starts and the selector is not opened on that tap. On later taps, or
     * when nothing is missing, the selector opens directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_style:
                boolean alreadyOpenedOnce = Prefs.getBooleanOrDefault(ControlSignatureActivity.this, StampUtils.fontDownloadOpenOnceKey, false);
                if (!alreadyOpenedOnce) {
                    Prefs.putBoolean(ControlSignatureActivity.this, StampUtils.fontDownloadOpenOnceKey, true);
                    ArrayList<String> missingTTFFiles = new ArrayList<String>();
                    missingTTFFiles = StampUtils.collectMissingFonts(ControlSignatureActivity.this, missingTTFFiles, StampUtils.fontFileNames);
                    missingTTFFiles = StampUtils.collectMissingFonts(ControlSignatureActivity.this, missingTTFFiles, StampUtils.signFontNames);
                    if (missingTTFFiles.size() > 0) {
                        StampUtils.downloadFonts(ControlSignatureActivity.this, missingTTFFiles);
                        return;
                    }
                }
                showFontSelector();
                break;
            case R.id.lay_position:
                // Opens the position editor, which is told through the extras that it is editing
                // the signature stamp.
                Intent changeTextPosition = new Intent(this, ChangeStampPositionActivity.class);
                changeTextPosition.putExtra(StampUtils.bundleStampNameKey, StampUtils.signatureLabel);
                changeTextPosition.putExtra("mLattitude", latitude);
                changeTextPosition.putExtra("mLongitude", longitude);
                startActivity(changeTextPosition);
                break;
            case R.id.lay_color:
                showColorPicker();
                break;
            case R.id.lay_change_signature:
                startActivity(new Intent(this, ChangeSignatureActivity.class));
                break;
        }
    }

}
