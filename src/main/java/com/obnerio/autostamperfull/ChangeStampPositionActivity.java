/*
 * Lets the user choose where one stamp sits on the photo and its vertical and horizontal margins.
 * onCreate binds the views, then loadStamp swaps the default date-time keys for the signature or
 * GPS keys and fills the preview, then loadSettings puts the stored values into the controls, and
 * only then does setListeners attach handlers that write each change back to Prefs. The key fields
 * are shared by every later step, so loadStamp has to run before any of them reads a key.
 */
package com.obnerio.autostamperfull;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;
import com.xw.repo.BubbleSeekBar;

/**
 * Position and margins of one stamp, named by StampUtils.bundleStampNameKey in the extras. Every
 * choice is written to Prefs under that stamp's keys straight away.
 */
public class ChangeStampPositionActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView previewText, marginVText, marginHText;
    RadioGroup positionGroup;
    BubbleSeekBar marginVSeekBar, marginHSeekBar;
    /**
     * These start as the date-time stamp's keys and default margin; loadStamp replaces all four
     * for a signature or GPS stamp.
     */
    String positionKey = StampUtils.dateTimeTextPositionKey;
    String marginVKey = StampUtils.dateTimeMarginVKey;
    String marginHKey = StampUtils.dateTimeMarginHKey;
    int defaultMargin = StampUtils.defaultDateTimeMargin;
    // Each radio button and the position label it stores, in the same order.
    int[] positionIds = {R.id.rb_t_l_h, R.id.rb_t_r_h, R.id.rb_b_l_h, R.id.rb_b_r_h,
            R.id.rb_t_l_v, R.id.rb_t_r_v, R.id.rb_b_l_v, R.id.rb_b_r_v};
    /**
     * Index i here is also the index StampReceiver.drawStamp finds for the label, so entries 0 to
     * 3 draw horizontally and 4 to 7 vertically.
     */
    String[] positionLabels = {StampUtils.topLeftHorizontalLabel, StampUtils.topRightHorizontalLabel,
            StampUtils.bottomLeftHorizontalLabel, StampUtils.bottomRightHorizontalLabel,
            StampUtils.topLeftVerticalLabel, StampUtils.topRightVerticalLabel,
            StampUtils.bottomLeftVerticalLabel, StampUtils.bottomRightVerticalLabel};

    /**
     * Needs the layout from setContentView; loadStamp, loadSettings and setListeners all use these
     * fields.
     */
    private void bindViews() {
        previewText = (TextView) findViewById(R.id.tv_preview);
        positionGroup = (RadioGroup) findViewById(R.id.rg_position);
        marginVSeekBar = (BubbleSeekBar) findViewById(R.id.seek_margin_v);
        marginVText = (TextView) findViewById(R.id.tv_margin_v);
        marginHSeekBar = (BubbleSeekBar) findViewById(R.id.seek_margin_h);
        marginHText = (TextView) findViewById(R.id.tv_margin_h);
    }

    /**
     * Picks the keys of the stamp named in the extras and shows its text as it would read. Any
     * other name is taken as the date-time stamp.
     */
    private void loadStamp() {
        // A missing extra gives null, and calling equals on the constants then yields false, so
        // the date-time branch handles it.
        String stampName = getIntent().getStringExtra(StampUtils.bundleStampNameKey);
        if (StampUtils.signatureLabel.equals(stampName)) {
            positionKey = StampUtils.signatureTextPositionKey;
            marginVKey = StampUtils.signatureMarginVKey;
            marginHKey = StampUtils.signatureMarginHKey;
            defaultMargin = StampUtils.defaultSignatureMargin;
            previewText.setText(Prefs.getString(this, StampUtils.signatureFormatKey, StampUtils.appName));
        } else if (StampUtils.gpsLabel.equals(stampName)) {
            positionKey = StampUtils.gpsTextPositionKey;
            marginVKey = StampUtils.gpsMarginVKey;
            marginHKey = StampUtils.gpsMarginHKey;
            defaultMargin = StampUtils.defaultGpsMargin;
            // The control screens send the extras as "mLattitude" and "mLongitude".
            double latitude = getIntent().getDoubleExtra("mLattitude", 0);
            double longitude = getIntent().getDoubleExtra("mLongitude", 0);
            // Uses the same format index as StampReceiver, so the preview matches what gets drawn.
            int format = Prefs.getInt(this, StampUtils.selectedGpsFormatIndexKey, 0);
            previewText.setText(StampUtils.formatCoordinates(this, format, latitude, longitude, false));
        } else {
            previewText.setText(StampUtils.getCurrentDate(this));
        }
    }

    /**
     * Must run before setListeners, so restoring the values stores nothing.
     */
    private void loadSettings() {
        // With nothing stored this is top left horizontal, the same default StampReceiver uses; a
        // stored label not in positionLabels leaves no button checked.
        String position = Prefs.getString(this, positionKey, StampUtils.topLeftHorizontalLabel);
        for (int i = 0; i < positionLabels.length; i++) {
            if (positionLabels[i].equals(position)) {
                positionGroup.check(positionIds[i]);
            }
        }
        // The default depends on the stamp, for example defaultSignatureMargin for the signature.
        int marginV = Prefs.getInt(this, marginVKey, defaultMargin);
        marginVSeekBar.setProgress(marginV);
        // Concatenating with "" passes a String; setText(int) would treat the number as a resource
        // id.
        marginVText.setText("" + marginV);
        int marginH = Prefs.getInt(this, marginHKey, defaultMargin);
        marginHSeekBar.setProgress(marginH);
        marginHText.setText("" + marginH);
    }

    private void setListeners() {
        positionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 from a cleared group matches no id, so nothing is stored.
                for (int i = 0; i < positionIds.length; i++) {
                    if (positionIds[i] == checkedId) {
                        Prefs.putString(ChangeStampPositionActivity.this, positionKey, positionLabels[i]);
                    }
                }
            }
        });
        // The key is passed by value here, so each listener keeps the key chosen by loadStamp;
        // calling this before loadStamp would bind the date-time keys.
        marginVSeekBar.setOnProgressChangedListener(marginListener(marginVText, marginVKey));
        marginHSeekBar.setOnProgressChangedListener(marginListener(marginHText, marginHKey));
    }

    private BubbleSeekBar.OnProgressChangedListener marginListener(final TextView marginText, final String marginKey) {
        return new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                marginText.setText("" + progress);
            }

            // As in the size rows, only this callback stores the value; the other two only
            // refresh the label.
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                marginText.setText("" + progress);
                // StampReceiver reads this key with the same default margin when it draws the
                // stamp.
                Prefs.putInt(ChangeStampPositionActivity.this, marginKey, progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                marginText.setText("" + progress);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the toolbar and views exist only after setContentView, and
        // loadSettings must finish before setListeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_stamp_position);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.txt_title_stamp_position));
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bindViews();
        loadStamp();
        loadSettings();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button. True is returned for every item, so
        // nothing else handles a menu click.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
