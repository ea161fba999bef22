/*
 * Shows a server page in a WebView and connects that page to file picking, downloads and back-key
 * handling. The page address is Const.SERVER_URL plus a detail path passed through the Globals
 * singleton. onCreate sets the orientation from Globals, then initView configures the WebView,
 * installs its clients and download listener and loads the page, clearing each one-shot Globals
 * field it used. Downloads are queued with DownloadManager, and a completion receiver, registered
 * only between onResume and onPause, opens the file named by mFileName. The static flags
 * mWebRefresh and mFuction let other code request a reload or a JavaScript call for the next time
 * this screen resumes.
 */
package com.valvalio.sfa.web;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.valvalio.sfa.R;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener only for the title-bar back button, which closes the screen directly.
 */
public class WebDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_webdetail_title;
    private TextView tv_detail_title;

    private Button btn_detail_back;

    //웹뷰 변수 선언
    private WebView wv_detail;
    private String mUrl;

    private Globals mGlobals;
    private PreferenceUtil mPreference;

    //레이더 변수 선언
    public AVLoadingIndicatorView avi;

    private String mTitle;
    /**
     * Static, so one value is shared by all instances; onResume reads it and resets it to false
     * after reloading.
     */
    public static boolean mWebRefresh = false;
    /**
     * A JavaScript expression that onResume runs as "javascript:" + value + ";" and then clears,
     * so each value runs once.
     */
    public static String mFuction = "";
    /**
     * Toggled by HANDLE_MESSAGE_GO_BACK messages; while true, the back key calls the page's
     * fnBackTarget instead of closing.
     */
    private boolean mBackKeyControll = false;

    private DownloadManager downloadManager;
    /**
     * Overwritten by each accepted download, so startFileContent always opens the most recently
     * queued name.
     */
    private String mFileName = "";
    /**
     * Captures the value after "attachment; filename=", with optional quotes: "attachment;
     * filename=\"report.pdf\"" gives report.pdf; an unquoted value takes the rest of the header up
     * to any quote.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment\\s*;\\s*filename\\s*=\\s*\"*([^\"]*)\"*");

    /**
     * Answered in onActivityResult and then set to null, so each pending page file input gets one
     * value.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Used as the result when the picker returns no Intent data; the string is parsed as a URI.
     */
    protected String mCameraPhotoPath;
    private ArrayList<File> mArrPhotoFile;

    public ArrayList<Uri> mFileList;
    public Uri[] fileUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGlobals = Globals.getInstance();
        // A requested rotation applies to this launch only and is cleared, so the next launch
        // falls back to the platform default.
        if (!TextUtils.isEmpty(mGlobals.rotation)) {
            if (mGlobals.rotation.equals("horizontal")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            mGlobals.rotation = null;
        } else {
            // With no requested rotation, only the "mobile" platform type locks portrait; other
            // types keep the default.
            if (mGlobals.platformType.equals("mobile")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        setContentView(R.layout.activity_webdetail);

        mTitle = getIntent().getStringExtra("title");

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        mPreference = PreferenceUtil.getInstance(this);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SHIN", "requestCode: " + requestCode + " / resultCode: " + resultCode + " / data: " + data);

        mFileList = new ArrayList<Uri>();

        if(requestCode == Const.INPUT_FILE_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                if(mFilePathCallback == null) {
                    return;
                }
                Uri[] result = null;

                // No data means a camera capture, so the prepared camera path is returned, or null
                // if none was set.
                if(data == null) {
                    Log.e(getClass().getName(), "Camera");
                    if(mCameraPhotoPath != null) {
                        result = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }

                }else{
                    Log.e(getClass().getName(), "File첨부");
                    // Clip data carries a multi-selection: three picked files give a three-element
                    // array; otherwise the single getData URI is used.
                    if(data.getClipData() != null) {
                        result = new Uri[data.getClipData().getItemCount()];
                        for(int i = 0; i < data.getClipData().getItemCount(); i++) {
                            result[i] = data.getClipData().getItemAt(i).getUri();
                            Log.e(getClass().getName(), "다중File Uri = " + result[i]);
                        }
                    }else {
                        result = new Uri[]{ data.getData() };
                        Log.e(getClass().getName(), "단일File uri = " + data.getData());
                    }
                }

                mFilePathCallback.onReceiveValue(result);
                mFilePathCallback = null;

            }
        }

        // A cancel or another request code leaves the callback set, so it is answered with null
        // and the page input is not left waiting; after a success it is already null.
        if(mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }

        mFilePathCallback  = null;

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        rl_webdetail_title  = findViewById(R.id.rl_webdetail_title);

        tv_detail_title     = findViewById(R.id.tv_detail_title);
        // On the mobile platform the native title bar is hidden and the page supplies its own.
        if (mGlobals.platformType.equals("mobile")) { // 모바일일경우
            rl_webdetail_title.setVisibility(View.GONE);
        }

        //레이더 initView
        avi = findViewById(R.id.avi);

        //웹뷰 initView
        wv_detail   = findViewById(R.id.wv_detail);
        wv_detail.getSettings().setJavaScriptEnabled(true);
        wv_detail.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_detail.getSettings().setUseWideViewPort(true);
        wv_detail.getSettings().setLoadWithOverviewMode(true);
        wv_detail.getSettings().setBuiltInZoomControls(true);
        wv_detail.getSettings().setSupportZoom(true);
        wv_detail.getSettings().setDomStorageEnabled(true);
        wv_detail.getSettings().setDatabaseEnabled(true);
        wv_detail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv_detail.getSettings().setAllowFileAccessFromFileURLs(true);

        //사용자가 웹뷰에 감지 최적화 시 렌더링
        wv_detail.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        wv_detail.setWebChromeClient(new CustomWebChromClient(this, WebDetailActivity.this));

        // The view client gets mHandler so page events can post HANDLE_MESSAGE_* messages back to
        // this activity.
        wv_detail.setWebViewClient(new CustomWebViewClient(mHandler, this, WebDetailActivity.this, avi, mPreference));

        // A title set in Globals wins over the "title" extra and is cleared after one use.
        if (!TextUtils.isEmpty(mGlobals.detailTitle)){
            tv_detail_title.setText(mGlobals.detailTitle);
            mGlobals.detailTitle = null;
        } else {
            tv_detail_title.setText(mTitle);          // Title Setting
        }

        // The download listener must be set before loadUrl so downloads started by the first page
        // are caught.
        initWebViewDownload();

        btn_detail_back = findViewById(R.id.btn_detail_back);
        btn_detail_back.setOnClickListener(this);

        // detailUrl is cleared after loading, so each new detail screen needs it set again; a null
        // value concatenates as the text "null".
        mUrl =  Const.SERVER_URL + mGlobals.detailUrl;

        wv_detail.loadUrl(mUrl);
        mGlobals.detailUrl = null;

        /* 파일첨부 관련 ArrayList 생성 */
        mArrPhotoFile = new ArrayList<>();
    }


    private void initWebViewDownload() {
        // Decodes the header, derives a safe name, checks that it resolves inside Downloads, and
        // queues the transfer.
        wv_detail.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Log.e("SHIN", "Web Downlaod url : " + url);
            try {
                // Decoded before parsing so percent-encoded names become plain text; %20 and '+'
                // both turn into a space. A header that holds a lone '%' is kept as sent.
                try {
                    contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // The parsed name is cut to its last path segment, so "docs/a.pdf" becomes
                // "a.pdf".
                String fileName = baseFileName(parseContentDisposition(contentDisposition));
                // Without an attachment file name in the header, the name comes from the URL.
                if (fileName == null) fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                // The public Downloads folder, with a trailing slash so the file name can be
                // appended directly.
                String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                File saveFilePath = new File(savePath);
                if(!saveFilePath.exists()) {
                    saveFilePath.mkdir();
                }

                Uri destination = null;
                File saveFilePathResult = new File(savePath + fileName);
                // The resolved path must lie under Downloads: the name ".." resolves to the parent
                // folder, fails the prefix test, and nothing is queued.
                if (!saveFilePathResult.getCanonicalPath().startsWith(saveFilePath.getCanonicalPath() + File.separator)) {
                    Log.e("SHIN", "Invalid download file name : " + fileName);
                    return;
                }
                // Set only after the check passes, so a rejected name never becomes the file that
                // is opened later.
                mFileName = fileName;
                try {
                    destination = Uri.fromFile(saveFilePathResult);
                } catch (Exception e) {
                    e.printStackTrace();

                    // The fallback uses the app's FileProvider, whose authority is the package
                    // name plus ".provider".
                    destination = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", saveFilePathResult);
                    Log.e("SONG","FileProvider.getUriForFile() = " + destination.toString());
                }

                Log.e("SONG", "saveDir + mFileName = " + savePath + mFileName);
                // The extension is the text after the last dot, lower-cased: "Report.PDF" gives
                // "pdf". A name with no dot yields the whole name, which usually maps to no MIME
                // type.
                String[] tExtension = mFileName.split("\\.");
                String lExtension = tExtension[tExtension.length - 1].toLowerCase();

                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                Uri downloadUri = Uri.parse(url);
                String mimeType = mtm.getMimeTypeFromExtension(lExtension);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                request.setTitle(mFileName);
                request.setDescription(url);
                request.setMimeType(mimeType);
                request.setDestinationUri(destination);
                request.allowScanningByMediaScanner();
                // The system notification stays visible after the download completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadManager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the text after the last '/' or '\\': "a/b\\c.txt" gives "c.txt". With neither, both
     * indexes are -1, so the start is 0 and the whole name is kept. Null stays null.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    /**
     * Returns capture group 1 of the first match, or null when the header has no attachment file
     * name.
     */
    static String parseContentDisposition(String contentDisposition) {
        try {
            // 정규 표현식을 이용하여 파일명 추출
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse the header
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilds the Downloads path from mFileName and opens it in any app that handles its MIME
     * type.
     */
    private void startFileContent() {
        Intent fileOpenIntent = new Intent(Intent.ACTION_VIEW);

        File file;
        String extension;
        Uri uri = null;
        MimeTypeMap mtm = MimeTypeMap.getSingleton();

        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName);

        // The extension is taken from the file URI string, so names with characters that URL
        // parsing rejects may give no extension and a null type.
        extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = mtm.getMimeTypeFromExtension(extension);

        Log.e("SONG", "file = " + Uri.fromFile(file).toString());
        Log.e("SONG", "extension = " + extension);
        Log.e("SONG", "mimeType = " + mimeType);

        // From API 23 a content URI from the FileProvider is used; the read-grant flag below lets
        // the viewer open it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(WebDetailActivity.this, getApplicationContext().getPackageName()+".provider", file);
        } else {
            uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName));
        }

        fileOpenIntent.setDataAndType(uri, mimeType);
        fileOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(fileOpenIntent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can view this type.
            Toast.makeText(this, "Not found. Cannot open file.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * HANDLE_MESSAGE_DETAIL_PAGE stacks another instance of this screen with the same title,
     * started for result with LIST_REFRESH_RESULTCODE; each GO_BACK message flips the back-key
     * routing, so a second message turns it off again.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("SHIN", "WebDetailActivity Handler");
            switch (msg.what) {
                case Const.HANDLE_MESSAGE_DETAIL_PAGE:
                    if(WebDetailActivity.this != null) {
                        Intent i = new Intent(WebDetailActivity.this, WebDetailActivity.class);
                        i.putExtra("title", mTitle);
                        startActivityForResult(i, Const.LIST_REFRESH_RESULTCODE);
                    }
                    break;
                case Const.HANDLE_MESSAGE_GO_BACK:
                    mBackKeyControll = !mBackKeyControll;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reacts to every completion broadcast it receives and opens mFileName without reading the
     * download id from the intent.
     */
    private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Toast.makeText(WebDetailActivity.this,"다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();

                startFileContent();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so a download that completes while paused shows
        // no toast and opens nothing.
        unregisterReceiver(mCompleteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mCompleteReceiver, completeFilter);

        //웹 새로고침
        if (mWebRefresh) {
            wv_detail.reload();
            mWebRefresh = false;
        }

        //함수 호출
        if (!TextUtils.isEmpty(mFuction)) {
            wv_detail.loadUrl("javascript:" + mFuction + ";");
            mFuction = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key to the page while mBackKeyControll is on, so the page decides
        // whether to navigate or close.
        if (mBackKeyControll){
            wv_detail.loadUrl("javascript: fnBackTarget();");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is handled; it finishes at once, regardless of
        // mBackKeyControll.
        switch (v.getId()) {
            case R.id.btn_detail_back:
                finish();
                break;
        }
    }
}
