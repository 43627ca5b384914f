/*
 * Takes an image path, target width and height, a size limit in kilobytes and a map of extra
 * values from the launching intent, then writes a resized JPEG copy that fits the limit and shows
 * its details. onCreate stores these inputs in fields and, once write-storage permission is
 * granted, starts ResizerTask. The task's background step builds an output path with
 * getNewImagePath and getSaveDirectory, then calls getCompressedBitmap, which scales, applies EXIF
 * rotation and lowers JPEG quality until the saved file is small enough. Its result map flows back
 * to onPostExecute, which fills the details or shows the retry area with an error.
 */
package com.zalneza.form.photomaker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

public class UploadActivity extends AppCompatActivity {

    /**
     * The activity itself, used for toasts, the FileProvider lookup and the share chooser.
     */
    final Context context = this;
    /**
     * Request code that onRequestPermissionsResult matches to know the storage prompt has
     * returned.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    int totalSize = 0;
    String FILE_UPLOAD_URL = "http://upload-host.example/apps/UploadToServer.php";
    String POST_PARAMS = "";

    /**
     * Set from the "pass_data" intent extra in onCreate. The keys read are "resize",
     * "input_width", "input_height", "input_whtype" and "input_dpi"; the last four are shown as
     * given.
     */
    private HashMap<String, String> pass_data;

    // Views
    private TextView ImageSize, ImageType, ImagePath, Resolution_PX, Resolution_Other;
    private TableRow Resolution_Other_Table;
    private TextView Resolution_Other_Type, Resolution_Other_DPI;
    LinearLayout loading_area, done_area, retry_area;
    private Button retry_button, ok_button;
    private Button share_button;
    private TextView tx_saved_file;


    /**
     * Target bounds parsed in onCreate and read by the background task, so they must be set before
     * StartResizeTask runs.
     */
    private float max_width;
    private float max_height;
    /**
     * Limit in kilobytes, compared against file length / 1024.0 in getCompressedBitmap.
     */
    private double max_size;
    /**
     * Source image path from the "uri" extra; also the base for the output file name.
     */
    String imagepath;
    ImageView PreviewImage;


    // Compress
    private AsyncTask ResizeTask;

    public DonutProgress donut_progress;
    /**
     * Progress dialog created in onPreExecute and dismissed in both branches of onPostExecute.
     */
    private SweetAlertDialog sweetAlertDialog;

    ImageView imageview;

    private String Admob_App_Id, Interstitial_Ad_Id, RewardedVideo_Ad_Id;
    // Interstitial Ad Object
    private InterstitialAd mInterstitialAd;

    // Rewarded Video Object
    private RewardedVideoAd mRewardedVideoAd;


    File sourceFile;
    private File compressedImage;
    private AdView mAdView;

    /*************
     * UI INITIAL
     ***********/
    private void UpdateView(int promt) {
        // Shows exactly one area: 0 loading, 1 done (after success), 2 retry (after failure). Any
        // other value leaves visibility unchanged.
        if (promt == 0) {
            loading_area.setVisibility(View.VISIBLE);
            retry_area.setVisibility(View.GONE);
            done_area.setVisibility(View.GONE);
        } else if (promt == 1) {
            loading_area.setVisibility(View.GONE);
            retry_area.setVisibility(View.GONE);
            done_area.setVisibility(View.VISIBLE);
        } else if (promt == 2) {
            loading_area.setVisibility(View.GONE);
            retry_area.setVisibility(View.VISIBLE);
            done_area.setVisibility(View.GONE);
        }
    }

