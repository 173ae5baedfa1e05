/*
 * Lets the user pick a profile image from the camera or the gallery through a bottom dialog. It
 * then scales and rotates the image on a worker thread, writes it as a PNG to external storage,
 * Base64-encodes it and uploads it. The server response goes to the registered UploadCallback.
 * setContext must be called first with an Activity, and the host Activity must forward its
 * onActivityResult here. The camera flow depends on launchCamera and handleCameraResult sharing
 * photoUri. Both result handlers pass their output to resultCallback, which starts the upload.
 */
package com.brilador.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilador.app.R;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.dialog.MessageDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 头像设置
 *
 */
public class IconPicker implements View.OnClickListener {
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult. onActivityResult routes on them, so the
     * camera code (1) and gallery code (3) must stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 3;
    private static final int CROP_REQUEST_CODE = 2;

    public static final int CAMERA_REQUEST = 1;
    public static final int CROP_REQUEST = 2;

    private static final String MIME_IMAGE = "image/*";

    /**
     * Must be an Activity, because launching the camera or gallery and posting the error dialog
     * all cast it to Activity.
     */
    private Context context;
    private TextView cancelButton;
    private RelativeLayout nativeLayout, photographLayout;
    private Dialog dialog;

    /**
     * Filesystem path read from the camera's MediaStore row. It is a field, so if the query
     * returns no cursor, the path from an earlier call is used again.
     */
    private String filePath;
    /**
     * MediaStore row created in launchCamera and given to the camera as its output target.
     * handleCameraResult reads the file path back from this same URI.
     */
    private Uri photoUri;
    private Intent resultIntent;
    /**
     * Receives the raw server response after an upload. It may be null, in which case the response
     * is dropped.
     */
    private UploadCallback callback;

    public void setUploadCallback(UploadCallback callback){
        this.callback = callback;
    }

    /**
     * Hands the result from a worker thread to the upload step: the unprocessed bitmap plus the
     * Base64 of the scaled and rotated one.
     */
    interface IconSaveCallback{
        void onIconSaved(Bitmap bitmap, String base64);
    }

    public interface UploadCallback {
        void onUploaded(String result);
    }

