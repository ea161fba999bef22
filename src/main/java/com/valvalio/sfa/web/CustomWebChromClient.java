/*
 * Answers a page's file input. onShowFileChooser stores the WebView's callback on
 * WebDetailActivity and prepares a camera capture into a new temp file, whose URI string it also
 * stores there as mCameraPhotoPath. It then starts a chooser over any openable file, allowing more
 * than one, with the camera as an extra choice, under Const.INPUT_FILE_REQUEST_CODE. The activity
 * given must be a WebDetailActivity, because its fields carry the request until its result comes
 * back.
 */
package com.valvalio.sfa.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.valvalio.sfa.property.Const;

import java.io.File;
import java.io.IOException;

/**
 * Answers a page's file input with a chooser over files and the camera; WebDetailActivity's
 * onActivityResult hands the choice back to the page.
 */
public class CustomWebChromClient extends WebChromeClient {
    private Context mContext;
    private WebDetailActivity mActivity;

    public CustomWebChromClient(Context context, Activity activity) {
        this.mContext = context;
        // The cast throws ClassCastException if any other activity is passed in.
        this.mActivity = (WebDetailActivity) activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Each callback must be answered once. A request still pending is ended as a cancel with
        // null before the new one takes its place.
        if (mActivity.mFilePathCallback != null) {
            mActivity.mFilePathCallback.onReceiveValue(null);
        }
        mActivity.mFilePathCallback = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = File.createTempFile("IMG_", ".jpg", mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            Uri photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", photoFile);
            // Kept as a string, so that the activity can hand the photo to the page when the
            // camera returns no data.
            mActivity.mCameraPhotoPath = photoUri.toString();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IOException e) {
            e.printStackTrace();
            // When no temp file can be made, the chooser offers files only, with no camera choice.
            takePictureIntent = null;
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Allows every MIME type, whatever the input's accept attribute asks for.
        contentSelectionIntent.setType("*/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, null);
        if (takePictureIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        }
        mActivity.startActivityForResult(chooserIntent, Const.INPUT_FILE_REQUEST_CODE);
        // Returning true tells the WebView that the app will deliver the choice through the stored
        // callback.
        return true;
    }
}
