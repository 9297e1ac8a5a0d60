/*
 * Hosts a registration web page in a WebView and lets the page's file inputs take a photo or pick
 * an image. On start it asks the server for the page URL and loads the "result" string it returns,
 * hiding a mask view once loading ends. When the page opens a file input, the WebChromeClient
 * stores the WebView's callback, storage permission is checked, and a dialog offers camera or
 * gallery. The result of the chosen activity comes back in onActivityResult, which hands the URI
 * to the stored callback. Paths that end without a file answer the callback with null, so the page
 * is not left waiting.
 */
package com.jaldafen.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.jaldafen.app.R;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.widget.TigerWitDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class TigerRegisterActivity extends BaseActivity {

    private static String TAG = TigerRegisterActivity.class.getSimpleName();

    private WebView webView;

    /**
     * Covers the WebView until the page is nearly loaded or the loading dialog is dismissed.
     */
    private View maskView;

    /**
     * Callback for the page's file input on Lollipop and later. It holds one pending request at a
     * time and is set back to null once answered.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-URI callback, read only by the pre-Lollipop branch of onActivityResult.
     */
    private ValueCallback<Uri> fileCallback;

    private TigerWitDialog chooserDialog;

    /**
     * Where the camera is told to write the photo; set by openCamera and read back when request
     * 101 returns.
     */
    private Uri cameraImageUri;

    /**
     * Requested together under code 995 before the chooser dialog is shown.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_tiger);

        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        maskView = findViewById(R.id.webview_mask);
        WebSettings webSettings = webView.getSettings();
        // The loaded page may run JavaScript and open windows from script. clearCache(true) also
        // drops cached files on disk, so the page is fetched fresh.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.clearCache(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // The WebView expects each callback to be answered once, so a request still
                // pending is answered with null before the new callback replaces it.
                if (TigerRegisterActivity.this.filePathCallback != null) {
                    TigerRegisterActivity.this.filePathCallback.onReceiveValue(null);
                    TigerRegisterActivity.this.filePathCallback = null;
                }

                TigerRegisterActivity.this.filePathCallback = filePathCallback;

                checkStoragePermissionAndPick();

                // Returning true tells the WebView that this activity handles the chooser and will
                // answer filePathCallback itself.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Above 92 percent the page is treated as loaded. The isFinishing() check keeps
                // the views and the dialog from being touched while the activity is closing.
                if(newProgress > 92){
                    if(!isFinishing()) {
                        maskView.setVisibility(View.GONE);
                        hideLoading();
                    }
                }
            }
        });
        showLoading();
        // The mask is also dropped whenever the loading dialog is dismissed, not only when
        // progress passes 92.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                maskView.setVisibility(View.GONE);
            }
        });
        // No parameters are sent. The reply, with request code 1, is handled by onResponse, which
        // loads the returned URL.
        ApiClient.request("api/user/register", new HashMap<>(), 1, this);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        // The page URL is read only when isFailed() returns false.
        if(response.isFailed()){
            showToast(response.getMessage());
        }else{
            JSONObject dataObj = response.getData();
            // The page URL is the top-level "result" string of the response data.
            String result = dataObj.optString("result");

            webView.loadUrl(result);
        }
    }

    private void createChooserDialog(){
        // Built once, on the first file request, and reused for later ones.
        this.chooserDialog = new TigerWitDialog(this, R.style.customDialogStyle);

        this.chooserDialog.setCanceledOnTouchOutside(true);

        // Cancelling the dialog, for example by a touch outside it, answers whichever callback is
        // pending with null.
        this.chooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialogInterface) {

                if (TigerRegisterActivity.this.filePathCallback != null) {
                    TigerRegisterActivity.this.filePathCallback.onReceiveValue(null);
                    TigerRegisterActivity.this.filePathCallback = null;
                }

                if (TigerRegisterActivity.this.fileCallback != null) {
                    TigerRegisterActivity.this.fileCallback.onReceiveValue(null);
                    TigerRegisterActivity.this.fileCallback = null;
                }

            }
        });

        this.chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e(TAG, "onDismiss: on dismiss");
            }
        });

        this.chooserDialog.setOnCameraClickListener(new Runnable() {
            @Override
            public void run() {
                // From Marshmallow on, the camera needs a runtime grant. A request under code 222
                // resumes in onRequestPermissionsResult, which opens the camera if it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(TigerRegisterActivity.this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(TigerRegisterActivity.this,new String[]{Manifest.permission.CAMERA},222);

                    }
                    else{

                        openCamera();
                    }
                } else {

                    openCamera();
                }
            }
        });

        this.chooserDialog.setOnAlbumClickListener(new Runnable() {
            @Override
            public void run() {
                openFileChooser();
            }
        });

    }

    /**
     * On Marshmallow and later only WRITE_EXTERNAL_STORAGE is checked, but both storage
     * permissions are requested under code 995, and the dialog then shows from
     * onRequestPermissionsResult. Earlier versions grant permissions at install, so the dialog
     * shows at once.
     */
    private void checkStoragePermissionAndPick(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 995);
            } else {
                showChooserDialog();
            }
        } else {
            showChooserDialog();
        }
    }

    private void showChooserDialog(){

        if(chooserDialog == null){
            createChooserDialog();
        }

        chooserDialog.show();
    }
    //选择图片
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // Request code 100 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), 100);
    }
    //打开照相机
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        // Photos go to DCIM/browser-photos on public external storage, and mkdirs creates the
        // folder if it is missing. The file name is the current time in milliseconds plus ".jpg".
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photos");

        cameraDataDir.mkdirs();

        final String path = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";

        cameraImageUri = Uri.fromFile(new File(path));

        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT >= 24) {
            cameraImageUri = FileProvider.getUriForFile(
                    TigerRegisterActivity.this,
                    getPackageName() + ".fileprovider",
                    new File(path)
            );
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        // Request code 101 routes the result to the camera branch of onActivityResult.
        startActivityForResult(takePictureIntent, 101);
    }

    /**
     * Resolves a media content URI to a file path by querying its _data column and reading the
     * first row. The cursor is closed in finally, even if the query or the read throws.
     */
    public static String getPathFromUri(Context context,  Uri uri) {

        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;// "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    null);
            int column_index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(column_index);

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Lollipop and later answer filePathCallback with an array, and earlier versions answer
        // fileCallback with a single URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(requestCode == 100){
                if (filePathCallback == null) {
                    return;
                }
                // Backing out of the gallery answers null, so the page's file input does not wait.
                if (intent == null || resultCode != RESULT_OK) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    return;
                }

                Uri result = intent.getData();
                if(result.getPath().contains("/external/images/media/")){
                    result = Uri.parse("file://" + getPathFromUri(this, result));
                }
                filePathCallback.onReceiveValue(new Uri[] { result });
                filePathCallback = null;
            }else if(requestCode == 101){
                if (filePathCallback == null) {
                    return;
                }
                // The camera result is taken from cameraImageUri. With EXTRA_OUTPUT set, the photo
                // is written to that URI rather than returned in the intent. A cancelled camera
                // wrote nothing there and answers null.
                if(cameraImageUri != null && resultCode == RESULT_OK){

                    filePathCallback.onReceiveValue(new Uri[]{ cameraImageUri });
                    cameraImageUri = null;
                }else{
                    filePathCallback.onReceiveValue(null);
                }

                // Cleared on both outcomes, so the next file input starts with no pending
                // callback.
                filePathCallback = null;

            }
        }else{
            if(requestCode == 100){
                if (fileCallback == null) {
                    return;
                }

                Uri mediaUri;
                if (intent != null && resultCode == RESULT_OK) {
                    mediaUri = intent.getData();
                } else {
                    mediaUri = null;
                }

                fileCallback.onReceiveValue(mediaUri);
                fileCallback = null;
            }else if(requestCode == 101){
                if (fileCallback == null) {
                    return;
                }

                Uri mediaUri;
                if (intent != null && resultCode == RESULT_OK) {
                    mediaUri = intent.getData();
                } else {
                    mediaUri = null;
                }

                // Before Lollipop, an empty camera result that is not cancelled falls back to the
                // URI given as EXTRA_OUTPUT.
                if (mediaUri == null && resultCode == RESULT_OK) {
                    fileCallback.onReceiveValue(cameraImageUri);
                } else {
                    fileCallback.onReceiveValue(mediaUri);
                }

                fileCallback = null;
            }else{
                // On this branch an unknown request code shows a failure toast, while the Lollipop
                // branch ignores such codes.
                Toast.makeText(getBaseContext(), "Failed to Upload Image",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked. For 222 that is the camera, and for 995 it is the first
        // entry of PERMISSIONS, READ_EXTERNAL_STORAGE.
        switch (requestCode) {
            case 222:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    showToast( "很遗憾您把相机权限禁用了");
                    // Without the camera there is no file: the page's file input is answered null.
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
                break;
            case 995:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage is granted, so the file request resumes by showing the camera and
                    // gallery dialog.
                    showChooserDialog();

                } else {

                    showToast("很遗憾您把SD卡读写权限禁用了");
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }

                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
