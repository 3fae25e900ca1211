/*
 * Lets the user choose or type the signature text saved in Prefs under
 * StampUtils.signatureFormatKey, with a history list kept in SignatureDatabase. onCreate binds the
 * views, then initData opens the database, reads the saved signature and fills the list, then
 * setListeners wires the clicks; each step needs the one before it. Saving from the dialog writes
 * the text to Prefs and, when its trimmed form is not already listed, to the database, then
 * reloads the list. Tapping a row marks it selected and saves it, while a row's delete button
 * removes entries of level 1 only.
 */
package com.obnerio.autostamperfull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnerio.autostamperfull.db.SignatureDatabase;
import com.obnerio.autostamperfull.helper.Prefs;
import com.obnerio.autostamperfull.helper.StampUtils;
import com.obnerio.autostamperfull.model.ItemState;

import java.util.ArrayList;
import java.util.Collections;

public class ChangeSignatureActivity extends AppCompatActivity implements View.OnClickListener {

    SignatureAdapter adapter;
    ImageView editSignatureButton;
    ListView signatureList;
    TextView signatureTextView;
    /**
     * Text shown as the current signature; loadSignatures marks the level 0 row whose name equals
     * it exactly.
     */
    String selectedSignature;
    /**
     * Backing list read by SignatureAdapter on every call, so replacing this field changes what
     * the list shows once a new adapter is set or the old one is notified.
     */
    ArrayList<ItemState> signatures;
    SignatureDatabase signatureDatabase;
    Toolbar toolbar;
    String title;

    /**
     * These defaults hold only until initData runs; until then the selected signature is the app
     * name.
     */
    public ChangeSignatureActivity() {
        this.title = "Change Signature";
        this.signatures = new ArrayList<>();
        this.selectedSignature = StampUtils.appName;
        this.signatureDatabase = null;
    }

