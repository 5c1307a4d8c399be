/*
 * Builds an intent aimed at the Barcode Scanner package and adds the chosen extras. It starts the
 * intent from the fragment when one was given, otherwise from the activity. When no activity
 * handles it, a market install dialog is shown and returned.
 */
package com.google.zxing.integration.android;

// Stand-in for ZXing's IntentIntegrator (2.x API), which is not served: asks the Barcode Scanner app,
// by intent, to scan or to show a QR code, and offers to install it when it is missing.

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collection;
import java.util.Collections;

public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

    private static final String TAG = IntentIntegrator.class.getSimpleName();
    private static final String BS_PACKAGE = "com.google.zxing.client.android";
    private static final String DEFAULT_TITLE = "Install Barcode Scanner?";
    private static final String DEFAULT_MESSAGE = "This application requires Barcode Scanner. Would you like to install it?";
    private static final String DEFAULT_YES = "Yes";
    private static final String DEFAULT_NO = "No";

    private final Activity activity;
    private final Fragment fragment;
    private Collection<String> desiredBarcodeFormats;
    private String prompt;
    private int scanWidth;
    private int scanHeight;

    public IntentIntegrator(Activity activity) {
        this(activity, null);
    }

    private IntentIntegrator(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Results then come back to the fragment's onActivityResult. */
    public static IntentIntegrator forSupportFragment(Fragment fragment) {
        return new IntentIntegrator(fragment.getActivity(), fragment);
    }

    public final IntentIntegrator setDesiredBarcodeFormats(Collection<String> desiredBarcodeFormats) {
        this.desiredBarcodeFormats = desiredBarcodeFormats;
        return this;
    }

    public final IntentIntegrator setScanningRectangle(int width, int height) {
        scanWidth = width;
        scanHeight = height;
        return this;
    }

    public final IntentIntegrator setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    /** Starts a scan for REQUEST_CODE; returns the install dialog when no scanner is installed, else null. */
    public final AlertDialog initiateScan() {
        Intent intent = scannerIntent("SCAN");
        if (desiredBarcodeFormats != null) intent.putExtra("SCAN_FORMATS", TextUtils.join(",", desiredBarcodeFormats));
        if (prompt != null) intent.putExtra("PROMPT_MESSAGE", prompt);
        if (scanWidth > 0 && scanHeight > 0) {
            intent.putExtra("SCAN_WIDTH", scanWidth);
            intent.putExtra("SCAN_HEIGHT", scanHeight);
        }
        try {
            if (fragment != null) fragment.startActivityForResult(intent, REQUEST_CODE);
            else activity.startActivityForResult(intent, REQUEST_CODE);
            return null;
        } catch (ActivityNotFoundException e) {
            return showDownloadDialog();
        }
    }

    /** Has the scanner app show the text as a QR code; same install fallback as initiateScan. */
    public final AlertDialog shareText(CharSequence text) {
        Intent intent = scannerIntent("ENCODE");
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", text.toString());
        try {
            if (fragment != null) fragment.startActivity(intent);
            else activity.startActivity(intent);
            return null;
        } catch (ActivityNotFoundException e) {
            return showDownloadDialog();
        }
    }

    /** Null unless requestCode is REQUEST_CODE; an empty result when the scan did not succeed. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) return null;
        if (resultCode != Activity.RESULT_OK || intent == null) return new IntentResult();
        return new IntentResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
    }

    private static Intent scannerIntent(String action) {
        Intent intent = new Intent(BS_PACKAGE + "." + action);
        intent.setPackage(BS_PACKAGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private AlertDialog showDownloadDialog() {
        return new AlertDialog.Builder(activity)
                .setTitle(DEFAULT_TITLE)
                .setMessage(DEFAULT_MESSAGE)
                .setPositiveButton(DEFAULT_YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + BS_PACKAGE)));
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "No market app to install " + BS_PACKAGE);
                        }
                    }
                })
                .setNegativeButton(DEFAULT_NO, null)
                .show();
    }
}
