/*
 * Test helper that writes one template straight into the shared preferences, under the key MYTEMP_
 * plus the slot number.
 */
package com.zalneza.form.photomaker;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/**
 * Saves a template the way AddTemp stores it: JSON in the "MYTEMP" preferences, name in Base64.
 */
class Templates {

    static void save(int slot, String name, String width, String height, String whtype, String dpi,
                     String sizelimit, String size) {
        // Only the name is quoted; the other values go in as given, and filetype is always jpg.
        String json = "{\"temp\": [{\"name\": \"" + AddTemp.StringToBase64(name).trim() + "\", \"width\": " + width
                + ", \"height\": " + height + ", \"dpi\": " + dpi + ", \"sizelimit\": " + sizelimit
                + ", \"size\": " + size + ", \"filetype\": jpg, \"whtype\": " + whtype + "}]}";
        // commit writes synchronously, so the entry exists before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MYTEMP", Context.MODE_PRIVATE).edit()
                .putString("MYTEMP_" + slot, json).commit();
    }
}