    public static final String PHOTO_PATH_KEY = "photo_path";

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * 展示Dialog
     */
    public void showIconDialog() {
        // Inflates the chooser layout and shows it as a bottom dialog. The three controls are then
        // found in the dialog's window and routed to onClick on this object.
        View view = View.inflate(context, R.layout.personal_set_icon, null);

        dialog = DialogHelper.createBottomDialog(context, view);
        dialog.show();

        cancelButton = (TextView) dialog.getWindow().findViewById(R.id.icon_cancel_btn);
        nativeLayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.icon_native_layout);
        photographLayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.icon_photograph_layout);

        cancelButton.setOnClickListener(this);
        nativeLayout.setOnClickListener(this);
        photographLayout.setOnClickListener(this);
    }

    /**
     * 回调获取照片
     */
    public void handleCameraResult(final IconSaveCallback callback) {

        // 照片的原始资源地址
        String[] proj = { MediaStore.Images.Media.DATA };
        // Reads the DATA column of the row the camera wrote into, to get a file path for the
        // extension check and for decoding.
        Cursor cursor = context.getContentResolver().query(photoUri, proj, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }

        // Accepts only paths ending in .png, .PNG, .jpg or .JPG. For example "photo.jpeg" or
        // "a.Jpg" goes to the toast branch instead.
        if (filePath != null
                && (filePath.endsWith(".png") || filePath.endsWith(".PNG")
                || filePath.endsWith(".jpg") || filePath.endsWith(".JPG"))) {
            //加载图片
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution; shrinking is left to scaleBitmap on
            // the worker thread.
            opts.inSampleSize = 1;

            // This decode runs on the calling thread. Only scaling, rotation, the file write and
            // encoding move to the new thread.
            final Bitmap original = BitmapFactory.decodeFile(filePath, opts);

            // The callback is invoked on this worker thread, so the upload in resultCallback also
            // starts off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = NetworkUtils.scaleBitmap(original);

                        /**
                         * 根据照片的路径，来旋转照片
                         */
                        bitmap = NetworkUtils.rotateBitmap(context,bitmap,photoUri);
                        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/pjh/";
                        File dirFile = new File(dirPath);
                        if (!dirFile.exists())
                            dirFile.mkdirs();

                        // File.getPath drops the trailing slash, so the name is joined to the
                        // directory's path rather than placed inside it. For example, a storage
                        // root of /sdcard gives /sdcard/pjh_card_icon.png.
                        String fileName = dirFile.getPath() + "_card_icon.png";
                        FileOutputStream fos = null;
                        try {
                            dirFile.createNewFile();
                            fos = new FileOutputStream(fileName);
                            // The PNG format is lossless, so the quality value of 100 has no
                            // effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                            // Compresses the processed bitmap a second time in memory for the
                            // upload payload instead of reading back the file just written.
                            String base64 = encodeBitmapToBase64(bitmap);
                            // The callback gets the unscaled, unrotated original, while base64
                            // carries the scaled and rotated version.
                            if (callback != null)
                                callback.onIconSaved(original, base64);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Failures from scaling, rotating or storage access end here, so the
                        // callback is not called and no upload starts.
                        Log.e("Exception", e.getMessage(), e);
                    }
                }
            }).start();

        } else {
            Toast.makeText(context, "选择图片文件不正确", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Compresses to PNG in memory and Base64-encodes the bytes with chunking off (no line breaks),
     * then returns them as a UTF-8 string.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        return org.apache.commons.codec.binary.StringUtils.newString(org.apache.commons.codec.binary.Base64.encodeBase64(bytes, false), "UTF-8");
    }

    // 回调获取图片
    public void handleGalleryResult(Intent intent, final IconSaveCallback callback) {
        // Content URI of the image chosen in the ACTION_GET_CONTENT picker. The intent and its
        // data must be non-null, or the log call throws.
        final Uri uri = intent.getData();
        Log.e("uri", uri.toString());

        final ContentResolver resolver = context.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decodes through the ContentResolver stream, so content URIs work without a
                    // file path. Unlike the camera flow, no extension check is made.
                    Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri));
                    Bitmap scaled = NetworkUtils.scaleBitmap(bitmap);
                    /**
                     * 根据照片的路径，来旋转照片
                     */
                    Bitmap rotated = NetworkUtils.rotateBitmap(context,scaled,uri);

                    String dirPath = Environment.getExternalStorageDirectory().getPath() + "/pjh/";
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists())
                        dirFile.mkdirs();

                    String fileName = dirFile.getPath() + "_card_icon.png";
                    FileOutputStream fos = null;
                    try {
                        dirFile.createNewFile();
                        fos = new FileOutputStream(fileName);
                        rotated.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        String base64 = encodeBitmapToBase64(rotated);
                        // As in the camera flow, the unprocessed bitmap is passed along with the
                        // Base64 of the rotated one.
                        if (callback != null)
                            callback.onIconSaved(bitmap, base64);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted through runOnUiThread because this catch runs on the
                                // worker thread. IOExceptions from writing the PNG file land here.
                                MessageDialog.show(context, "图片过大，无法上传");
                            }
                        });

                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (FileNotFoundException e) {
                    // Only FileNotFoundException from openInputStream is caught at this level; it
                    // is logged and the thread ends without calling the callback.
                    Log.e("Exception", e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Handles only RESULT_OK; a cancelled pick does nothing and leaves the chooser dialog open.
     * For gallery or camera results, it shows the progress dialog, closes the chooser and starts
     * the matching handler. The handler is given resultCallback, whose successful response closes
     * the progress dialog again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == GALLERY_REQUEST_CODE) {
                    com.brilador.app.utils.DialogHelper.show(context);
                    if(dialog != null)
                        dialog.dismiss();
                    handleGalleryResult(data, resultCallback);
                } else if (requestCode == CAMERA_REQUEST_CODE) {
                    com.brilador.app.utils.DialogHelper.show(context);
                    if(dialog != null)
                        dialog.dismiss();
                    handleCameraResult(resultCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the Base64 string under the "photo" key and posts it to ApiConfig.apiBaseUrl through
     * ApiClient.uploadImage.
     */
    private IconSaveCallback resultCallback = new IconSaveCallback() {
        @Override
        public void onIconSaved(Bitmap bitmap, final String base64) {
            Map<String, String> params = new HashMap<>();
            params.put("photo", base64);

            String url = ApiConfig.apiBaseUrl;
            ApiClient.uploadImage(context, url, params, new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    try {
                        // If onUploaded throws JsonSyntaxException, it is caught below and the
                        // dismiss call after it is skipped.
                        if (callback != null)
                            callback.onUploaded(response);

                        com.brilador.app.utils.DialogHelper.dismiss();
                    } catch (com.google.gson.JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleError(Context context, String error) {
                    // Errors fall through to ResponseHandler's default handling; the progress
                    // dialog is not dismissed on this path.
                    super.handleError(context, error);
                }
            });
        }
    };


    /**
     * 启动摄像头
     */
    private void launchCamera(){
        // 判断sd卡是否可用
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // 获取照片存储位置
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Inserting empty ContentValues creates a blank image row. Its URI becomes the
            // camera's output target, so the photo's path can be queried afterwards.
            ContentValues values = new ContentValues();
            photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            ((Activity)context).startActivityForResult(intent, CAMERA_REQUEST_CODE);
        }else{
            Toast.makeText(context, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The header image view opens the chooser dialog. The two layouts inside the dialog start
        // the camera or the gallery, and the cancel button only closes the dialog.
        switch (v.getId()){
            case R.id.img_person_photos_idcard_pros:
                showIconDialog();
                break;
            case R.id.icon_photograph_layout:
                launchCamera();
                break;
            case R.id.icon_native_layout:
                // The gallery flow is also limited to mounted external storage, because the
                // processed image is written there.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Intent pickIntent = new Intent();
                    pickIntent.setType(MIME_IMAGE);
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity)context).startActivityForResult(pickIntent, GALLERY_REQUEST_CODE);
                }else{
                    MessageDialog.show(context, "SD卡不存在！");
                }
                break;
            case R.id.icon_cancel_btn:
                if(dialog != null)
                    dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
