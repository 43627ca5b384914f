/*
 * Lets the user define a photo template (name, width, height, unit, DPI, optional size limit in
 * KB, and JPG or PNG output) and stores it in the "MYTEMP" shared preferences. onCreate binds the
 * input fields before setupUI attaches the click handlers, since every handler reads those fields.
 * Choosing a unit resets the inputs and shows or hides the DPI and pixel-preview views. The check
 * button converts a physical size to pixels through WidthHeightConvert and shows the result in a
 * dialog. The add button runs AddNewTemp, which validates the inputs, writes the record to the
 * first free MYTEMP_<n> key and, on success, replaces this screen with ViewTemplate.
 */
package com.zalneza.form.photomaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AddTemp extends AppCompatActivity {
    private TextView size_type_name;
    /**
     * The mEditText fields are bound in ResetWidthHeightDPI to the same views that onCreate binds
     * to text_max_width, text_max_height and text_max_dpi.
     */
    private EditText mEditTextMaxWidth, mEditTextMaxHeight, mEditTextDPI,text_temp_name,text_max_width,text_max_height,text_max_dpi,edit_max_size;
    private RadioGroup mImageQulityLayout;
    private String Admob_App_Id,Interstitial_Ad_Id,RewardedVideo_Ad_Id;
    /**
     * Reads the form, validates it in a fixed order that shows only the first failing message,
     * then stores the record. Defaults cover hidden inputs: unit "px" with DPI "0" when no
     * physical unit is checked, size "0" when the size limit is unchecked, and "jpg" unless PNG is
     * checked, so the final numeric check still passes for them.
     */
    private void AddNewTemp() {
        String temp_name = text_temp_name.getText().toString().trim();
        String max_width = text_max_width.getText().toString();
        String max_height = text_max_height.getText().toString();
        RadioButton mtypeCM = findViewById(R.id.rb_tpye_cm);
        RadioButton mtypeMM = findViewById(R.id.rb_tpye_mm);
        RadioButton mtypeIN = findViewById(R.id.rb_tpye_in);
        RadioButton radio_png = findViewById(R.id.radio_png);
        String max_size = "0";
        String max_dpi = "0";
        String mHWType = "px";
        String file_type = "jpg";
        if (radio_png.isChecked()) {
            file_type = "png";
        }

        // DPI is read only for a physical unit; in pixel mode it stays "0".
        if (mtypeCM.isChecked()) {
            mHWType = "cm";
            max_dpi = text_max_dpi.getText().toString();
        }
        else if (mtypeMM.isChecked()) {
            mHWType = "mm";
            max_dpi = text_max_dpi.getText().toString();
        }
        else if (mtypeIN.isChecked()) {
            mHWType = "in";
            max_dpi = text_max_dpi.getText().toString();
        }


        String size_limit = "no";
        CheckBox mcheckbox_size = findViewById(R.id.checkbox_sizelimit);
        if(mcheckbox_size.isChecked()){
            max_size = edit_max_size.getText().toString();
        }

        int max_size_output = 0;
        int max_dpi_output = 0;
        // Fractional input is truncated for the minimum checks, e.g. a size of "4.9" becomes 4 and
        // is rejected below, while "5.9" becomes 5 and passes; the stored text keeps the value as
        // typed.
        if (max_size != null) {
            if (isNumeric(max_size)) {
                max_size_output = (int) Double.parseDouble(max_size);
            }
        }

        if (max_dpi != null) {
            if (isNumeric(max_dpi)) {
                max_dpi_output = (int) Double.parseDouble(max_dpi);
            }
        }


        if(mcheckbox_size.isChecked()){
            size_limit = "yes";
        }

        String new_temp_name = "";
        // Android's Base64.DEFAULT output ends with a line break, which trim removes before the
        // name is embedded in the record.
        if(!isNullOrEmpty(temp_name)){
            new_temp_name = StringToBase64(temp_name).trim();
        }
        if (isNullOrEmpty(temp_name)) {
            Toast.makeText(AddTemp.this,"Enter template name",Toast.LENGTH_SHORT).show();
        }
        else if (isNullOrEmpty(max_width)) {
            Toast.makeText(AddTemp.this,"Enter Width",Toast.LENGTH_SHORT).show();
        }
        else if (isNullOrEmpty(max_height)) {
            Toast.makeText(AddTemp.this,"Enter Height",Toast.LENGTH_SHORT).show();
        }
        else if (max_size_output < 5 && mcheckbox_size.isChecked()) {
            Toast.makeText(AddTemp.this,"Minimum Size limit 5 KB",Toast.LENGTH_SHORT).show();
        }
        else if (mHWType != "px" && max_dpi_output < 100) {
            Toast.makeText(AddTemp.this,"Minimum DPI limit 100",Toast.LENGTH_SHORT).show();
        }
        else if (isNullOrEmpty(temp_name) || isNullOrEmpty(mHWType) || !isNumeric(max_width) || !isNumeric(max_height) || !isNumeric(max_dpi) || !isNumeric(max_size)) {
            Toast.makeText(AddTemp.this,"Please Check Input",Toast.LENGTH_SHORT).show();
        }
        else {

            // Only the name is encoded; width, height, DPI and size go in as typed, and the yes/no
            // flag, file type and unit as bare words.
            String json_data = "{\n\"temp\": [\n{\n"
                    + "\"name\": \n\""
                    + new_temp_name
                    + "\n\" ,\n"
                    + "\"width\": "
                    + max_width
                    + " ,\n"
                    + "\"height\": "
                    + max_height
                    + ",\n"
                    + "\"dpi\": "
                    + max_dpi
                    + ",\n"
                    + "\"sizelimit\": "
                    + size_limit
                    + ",\n"
                    + "\"size\": "
                    + max_size
                    + ",\n"
                    + "\"filetype\": "
                    + file_type
                    + ",\n"
                    + "\"whtype\": "
                    + mHWType
                    + " }]\n}";
            boolean is_insert = false;
            Map<String, ?> allmytemp = getSharedPreferences(
                    "MYTEMP", AddTemp.MODE_PRIVATE).getAll();
            // Trying getAll().size() + 3 key names guarantees a free one, since n stored entries
            // can fill at most n of the n + 3 names. For example, with entries at MYTEMP_0 and
            // MYTEMP_2 the loop tries MYTEMP_0 to MYTEMP_4 and writes to MYTEMP_1.
            int mytemp_count =  allmytemp.size() + 3;

            for(int i = 0; i < mytemp_count; i++) {
                String prefix = "MYTEMP_".concat(Integer.toString(i));
                String MYTEMP_PREFS = getSharedPreferences(
                        "MYTEMP", AddTemp.MODE_PRIVATE).getString(prefix, null);
                // A key holding an empty string counts as free and is overwritten.
                if (isNullOrEmpty(MYTEMP_PREFS)) {
                    // commit writes synchronously, so the read-back just after it sees the stored
                    // value and confirms the write.
                    getSharedPreferences(
                            "MYTEMP", AddTemp.MODE_PRIVATE).edit()
                            .putString(prefix, json_data)
                            .commit();
                    String MYTEMP_PREFS_CHECK = getSharedPreferences(
                            "MYTEMP", AddTemp.MODE_PRIVATE).getString(prefix, null);
                    if (isNullOrEmpty(MYTEMP_PREFS_CHECK)) {
                        Toast.makeText(AddTemp.this, "Error on Add Template", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        Toast.makeText(AddTemp.this, "Add Successfully", Toast.LENGTH_SHORT).show();
                        is_insert = true;
                        break;
                    }
                }
            }
            // Without a successful insert the user stays on the form with the inputs kept.
            if(is_insert){
                Intent intent = new Intent(AddTemp.this, ViewTemplate.class);
                overridePendingTransition(0, 0);
                // CLEAR_TOP closes any activities above an existing ViewTemplate in the task, and
                // NO_ANIMATION plus both overridePendingTransition(0, 0) calls suppress the
                // transition; finish removes this form from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }
    }
    /**
     * Decodes Base64 text back into a UTF-8 string, the reverse of StringToBase64; returns "" if
     * the UTF-8 encoding exception is thrown.
     */
    public static String Base64ToString(String Base64String) {
        String OriginalString = "";
        try {
            byte[] data = Base64.decode(Base64String, Base64.DEFAULT);
            OriginalString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return OriginalString;
    }

    /**
     * Shows, in a dialog, the pixel size that the typed width and height give at the typed DPI.
     * Width, height and DPI must all parse as numbers; in pixel mode the DPI field is cleared, so
     * the first check fails with a toast.
     */
    private  void CheckSetPixelValue(View v){

        String MaxWidth = text_max_width.getText().toString().trim();
        String MaxHeight = text_max_height.getText().toString().trim();
        String MaxDpi = text_max_dpi.getText().toString().trim();

        if (!isNumeric(MaxWidth) || !isNumeric(MaxHeight) || !isNumeric(MaxDpi)) {
            Toast.makeText(AddTemp.this,"Enter Input",Toast.LENGTH_SHORT).show();
        } else {

            double MaxWidth_double = Double.parseDouble(MaxWidth);
            double MaxHeight_double = Double.parseDouble(MaxHeight);
            double MaxDpi_double = Double.parseDouble(MaxDpi);
            RadioButton mtypeCM = findViewById(R.id.rb_tpye_cm);
            RadioButton mtypeMM = findViewById(R.id.rb_tpye_mm);
            RadioButton mtypeIN = findViewById(R.id.rb_tpye_in);

            String mHWType="";
            if (mtypeCM.isChecked()) {
                mHWType = "cm";
            }
            else if (mtypeMM.isChecked()) {
                mHWType = "mm";
            }
            else if (mtypeIN.isChecked()) {
                mHWType = "in";
            }

            Map<String, Integer> mResult = WidthHeightConvert(
                    MaxWidth_double,
                    MaxHeight_double,
                    MaxDpi_double,
                    mHWType
            );
            // Every path of WidthHeightConvert puts "error", so this unboxing always finds the
            // key.
            int mCheckError = mResult.get("error");
            // No pixel values are returned for zero or negative input
            if (mCheckError != 0) {
                Toast.makeText(AddTemp.this,"Enter Input",Toast.LENGTH_SHORT).show();
                return;
            }

            int new_width = mResult.get("px_width");
            int new_height = mResult.get("px_height");
            String out_width = Integer.toString(new_width);
            String out_height = Integer.toString(new_height);

            // The dialog echoes the typed values as entered next to the converted pixels;
            // setCancelable(false) leaves OK as the way to close it.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext()).setTitle("Size in pixels");
            LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
            View alert_dialog = inflater.inflate(R.layout.check_px_dialog, null);
            dialogBuilder.setView(alert_dialog);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            TextView mDialog_whtype = alert_dialog.findViewById(R.id.whtype);
            TextView mm_width = alert_dialog.findViewById(R.id.width);
            TextView mm_height = alert_dialog.findViewById(R.id.height);
            TextView mm_dpi = alert_dialog.findViewById(R.id.dpi);

            mDialog_whtype.setText(mHWType);
            mm_width.setText(MaxWidth);
            mm_height.setText(MaxHeight);
            TextView mpx_width = alert_dialog.findViewById(R.id.widthinpx);
            TextView mpx_height = alert_dialog.findViewById(R.id.heightinpx);
            mpx_width.setText(out_width);
            mpx_height.setText(out_height);
            mm_dpi.setText(MaxDpi);
            dialogBuilder.setCancelable(false);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }

    }

    /**
     * Called from each unit radio's click handler after the button's checked state has changed, so
     * it sees the new unit: width and height are cleared, and DPI is cleared for pixels or set to
     * 200 for physical units.
     */
    private void ResetWidthHeightDPI() {
        mEditTextMaxWidth = findViewById(R.id.edit_text_max_width);
        mEditTextMaxHeight = findViewById(R.id.edit_text_max_height);
        mEditTextDPI = findViewById(R.id.edit_text_dpi);
        mEditTextMaxWidth.setText("");
        mEditTextMaxHeight.setText("");

        RadioButton mdpxType = findViewById(R.id.rb_tpye_px);
        if(mdpxType.isChecked()){
            mEditTextDPI.setText("");
        } else {
            mEditTextDPI.setText("200");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_temp);
        Toolbar toolbar = findViewById(R.id.action_bar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
        }
        size_type_name = findViewById(R.id.size_type_name);

        text_temp_name = findViewById(R.id.add_tempname);
        text_max_width = findViewById(R.id.edit_text_max_width);
        text_max_height = findViewById(R.id.edit_text_max_height);
        text_max_dpi = findViewById(R.id.edit_text_dpi);
        edit_max_size = findViewById(R.id.edit_text_max_size);
        setupUI();

        Admob_App_Id = getResources().getString(R.string.ADMOB_APP_ID);
        Interstitial_Ad_Id = getResources().getString(R.string.admob_interstitial_id);
        RewardedVideo_Ad_Id = getResources().getString(R.string.admob_rewardedvideoad_id);

    }

    /**
     * Wires the unit radios, the check button, the add button and the size-limit checkbox. The
     * three physical units share one behaviour, making the DPI row and pixel preview visible, and
     * differ only in label and hints; pixel mode hides both.
     */
    private void setupUI() {
        findViewById(R.id.rb_tpye_px).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetWidthHeightDPI();
                RelativeLayout rl_size_dpi = findViewById(R.id.rl_dpi);
                rl_size_dpi.setVisibility(View.GONE);
                LinearLayout ll_inpx = findViewById(R.id.ll_view_inpx);
                ll_inpx.setVisibility(View.GONE);
                size_type_name.setText("PIXEL");
                text_max_width.setHint("Width (PX)");
                text_max_height.setHint("Height (PX)");
            }
        });

        findViewById(R.id.rb_tpye_cm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetWidthHeightDPI();
                RelativeLayout rl_size_dpi = findViewById(R.id.rl_dpi);
                rl_size_dpi.setVisibility(View.VISIBLE);
                LinearLayout ll_inpx = findViewById(R.id.ll_view_inpx);
                ll_inpx.setVisibility(View.VISIBLE);
                size_type_name.setText("CENTIMETER");
                text_max_width.setHint("Width (CM)");
                text_max_height.setHint("Height (CM)");
            }
        });

        findViewById(R.id.rb_tpye_mm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetWidthHeightDPI();
                RelativeLayout rl_size_dpi = findViewById(R.id.rl_dpi);
                rl_size_dpi.setVisibility(View.VISIBLE);
                LinearLayout ll_inpx = findViewById(R.id.ll_view_inpx);
                ll_inpx.setVisibility(View.VISIBLE);
                size_type_name.setText("MILLIMETER");
                text_max_width.setHint("Width (MM)");
                text_max_height.setHint("Height (MM)");
            }
        });
        findViewById(R.id.rb_tpye_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetWidthHeightDPI();
                RelativeLayout rl_size_dpi = findViewById(R.id.rl_dpi);
                rl_size_dpi.setVisibility(View.VISIBLE);
                LinearLayout ll_inpx = findViewById(R.id.ll_view_inpx);
                ll_inpx.setVisibility(View.VISIBLE);
                size_type_name.setText("INCH");
                text_max_width.setHint("Width (IN)");
                text_max_height.setHint("Height (IN)");
            }
        });
        findViewById(R.id.check_px).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckSetPixelValue(view);
            }
        });

        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNewTemp();
            }
        });

        // The size input is visible only while the box is checked, matching AddNewTemp, which
        // reads the size only when checked.
        findViewById(R.id.checkbox_sizelimit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox mcheckbox_size = findViewById(R.id.checkbox_sizelimit);
                RelativeLayout mSizeInputLayout = findViewById(R.id.size_input_layout);
                if(mcheckbox_size.isChecked()){
                    mSizeInputLayout.setVisibility(View.VISIBLE);
                }else {
                    mSizeInputLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Returns true only when an active network is both connected and available; otherwise it shows
     * a long toast itself and returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        Toast.makeText(AddTemp.this, "No Internet connection!", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Encodes the string's bytes, taken in the platform default charset, as Base64 with DEFAULT
     * flags, which add line breaks including a trailing one; returns "" on the encoding exception.
     */
    public static String StringToBase64(String OriginalString) {
        String Base64String = "";
        try {
            byte[] data = Base64.encode(OriginalString.getBytes(), Base64.DEFAULT);
            Base64String = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return Base64String;
    }

    /**
     * Normalises to centimetres first (mm divided by 10, inches times 2.54), then converts with px
     * = cm × DPI / 2.54, truncated. For example, 35 mm at 300 DPI becomes 3.5 cm and 413 px
     * (413.38 truncated), and 2 in at 300 DPI becomes 5.08 cm and 600 px. Any other unit,
     * including "px" or "", or any non-positive value sets "error" to 1 with no pixel keys.
     */
    public static Map<String, Integer> WidthHeightConvert(double MaxWidth,double MaxHeight, double MaxDpi, String mHWType) {
        Map<String, Integer> mResult = new HashMap<String, Integer>();
        int mType = 0;

        if(mHWType.contains("mm")){
            MaxWidth = MaxWidth / 10;
            MaxHeight = MaxHeight / 10;
            mType = 1;
        } else if(mHWType.contains("cm")){
            mType = 1;
        } else if(mHWType.contains("in")){
            MaxWidth = MaxWidth * 2.54;
            MaxHeight = MaxHeight * 2.54;
            mType = 1;
        }

        if(mType == 1) {
            if (MaxWidth > 0 && MaxHeight > 0 && MaxDpi > 0) {
                mResult.put("error", 0);
                mResult.put("px_width", (int) ((MaxWidth * MaxDpi) / 2.54));
                mResult.put("px_height", (int) ((MaxHeight * MaxDpi) / 2.54));
            } else {
                mResult.put("error", 1);
            }
        } else {
            mResult.put("error", 1);
        }

        return mResult;
    }

    /**
     * Whitespace-only text counts as non-empty here.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Accepts anything Double.parseDouble accepts, including surrounding whitespace, exponents
     * like "2e2", "NaN" and "Infinity"; empty text fails.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }
}
