/*
 * Shows the templates saved in the "MYTEMP" shared preferences as a list and lets the user delete
 * one template or all of them. onCreate starts ListViewLoaderTask. Its background step reads the
 * slots through LoadTemplateList and builds a SimpleAdapter; its UI step installs that adapter,
 * updates the empty-list message and attaches the click handlers. Each template is stored under
 * "MYTEMP_" plus a slot index. Deleting one writes the marker "DELETED" into its slot instead of
 * removing the key, because the scan stops at the first missing slot. After a confirmed delete the
 * activity restarts itself so the list is read again.
 */
package com.zalneza.form.photomaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTemplate extends AppCompatActivity {

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * These three ids are read from string resources in onCreate.
     */
    private String Admob_App_Id;
    private String Interstitial_Ad_Id;
    private String RewardedVideo_Ad_Id;

    /**
     * Decodes Base64 text (Base64.DEFAULT) and reads the bytes as UTF-8; stored template names
     * pass through here. If UTF-8 is reported unsupported, the empty string is returned.
     */
    public static String Base64ToString(String Base64String) {
        String Decoded = "";
        try {
            byte[] data = Base64.decode(Base64String, Base64.DEFAULT);
            Decoded = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
        }
        return Decoded;
    }

    /**
     * The count is taken before the dialog opens and includes slots marked "DELETED". For example,
     * three live and two deleted slots give "Want to delete all 5 template?". Confirming wipes the
     * whole "MYTEMP" file, not just the live slots.
     */
    private void DeleteAllTemplate() {
        int TempCount = getSharedPreferences("MYTEMP", MODE_PRIVATE).getAll().size();

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // commit() writes synchronously, so the size read on the next line already
                        // sees the cleared file and can report whether the wipe worked.
                        getSharedPreferences("MYTEMP", MODE_PRIVATE).edit().clear().commit();
                        int DelTempCount = getSharedPreferences("MYTEMP", MODE_PRIVATE).getAll().size();
                        if (DelTempCount == 0) {
                            Toast.makeText(ViewTemplate.this, "Template deleted", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewTemplate.this, "Error on delete", Toast.LENGTH_SHORT).show();
                        }
                        // Restarts this activity with its own intent so a fresh ListViewLoaderTask
                        // rereads storage. Transitions are zeroed around finish and start, and
                        // NO_ANIMATION is set, so the reload shows no animation.
                        Intent intent = getIntent();
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Want to delete all " + TempCount + " template?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }


    /**
     * TempId is the slot index that the row's temp_id view holds. The slot gets the "DELETED"
     * marker rather than being removed, because LoadTemplateList breaks at the first missing slot
     * and would otherwise hide every later template. An empty or null id makes Yes do nothing.
     */
    private void DeleteTemplate(final String TempName, final String TempId) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (!isNullOrEmpty(TempId)) {
                            String Name = "MYTEMP_" + TempId;
                            getSharedPreferences("MYTEMP", MODE_PRIVATE).edit().putString(Name, "DELETED").commit();
                            Intent intent = getIntent();
                            overridePendingTransition(0, 0);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete " + TempName + "?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private void UpdateNoTempMSG() {
        // Slots marked "DELETED" are not counted, so the message shows once only deleted slots remain.
        Map<String, ?> AllTemp = getSharedPreferences("MYTEMP", MODE_PRIVATE).getAll();
        // For example, five entries of which two are "DELETED" give 3, so the message is hidden.
        int TempCount = AllTemp.size() - Collections.frequency(AllTemp.values(), "DELETED");
        TextView NoTempMSG = findViewById(R.id.no_temp_msg);
        if (TempCount == 0) {
            NoTempMSG.setVisibility(View.VISIBLE);
        } else {
            NoTempMSG.setVisibility(View.GONE);
        }
    }

    public static boolean isNullOrEmpty(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when an active network exists and is both connected and available. In
     * every other case it shows a long toast and returns false.
     */
    public boolean isOnline() {
        boolean HasNet = false;
        ConnectivityManager cm =
                (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (activeNetwork != null && isConnected && activeNetwork.isAvailable()) {
            HasNet = true;
        } else {
            Toast.makeText(this, "No Internet connection!", Toast.LENGTH_LONG).show();
        }
        return HasNet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the loader's onPostExecute looks up the list view. That
        // step is posted to the main thread, so it cannot run before onCreate returns.
        setContentView(R.layout.activity_view_template);
        new ListViewLoaderTask().execute();

        Toolbar myToolbar = findViewById(R.id.action_bar);
        if (myToolbar != null) {
            myToolbar.setTitleTextColor(Color.WHITE);
        }

        Admob_App_Id = getResources().getString(R.string.ADMOB_APP_ID);
        Interstitial_Ad_Id = getResources().getString(R.string.admob_interstitial_id);
        RewardedVideo_Ad_Id = getResources().getString(R.string.admob_rewardedvideoad_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.delate_all_temp:
                DeleteAllTemplate();
                // The dialog does not block, so this runs before the user answers and reflects the
                // state before deletion. A confirmed delete restarts the activity, which refreshes
                // the message.
                UpdateNoTempMSG();
                return true;

            case R.id.add:
                Intent intent = new Intent(ViewTemplate.this, AddTemp.class);
                // NO_HISTORY keeps AddTemp out of the back stack once the user leaves it.
                // Returning from it does not reload this list.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the saved templates, each as a map of its stored values with the decoded name and
     * its slot index as "tempid". The home screen reads the same list.
     */
    public static ArrayList<HashMap<String, String>> LoadTemplateList(Context context) {
        String TempName = "";
        String TempId = "";
        String TempWidth = "";
        String TempHeight = "";
        String TempSize = "";
        String TempSizeLimit = "";
        String TempFileType = "";
        String TempDpi = "";
        String TempWHType = "";

        ArrayList<HashMap<String, String>> TempList = new ArrayList<HashMap<String, String>>();
        // Slots are read in order from 0 up to at most 999. A slot whose value is null or empty
        // ends the scan, and a "DELETED" slot is skipped. A slot with malformed JSON or a missing
        // key is logged and left out, and the scan goes on. Only the first object of the "temp"
        // array is read.
        for (int i = 0; i < 1000; i++) {
            String Name = "MYTEMP_" + i;
            TempId = Integer.toString(i);
            HashMap<String, String> map = new HashMap<String, String>();
            String TempStr = context.getSharedPreferences("MYTEMP", MODE_PRIVATE).getString(Name, null);
            // Worked example: slot 0 valid, slot 1 "DELETED", slot 2 valid, slot 3 absent. The
            // result holds slots 0 and 2 with tempid "0" and "2", and slot 4 is never read.
            if (!isNullOrEmpty(TempStr) && !"DELETED".equals(TempStr)) {
                try {
                    JSONObject TempJSON = new JSONObject(TempStr);
                    JSONArray TempJSONArray = TempJSON.getJSONArray("temp");
                    TempName = TempJSONArray.getJSONObject(0).getString("name");
                    TempWidth = TempJSONArray.getJSONObject(0).getString("width");
                    TempHeight = TempJSONArray.getJSONObject(0).getString("height");
                    TempDpi = TempJSONArray.getJSONObject(0).getString("dpi");
                    TempSizeLimit = TempJSONArray.getJSONObject(0).getString("sizelimit");
                    TempSize = TempJSONArray.getJSONObject(0).getString("size");
                    TempFileType = TempJSONArray.getJSONObject(0).getString("filetype");
                    TempWHType = TempJSONArray.getJSONObject(0).getString("whtype");
                    // Only the name is Base64-decoded; the other values are passed on as the raw
                    // strings stored in the JSON.
                    map.put("name", Base64ToString(TempName));
                    map.put("width", TempWidth);
                    map.put("height", TempHeight);
                    map.put("dpi", TempDpi);
                    map.put("sizelimit", TempSizeLimit);
                    map.put("size", TempSize);
                    map.put("filetype", TempFileType);
                    map.put("whtype", TempWHType);
                    map.put("tempid", TempId);
                    TempList.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("DELETED".equals(TempStr)) {
                continue;
            } else {
                break;
            }
        }
        return TempList;
    }

    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {

        JSONObject jObject;

        /**
         * Runs LoadTemplateList off the main thread and binds its maps to lv_layout rows.
         */
        @Override
        protected SimpleAdapter doInBackground(String... strings) {
            ArrayList<HashMap<String, String>> TempList = LoadTemplateList(ViewTemplate.this);

            // Keys and view ids pair by position: "sizelimit" fills temp_sizelimit_yn and "size"
            // fills temp_sizelimit. "tempid" goes into temp_id so a long press can read the slot
            // back.
            String[] from = {"name", "width", "height", "whtype", "dpi", "sizelimit", "size", "filetype", "tempid"};
            int[] to = {R.id.temp_name, R.id.temp_width, R.id.temp_height, R.id.temp_whtype, R.id.temp_dpi, R.id.temp_sizelimit_yn, R.id.temp_sizelimit, R.id.temp_filetype, R.id.temp_id};
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), TempList, R.layout.lv_layout, from, to);
            return adapter;
        }

        @Override
        protected void onPostExecute(SimpleAdapter adapter) {
            ListView lv = findViewById(R.id.lv_countries);
            lv.setAdapter(adapter);

            // Run after the adapter is set, so the message matches the freshly loaded storage.
            UpdateNoTempMSG();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Toast.makeText(ViewTemplate.this, "Long press to delete" , Toast.LENGTH_SHORT).show();
                }
            });

            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    // The id and name are read from the row's own text views, which hold the
                    // tempid and the decoded name that the adapter bound.
                    String TempID = ((TextView) v.findViewById(R.id.temp_id)).getText().toString();
                    String TempName = ((TextView) v.findViewById(R.id.temp_name)).getText().toString();
                    DeleteTemplate(TempName, TempID);
                    UpdateNoTempMSG();
                    return true;
                }
            });
        }
    }
}