    /**************
     * COMPRESS
     * *********/
    private int calculateInSampleSize(BitmapFactory.Options options, int actualWidth, int actualHeight) {
        // options must hold the source bounds from the bounds-only decode; the two int arguments
        // are the target size. Example: a 4000x3000 source aimed at 800x600 gives ratios 5 and 5,
        // so 5, and 12,000,000 / 25 = 480,000 pixels is under the 960,000 cap, so 5 is returned.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > actualHeight || width > actualWidth) {
            //It's easier to use Math.round than just cast. Otherwise you'll get 599 when it should be 600
            final int heightRatio = Math.round((float) height / (float) actualHeight);
            final int widthRatio = Math.round((float) width / (float) actualWidth);
            // Taking the smaller ratio keeps the decoded bitmap at least as large as the target on
            // the tighter side, so the later matrix scale shrinks rather than enlarges.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = actualWidth * actualHeight * 2;

        // Also caps decoded pixels at twice the target's. Example: 4000x1000 to 1000x1000 gives
        // ratio 1, but 4,000,000 exceeds the 2,000,000 cap, so the loop raises it to 2
        // (1,000,000).
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;

    }

    /**
     * Alpha 100 of 255 with random red, green and blue, so each call gives a new semi-transparent
     * color.
     */
    private int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * Deleting first makes the existence check below reflect this write only. Write errors are
     * printed and the partial file is deleted, so the return value is whether the write succeeded.
     */
    private boolean saveImage(Bitmap finalBitmap, String image_location, int new_quality) {


        // This local shadows the field of the same name; only the file at image_location is
        // touched.
        File compressedImage = new File(image_location);
        if (compressedImage.exists()) compressedImage.delete();

        try (FileOutputStream out = new FileOutputStream(compressedImage)) {
            // In getCompressedBitmap the bitmap here was already decoded from a JPEG at this
            // quality, so the file holds a second encoding pass at the same quality.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, new_quality, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            compressedImage.delete();
        }

        if (compressedImage.exists()) return true;
        return false;
    }


