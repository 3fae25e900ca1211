/*
 * Robolectric tests for ChangeSignatureActivity. They use the edit dialog, the saved list, taps
 * and delete confirmations, then check the current-signature label, the list rows and the value
 * stored in Prefs. The helpers start a new activity, type into the dialog, press a dialog button
 * and read the rows, and each one calls idle after acting or before reading. Within one test the
 * signature database and Prefs persist, so a second start() sees the earlier changes.
 */
package com.obnerio.autostamperfull;

import static com.obnerio.autostamperfull.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerio.autostamperfull.db.SignatureDatabase;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeSignatureActivityTest {

    private static ChangeSignatureActivity start() {
        return Robolectric.buildActivity(ChangeSignatureActivity.class).setup().get();
    }

    /** Types text into the signature dialog (opened from the edit icon) and taps Save. */
    private static AlertDialog enter(ChangeSignatureActivity a, String text) {
        a.findViewById(R.id.img_edit_signature).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Assumes the dialog's view is a ViewGroup whose first child is the text field.
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static ListView list(ChangeSignatureActivity a) {
        idle();
        return a.findViewById(R.id.lv_existing_signature);
    }

    private static List<String> shown(ChangeSignatureActivity a) {
        ListView list = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_signature_saved)).getText().toString());
        }
        return names;
    }

    private static String current(ChangeSignatureActivity a) {
        return ((TextView) a.findViewById(R.id.tv_current_signature)).getText().toString();
    }

    @Test
    public void newSignatureIsSavedAndSelectedOnce() {
        ChangeSignatureActivity a = start();
        assertEquals(StampUtils.appName, current(a));
        // Input of only spaces counts as blank: the dialog stays open, the field shows an error,
        // and no row is added.
        AlertDialog blank = enter(a, "   ");
        assertTrue(blank.isShowing());
        EditText input = (EditText) ((ViewGroup) shadowOf(blank).getView()).getChildAt(0);
        assertEquals(a.getString(R.string.signature_plz_enter_sign), input.getError().toString());
        assertEquals(Arrays.asList(), shown(a));

        // The same dialog is reused after the error, and this time it closes on Save.
        input.setText("Anna");
        blank.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(blank.isShowing());
        assertEquals("Anna", current(a));
        assertEquals("Anna", Prefs.getString(a, StampUtils.signatureFormatKey, ""));
        enter(a, "Bob");
        // Rows are listed newest first, so Bob comes before Anna.
        assertEquals(Arrays.asList("Bob", "Anna"), shown(a));
        // "Anna " is not added as a third row, but it becomes current exactly as typed, trailing
        // space included.
        enter(a, "Anna ");
        assertEquals("Anna ", current(a));
        assertEquals(Arrays.asList("Bob", "Anna"), shown(a));
    }

    @Test
    public void tapSelectsAndListAndSelectionSurviveRestart() {
        ChangeSignatureActivity a = start();
        enter(a, "Anna");
        enter(a, "Bob");
        ListView list = list(a);
        // Position 1 is Anna because the list is newest first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Anna", current(a));
        assertEquals("Anna", Prefs.getString(a, StampUtils.signatureFormatKey, ""));

        // A fresh activity has to rebuild both the label and the list from storage.
        ChangeSignatureActivity again = start();
        assertEquals("Anna", current(again));
        assertEquals(Arrays.asList("Bob", "Anna"), shown(again));
    }

    @Test
    public void deleteAsksAndRemovesOnlyDeletableSignatures() {
        // This row is written straight into tbl_signature before the activity starts, with
        // deletable 0.
        ContentValues fixed = new ContentValues();
        fixed.put("signature", "Fixed");
        fixed.put("selected", 0);
        fixed.put("deletable", 0);
        SQLiteDatabase db = new SignatureDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("tbl_signature", null, fixed);
        db.close();
        ChangeSignatureActivity a = start();
        enter(a, "Anna");
        assertEquals(Arrays.asList("Anna", "Fixed"), shown(a));

        // Row 1 is Fixed. Confirming still shows the cannot-delete toast, and the row stays.
        list(a).getChildAt(1).findViewById(R.id.img_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.signature_sign_cant_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Anna", "Fixed"), shown(a));

        list(a).getChildAt(0).findViewById(R.id.img_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(ask).getMessage().toString());
        // Cancelling the confirmation leaves the list as it was.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Anna", "Fixed"), shown(a));
        list(a).getChildAt(0).findViewById(R.id.img_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.signature_sign_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Fixed"), shown(a));
        // A new activity also shows only Fixed, so the delete reached the database.
        assertEquals(Arrays.asList("Fixed"), shown(start()));
    }
}