    /**
     * Shows a modal dialog whose field is prefilled with signature, except when signature equals
     * the app name, in which case the field starts empty and shows the app name only as a hint.
     */
    private void showSignatureDialog(final String signature) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setMaxLines(2);
        input.setTextSize(14.0f);
        // Sets the input flags directly without changing how the field shows its text: multi-line
        // allows a line break and cap-words starts each word in upper case.
        input.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        if (signature.equals(StampUtils.appName)) {
            input.setHint(StampUtils.appName);
        } else {
            input.setHint(StampUtils.appName);
            input.setText(signature);
            input.setSelection(input.getText().length());
        }
        LinearLayout layout = new LinearLayout(this);
        input.setGravity(Gravity.CENTER);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of whitespace is not trimmed.
                if (s.toString().trim().length() != 0) {
                    try {
                        // Keep the signature to at most two lines
                        if (input.getLayout() != null && input.getLayout().getLineCount() > 2) {
                            // Removes the last character, not the one just typed, so overflow
                            // caused by typing in the middle still trims from the end; the
                            // deletion fires onTextChanged again, and the line count is checked
                            // once more.
                            input.getText().delete(input.getText().length() - 1, input.getText().length());
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding here are raw pixels, not density-independent units.
        params.setMargins(10, 20, 10, 20);
        params2.setMargins(0, 5, 0, 5);
        layout.setLayoutParams(params);

        input.setLayoutParams(params2);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 35, 40, 35);
        layout.addView(input);
        builder.setView(layout);
        builder.setTitle(getResources().getString(R.string.signature_enter_signature));
        // Back presses and outside touches do not close the dialog; only Cancel or a successful
        // save do.
        builder.setCancelable(false);
        // The positive button gets no listener here and its real handler in onShow, because a
        // listener given to the builder would dismiss the dialog on every press, even when the
        // check fails.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(this.getResources().getString(R.string.def_cancel_c), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // getButton() only returns the button once the dialog is showing.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Relabels the OK button as Save once it exists.
                b.setText(ChangeSignatureActivity.this.getResources().getString(R.string.def_save_c));
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i;

                        // Empty or whitespace-only input sets an error on the field and leaves the
                        // dialog open.
                        if (input.getText().toString().trim().length() > 0) {

                            if (Boolean.valueOf(true)) {
                                // Saves the untrimmed text, then reads it back with the old
                                // signature as the default, so the label shows what Prefs now
                                // holds.
                                Prefs.putString(ChangeSignatureActivity.this, StampUtils.signatureFormatKey, input.getText().toString());
                                String sign = Prefs.getString(ChangeSignatureActivity.this, StampUtils.signatureFormatKey, signature);
                                // Must be set before loadSignatures runs below, which marks the
                                // level 0 row matching this name.
                                ChangeSignatureActivity.this.selectedSignature = input.getText().toString();
                                ChangeSignatureActivity.this.signatureTextView.setText(sign);
                                dialog.dismiss();
                                // Only store the signature if it is not in the list yet
                                boolean flag = true;
                                i = 0;
                                while (true) {
                                    if (i < ChangeSignatureActivity.this.signatures.size()) {
                                        // The match is made between the trimmed input and the
                                        // trimmed stored names.
                                        if (input.getText().toString().trim().toString().equals(ChangeSignatureActivity.this.signatures.get(i).getName().trim())) {
                                            flag = false;
                                            break;
                                        } else {
                                            i++;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (flag) {
                                    // The stored text is untrimmed, while the duplicate check
                                    // trimmed it; e.g. typing " Bob " while "Bob" is listed trims
                                    // to "Bob", sets flag to false and stores nothing new.
                                    ChangeSignatureActivity.this.signatureDatabase.saveSignature(input.getText().toString());
                                }
                                // Reloads from the database so the new entry and the selection
                                // mark appear, and sets a fresh adapter instead of notifying the
                                // old one.
                                ChangeSignatureActivity.this.signatures = ChangeSignatureActivity.this.loadSignatures();
                                ChangeSignatureActivity.this.adapter = new SignatureAdapter(ChangeSignatureActivity.this);
                                ChangeSignatureActivity.this.signatureList.setAdapter(ChangeSignatureActivity.this.adapter);
                                return;
                            }
                            input.setError(ChangeSignatureActivity.this.getResources().getString(R.string.signature_min_character_limit));
                        } else {
                            input.setError(ChangeSignatureActivity.this.getResources().getString(R.string.signature_plz_enter_sign));

                        }
                    }
                });
            }
        });
        dialog.show();
    }


    private void bindViews() {
        this.signatureTextView = (TextView) findViewById(R.id.tv_current_signature);
        this.editSignatureButton = (ImageView) findViewById(R.id.img_edit_signature);
        this.signatureList = (ListView) findViewById(R.id.lv_existing_signature);
    }

    private void initData() {
        // The database must exist and selectedSignature must be set before loadSignatures, which
        // reads both.
        this.signatureDatabase = new SignatureDatabase(this);
        String sign = Prefs.getString(this, StampUtils.signatureFormatKey, StampUtils.appName);
        this.selectedSignature = sign;
        this.signatureTextView.setText(sign);
        this.signatures = loadSignatures();
        this.adapter = new SignatureAdapter(this);
        this.signatureList.setAdapter(this.adapter);
    }

    private void setListeners() {
        this.signatureTextView.setOnClickListener(this);
        this.editSignatureButton.setOnClickListener(this);
        // Clears every row's state, sets state 1 on the tapped row, records the choice in the
        // database and Prefs, and redraws the rows in place.
        this.signatureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < ChangeSignatureActivity.this.signatures.size(); i++) {
                    ChangeSignatureActivity.this.signatures.get(i).setState(0);
                }
                ChangeSignatureActivity.this.signatures.get(position).setState(1);
                if (ChangeSignatureActivity.this.signatures.get(position).getLevel() == 0) {
                    ChangeSignatureActivity.this.signatureDatabase.selectSignature(ChangeSignatureActivity.this.signatures.get(position).getName());
                } else {
                    ChangeSignatureActivity.this.signatureDatabase.selectSignature(ChangeSignatureActivity.this.signatures.get(position).getName());
                }
                ChangeSignatureActivity.this.selectedSignature = ChangeSignatureActivity.this.signatures.get(position).getName();
                ChangeSignatureActivity.this.signatureTextView.setText(ChangeSignatureActivity.this.selectedSignature);
                Prefs.putString(ChangeSignatureActivity.this, StampUtils.signatureFormatKey, ChangeSignatureActivity.this.selectedSignature);
                ChangeSignatureActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears the current list, fetches the stored signatures, reverses their order and sets state
     * 1 on level 0 rows whose name exactly equals selectedSignature; e.g. rows A, B, C with C
     * selected come back as C, B, A with C marked. A level 1 row with the same name stays
     * unmarked. Callers assign the result to signatures.
     */
    private ArrayList<ItemState> loadSignatures() {
        this.signatures.clear();
        ArrayList<ItemState> list = this.signatureDatabase.getSignatures("");
        Collections.reverse(list);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(this.selectedSignature) && list.get(i).getLevel() == 0) {
                list.get(i).setState(1);
            }
        }
        return list;
    }

    /**
     * The edit icon forwards to the label's click, so both open the dialog with the current
     * signature; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_current_signature:
                showSignatureDialog(this.selectedSignature);
                return;
            case R.id.img_edit_signature:
                this.signatureTextView.performClick();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_signature);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.txt_title_select_signature));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.bindViews();
        this.initData();
        this.setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The Up arrow acts like Back, and every item, known or not, is reported as handled.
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

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Reads rows straight from the activity's signatures field rather than from a copy, so
     * getCount and getView always follow the list currently stored in the activity.
     */
    public class SignatureAdapter extends BaseAdapter {
        Context context;
        /**
         * One holder shared by all getView calls; it only carries the row being bound, and each
         * call sets it before use.
         */
        ViewHolder holder;
        LayoutInflater inflater;

        class ViewHolder {
            ImageView deleteButton;
            TextView nameText;
        }

        public SignatureAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public int getCount() {
            return ChangeSignatureActivity.this.signatures.size();
        }

        @Override
        public Object getItem(int position) {
            return ChangeSignatureActivity.this.signatures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row is inflated and its child views are cached in a ViewHolder tag, while a
            // recycled row reuses the cached views; inflating with a null parent drops the root
            // layout's own layout parameters.
            if (view == null) {
                view = this.inflater.inflate(R.layout.cell_signature_history, null);
                this.holder = new ViewHolder();
                this.holder.nameText = (TextView) view.findViewById(R.id.tv_signature_saved);
                this.holder.deleteButton = (ImageView) view.findViewById(R.id.img_delete);
                view.setTag(this.holder);
            } else {

                this.holder = (ViewHolder) view.getTag();
            }
            this.holder.nameText.setText(ChangeSignatureActivity.this.signatures.get(position).getName());
            // A new listener is set on each bind, replacing the recycled row's old one, so the
            // captured position matches the row now shown.
            this.holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons share this listener, which tells them apart by which.
                            switch (which) {
                                // The No button falls to default and does nothing.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Only level 1 entries can be deleted; others get a toast. The
                                    // entry is removed from both the database and the list, so no
                                    // reload is needed.
                                    if (ChangeSignatureActivity.this.signatures.get(position).getLevel() == 1) {
                                        // The entry is looked up again by position when the answer
                                        // comes, not when the delete icon was tapped.
                                        ChangeSignatureActivity.this.signatureDatabase.deleteSignature(ChangeSignatureActivity.this.signatures.get(position).getName());
                                        Toast.makeText(ChangeSignatureActivity.this.getApplicationContext(), ChangeSignatureActivity.this.getResources().getString(R.string.signature_sign_deleted), Toast.LENGTH_LONG).show();
                                        ChangeSignatureActivity.this.signatures.remove(position);
                                        ChangeSignatureActivity.this.adapter.notifyDataSetChanged();
                                        return;
                                    }
                                    Toast.makeText(ChangeSignatureActivity.this.getApplicationContext(), ChangeSignatureActivity.this.getResources().getString(R.string.signature_sign_cant_delete), Toast.LENGTH_LONG).show();
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Asks for confirmation before deleting; the row is changed only when the user
                    // confirms.
                    new AlertDialog.Builder(SignatureAdapter.this.context).setMessage("Are you sure?").setPositiveButton(ChangeSignatureActivity.this.getResources().getString(R.string.def_yes_c), dialogClickListener).setNegativeButton(ChangeSignatureActivity.this.getResources().getString(R.string.def_no_c), dialogClickListener).show();
                }
            });
            view.setTag(this.holder);
            return view;
        }
    }
}