    /**
     * Returns whether the directory exists afterwards. It is only created when the
     * custom_download_yesno resource contains "yes"; otherwise a missing folder returns false,
     * which doInBackground reports as "Error while creating folder".
     */
    public boolean CreateSavedDirectory(String directory_path) {

        File folder = new File(directory_path);

        String yesNo = getResources().getString(R.string.custom_download_yesno);
        if (!folder.exists()) {

            // create directory if custom folder is enabled
            if (yesNo.contains("yes")) {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        }

        // The result comes from the existence check, not from mkdirs, so a folder that already
        // existed also counts as success.
        if(folder.exists()){
            return true;
        }
        return false;
    }

    /**
     * The path comes from the downloaduri text view, which doInBackground fills after a successful
     * compression. Any text not naming an existing file only shows a toast.
     */
    public void ShareFile() {
        final String filename = ((TextView) findViewById(R.id.downloaduri)).getText().toString();
        File myFile = new File(filename);

        if (myFile.exists()) {
            String app_name = getResources().getString(R.string.app_name);
            String authorities = getResources().getString(R.string.file_provider_authorities);
            // The authority from resources must match a FileProvider declared for the app, and the
            // file must lie under that provider's configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, authorities, myFile);


            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // Lets the receiving app read the content URI without storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "Share From: " + app_name + " App \nDownload: https://play.google.com/store/apps/details?id=" + getPackageName());
            context.startActivity(Intent.createChooser(intent, "Share to"));
        } else {
            Toast.makeText(context, "File not exist", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a new task on every call, since an AsyncTask instance runs only once; doInBackground
     * ignores the string argument.
     */
    public void StartResizeTask() {
        ResizeTask = new ResizerTask().execute("any");
    }

    /**
     * Returns a map whose "success" is always "true" or "false". On success it also holds width,
     * height, size_kb, size_human, file_path, file_type and full_file_path; on failure it usually
     * holds "message". The file at image_location is written on every quality step, not only the
     * last.
     */
    public HashMap<String, String> getCompressedBitmap(String imagePath, String image_location, float max_width, float max_height, boolean resize, boolean maintain_ratio, double filesize) {


        float maxHeight = max_height;
        float maxWidth = max_width;
        float imgRatio;
        float maxRatio;
        boolean succeess = false;

        HashMap<String, String> results = new HashMap<String, String>();


        BitmapFactory.Options options = new BitmapFactory.Options();

        //     by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //     you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // This decode only fills outWidth and outHeight; bmp is null here and is replaced by the
        // full decode below.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);


        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;


        if (resize) {
            // maintain ratio while resize
            if (maintain_ratio) {
                imgRatio = (float) actualWidth / (float) actualHeight;
                maxRatio = maxWidth / maxHeight;

                if (actualHeight > maxHeight || actualWidth > maxWidth) {

                    // Example: 4000x3000 into 800x800 gives imgRatio 1.33 above maxRatio 1, so the
                    // scale is 800/4000 = 0.2 and the result is 800x600. Images already inside
                    // both bounds keep their size.
                    if (imgRatio < maxRatio) {
                        imgRatio = maxHeight / actualHeight;
                        actualWidth = (int) (imgRatio * actualWidth);
                        actualHeight = (int) maxHeight;
                    } else if (imgRatio > maxRatio) {
                        imgRatio = maxWidth / actualWidth;
                        actualHeight = (int) (imgRatio * actualHeight);
                        actualWidth = (int) maxWidth;
                    } else {
                        actualHeight = (int) maxHeight;
                        actualWidth = (int) maxWidth;
                    }
                }
            } else { // Non maintain ratio


                // Stretches to exactly the bounds. ResizerTask passes maintain_ratio false, so
                // this branch runs whenever resize is on. An image not larger on either side fails
                // here before anything is written.
                if (actualWidth > maxWidth || actualHeight > maxHeight) {
                    actualWidth = (int) maxWidth;
                    actualHeight = (int) maxHeight;
                } else {
                    results.put("success", "false");
                    results.put("message", "your required width & height not greater than original image width and height");
                    return results;
                }
            }
        }

        Log.i("TEST123", "actualWidth:" + actualWidth + "| actualHeight:" + actualHeight);





        //      setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);


        //      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;


        //          this options allow android to claim the bitmap memory if it runs low on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];


        try {
            //          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the sampled bitmap size. Example:
        // 4000x3000 sampled by 4 gives 1000x750; for an 800x600 target both ratios are 0.8, and
        // drawing centered then scaling about the middle maps the bitmap onto 0..800 by 0..600
        // exactly.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the downscale. The offsets use integer halves of the bitmap
        // size.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


        //          check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Only the three rotated EXIF orientations rotate; any other value, including the
            // undefined default for a missing tag, leaves the bitmap as is. Rotating after
            // scaling swaps the final width and height for 90 and 270.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // Runs even when no rotation applies, producing an unrotated copy. An IOException from
            // reading EXIF leaves the scaled bitmap unrotated.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Quality steps 100, 98, ..., 0: at most 51 tries, each writing the file. The first size
        // at or under the limit stops the loop. Example: with a 200 KB limit, 850 KB at 100 goes
        // on to 98, and so on.
        int currQuality = 100;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // The loop ends by break or return; reaching quality 0 always returns or breaks, since 0
        // either fits or fails the check below.
        while (currQuality >= 0) {

            //         Maintain both bitmap and output stream without performance leak
            stream.reset();

            //         Overwrite stream and bitmap
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, currQuality, stream);
            byte[] byteArray = stream.toByteArray();
            Bitmap imgBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            // save image to folder
            boolean isSaved = saveImage(imgBitmap, image_location, currQuality);

            if (isSaved) {
                File f = new File(image_location);
                long size = f.length();
                String human_file_size = getReadableFileSize(size);
                // Example: 204,800 bytes is 200.0 KB, which fits a limit of 200.
                double file_size_kb = size / 1024.0;

                // for Debugging
                Log.i("TEST123", "currQuality Check: : " + currQuality + " | File Size (KB): " + file_size_kb);

                // if quality 0 is still over the limit, then cannot resize
                if (currQuality == 0 && file_size_kb > filesize) {
                    results.put("success", "false");
                    results.put("message", "Sorry! can't compress this photo less than " + human_file_size);
                    return results;
                }
                // if compressed image size is within the requested size, then break
                else if (file_size_kb <= filesize) {
                    succeess = true;
                    // Dimensions come from the decoded bitmap, so they already reflect any 90 or
                    // 270 degree rotation.
                    results.put("width", Integer.toString(imgBitmap.getWidth()));
                    results.put("height", Integer.toString(imgBitmap.getHeight()));
                    results.put("size_kb", Double.toString(file_size_kb));
                    results.put("size_human", human_file_size);

                    // get file path
                    String filename = image_location.substring(image_location.lastIndexOf('/'));
                    results.put("file_path", getSaveDirectory(false) + filename);

                    // get file type
                    String filetype = image_location.substring(image_location.lastIndexOf('.'));
                    results.put("file_type", filetype);
                    results.put("full_file_path", image_location);
                    break;
                }
            } else {
                // A failed save leaves succeess false, so the map ends with success "false" and
                // this message.
                results.put("message", "file not save");
                break;
            }

            // reduce quality
            currQuality = currQuality - 2;
        }


        // succeess is set only in the within-limit branch, so every other exit from the loop
        // reports failure.
        if (succeess) {
            results.put("success", "true");
            results.put("message", "file saved");
        } else {
            results.put("success", "false");
        }

        return results;
    }

    /**
     * Builds "<save dir>/<base name><postfix><seconds since epoch><extension>". Example:
     * "/x/photo.png" with "_" gives a name like "photo_1234.png". Two calls in the same second
     * give the same name, and saveImage then overwrites the earlier file.
     */
    public String getNewImagePath(String filename_postfix) {

        String imgPath = imagepath;
        String savePath;

        String imgName = new File(imgPath).getName();
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000L).toString();


        // A name with no dot makes lastIndexOf return -1, so substring throws; doInBackground's
        // catch then reports "catch error...".
        int ext_pos = imgName.lastIndexOf(".");
        String extension = imgName.substring(ext_pos);
        String newName = imgName.substring(0, ext_pos) + filename_postfix + timeStamp + extension;


        savePath = getSaveDirectory(true) + File.separator + newName;
        return savePath;
    }

    /**
     * Picks the unit by floor(log base 1024 of size). Example: 1,536,000 bytes gives log10 6.19 /
     * 3.01 = 2.05, so group 2, and 1,536,000 / 1,048,576 = 1.46, shown as "1.46 MB". Zero or
     * negative sizes give "0" with no unit.
     */
    public String getReadableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.0#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Reads the yes/no flag and folder name from resources. With true it returns an absolute path
     * ending in a separator; with false it returns the folder name for display, or "/DOWNLOADS/"
     * when the default folder is used.
     */
    public String getSaveDirectory(Boolean full_path) {
        String yesNo = getResources().getString(R.string.custom_download_yesno);
        String customPath = getResources().getString(R.string.custom_download_directory_name);



        // mkdir creates only the last level, and it runs whatever the yes/no flag says; an empty
        // folder name points at the storage root, which already exists.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + customPath);
        if (!folder.exists()) {
            folder.mkdir();
        }

        // use default folder

        String path;
        // The custom folder applies only when the flag contains "yes" and the name is non-empty;
        // otherwise the public Downloads directory is used.
        if (  yesNo.contains("yes") && !customPath.isEmpty()) {
            path = Environment.getExternalStorageDirectory() + File.separator + customPath;
        } else {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            customPath = "/DOWNLOADS/";
        }

        // Guarantees a trailing separator on the full path.
        if (path.charAt(path.length() - 1) != File.separatorChar) {
            path = path + File.separator;
        }

        if (full_path) {
            return path;
        } else {
            return customPath;
        }

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
     * thread; the result map returned from the background step is the one onPostExecute reads.
     */
    public class ResizerTask extends AsyncTask<String, String, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {

            // Show Progress Bar Dialog
            sweetAlertDialog = new SweetAlertDialog(UploadActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Please wait")
                    .setContentText("Compressing..")
                    .setConfirmText("OK")
                    .showCancelButton(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
        }

        @Override
        protected final HashMap<String, String> doInBackground(String... params) {
            HashMap<String, String> success = new HashMap<String, String>();
            // Starts as the same map as success, so an exception thrown before compression writes
            // its failure into that map.
            HashMap<String, String> compress_results = success;

            try {

                // The directory must exist before getCompressedBitmap writes into it.
                String save_directory = getSaveDirectory(true);
                if (!CreateSavedDirectory(save_directory)) {
                    success.put("success", "false");
                    success.put("message", "Error while creating folder");
                    return success;
                }

                final String out_imagefile = getNewImagePath("_");

                // whether to resize
                boolean yes_resize = Boolean.parseBoolean(pass_data.get("resize"));

                compress_results = getCompressedBitmap(imagepath, out_imagefile, max_width, max_height, yes_resize, false, max_size);
                boolean compress_success = Boolean.parseBoolean(compress_results.get("success"));


                if (!compress_success) {
                    success.put("success", "false");
                    success.put("message", compress_results.get("message"));
                    return success;
                }

                // update status text
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tx_saved_file.setText(out_imagefile);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                compress_results.put("success", "false");
                compress_results.put("message", "catch error...");
            }

            return compress_results;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> results) {

            boolean action_success = Boolean.parseBoolean(results.get("success"));

            if (action_success) {
                UpdateView(1);

                // Decodes the saved file again at full size for the preview.
                File imgFile = new File(results.get("full_file_path"));
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    PreviewImage.setImageBitmap(myBitmap);
                }


                Resolution_PX.setText(results.get("width") + " x " + results.get("height"));


                // These values come from pass_data as given, in whatever units the caller sent.
                String other_res = pass_data.get("input_width") + " x " + pass_data.get("input_height");
                Resolution_Other.setText(other_res);

                Resolution_Other_Type.setText(pass_data.get("input_whtype").toUpperCase());

                // When the input unit contains "px" the extra resolution row is hidden, since the
                // pixel size is already shown above.
                if (Objects.requireNonNull(pass_data.get("input_whtype")).contains("px")) {
                    Resolution_Other_Table.setVisibility(View.GONE);
                }

                Resolution_Other_DPI.setText(pass_data.get("input_dpi"));

                ImageSize.setText(results.get("size_human"));
                ImageType.setText(results.get("file_type"));
                ImagePath.setText(results.get("file_path"));


                // hide progressbar
                sweetAlertDialog.dismiss();

            } else {
                // Failure shows the retry area and an error dialog with the map's message, which
                // may be null if none was set.
                UpdateView(2);


                // hide progressbar
                sweetAlertDialog.dismiss();

                // Show error message
                SweetAlertDialog pDialog = new SweetAlertDialog(UploadActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error!")
                        .setContentText(results.get("message"))
                        .setConfirmText("OK");
                pDialog.setCancelable(false);
                pDialog.show();
            }

        }
    }


    /***********
     * UPLOAD
     ***********/
    public boolean isOnline() {

        /**
         * Disconnected: means the device can't connect to any radio.
         * Disconnecting: means the device is disconnecting.
         * Connected: means the device is connected to internet.
         * Connecting: means the device is connecting to internet.
         * Suspended: means the connection has been suspended.
         * Unknown: the state is unknown.

         isConnected() : Return whether the network interface is currently connected (can transfer data).
         isAvailable() : Return whether the network is available. Depending on the type of the device: GPRS, wifi, etc ...
         */

        // Check Interner Connection
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline; the offline case also shows a toast.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        } else {
            Toast.makeText(context, "No Internet connection!", Toast.LENGTH_LONG).show();
            return false;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK shows the returned URI in imageview.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final Uri imageUri = data.getData();
            imageview.setImageURI(imageUri);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);


        // get input data
        Intent intent = getIntent();
        // Unchecked cast of the serializable extra; the toString call below throws if "pass_data"
        // is missing.
        pass_data = (HashMap<String, String>) intent.getSerializableExtra("pass_data");

        Log.i("TEST123", "passdata: " + pass_data.toString());

        // The "uri", "width", "height" and "size" extras are required; a missing one makes trim
        // throw, and non-numeric sizes make the parse calls throw.
        String setImage = intent.getStringExtra("uri").trim();
        String max_width_string = intent.getStringExtra("width").trim();
        String max_height_string = intent.getStringExtra("height").trim();
        String max_size_string = intent.getStringExtra("size").trim();

        max_width = Float.parseFloat(max_width_string);
        max_height = Float.parseFloat(max_height_string);
        max_size = Double.parseDouble(max_size_string);
        // The limit is compared in kilobytes, so with this value the first quality-100 try fits
        // and only resizing has an effect.
        if(max_size==0){
            max_size = 9999999; // assume 10 GB, for super unlimited
        }

        if (setImage != null) {
            imagepath = setImage;
        }


        // Find Other Views
        PreviewImage = findViewById(R.id.preview_image);
        Toolbar actionBar = findViewById(R.id.action_bar);
        if (actionBar != null) {
            actionBar.setTitleTextColor(Color.WHITE);
        }

        tx_saved_file = findViewById(R.id.downloaduri);

        loading_area = findViewById(R.id.loading_area);
        done_area = findViewById(R.id.done_area);
        retry_area = findViewById(R.id.retry_area);


        Resolution_Other_Table = findViewById(R.id.resolution_other_table);
        Resolution_Other_Type = findViewById(R.id.resolution_other_type);
        Resolution_Other_DPI = findViewById(R.id.resolution_other_dpi);
        Resolution_PX = findViewById(R.id.resolution_px);
        Resolution_Other = findViewById(R.id.resolution_other);

        ImageSize = findViewById(R.id.image_size);
        ImageType = findViewById(R.id.image_type);
        ImagePath = findViewById(R.id.image_path);

        retry_button = findViewById(R.id.button_retry);
        ok_button = findViewById(R.id.button_ok);

        share_button = findViewById(R.id.button_share);


        // request storage permission if not exists
        Boolean has_permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // The request is asynchronous; without access the resize task waits for the grant.
        if (!has_permission) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }


        // Compress Image Path
        else if (imagepath != null) {
            if (new File(imagepath).exists()) {
                StartResizeTask();
            } else {
                Toast.makeText(getApplicationContext(), "File not exist", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "No file specify..", Toast.LENGTH_SHORT).show();
        }


        // retry button: compress the same image path again
        retry_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Same checks as in onCreate; onRequestPermissionsResult reuses this listener
                // through performClick.
                if (imagepath != null) {

                    if (new File(imagepath).exists()) {
                        StartResizeTask();
                    } else {
                        Toast.makeText(getApplicationContext(), "File not exist", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No file specify..", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // ok button
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // NEW_TASK with CLEAR_TASK clears the current task, so Back does not return to
                // this screen.
                finish();
                Intent intent = new Intent(view.getContext(), SampleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });


        // share button
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareFile();
            }
        });




        /*****************
         * ADMOB ID
         ****************/

        Admob_App_Id = getResources().getString(R.string.ADMOB_APP_ID);
        // Ad unit ids are only read into fields here.
        Interstitial_Ad_Id = getResources().getString(R.string.admob_interstitial_id);
        RewardedVideo_Ad_Id = getResources().getString(R.string.admob_rewardedvideoad_id);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // An empty grantResults, as when the prompt is interrupted, counts as denied. A
                // grant clicks retry, which rechecks the path and starts the task.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    Toast.makeText(this, "You must give access to storage.", Toast.LENGTH_LONG).show();
                else retry_button.performClick();
                break;

            default:
                break;
        }
    }


    /**
     * Short toast with the given message.
     */
    public void showError(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


}
