/*
 * Lets the user view and edit their profile: the name comes from preferences, while the status
 * text, photo and country come from the UserInfo cached by UserInfoController and are sent back
 * with "update-user-info" requests. onCreate wires each row's click handler, shows the cached info
 * at once and registers an observer that redraws when the controller reports fresh data. A new
 * photo arrives through onActivityResult, from the camera or a picked image, and is scaled by
 * genBitmap when read from a file. upload then sends it as Base64 PNG, and a successful upload
 * registers the observer again and asks the controller to resync.
 */
package com.soltanor.atingtalk2.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltanor.atingtalk2.R;
import com.soltanor.atingtalk2.controller.UserInfoController;
import com.soltanor.atingtalk2.observers.BaseObservable;
import com.soltanor.atingtalk2.observers.BaseObserver;
import com.soltanor.atingtalk2.prefs.AtingTalkPrefManager;
import com.soltanor.atingtalk2.utils.ContactUtils;
import com.soltanor.atingtalk2.utils.CountryCodeUtils;
import com.soltanor.atingtalk2.webapi.Request;
import com.soltanor.atingtalk2.webapi.result.BaseResult;
import com.soltanor.atingtalk2.webapi.result.UserInfo;
import com.gc.materialdesign.widgets.Dialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSettingActivity extends SwipeBackActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * capture from a gallery pick.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int PICTURE_REQUEST_CODE = 1;

    private TextView userName;
    private TextView country_code;
    private TextView sign;
    private ImageView photo;

    private AtingTalkPrefManager pref;
    private UserInfo userInfo;

    /**
     * Removes itself on its first update, so it redraws once per registration; onCreate and a
     * successful upload each register it before new data is expected.
     */
    private Observer observer = new BaseObserver() {
        @Override
        public void update(BaseObservable observable, Object data) {
            UserInfoController.getInstance().deleteObserver(this);
            userInfo = (UserInfo) data;
            displayUserInfo();
        }
    };

    /**
     * Target edge of the decoded photo: 90 in dp until onCreate multiplies it by the screen
     * density, e.g. 180 pixels at density 2.0. The compound assignment truncates the product back
     * to an int.
     */
    private int mWH = 90;

    @Override
    protected int getLayoutId() {
        return R.layout.user_info_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWH *= getResources().getDisplayMetrics().density;

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pref = new AtingTalkPrefManager(this);
        userName = (TextView) findViewById(R.id.profile_user_name);
        sign = (TextView) findViewById(R.id.profile_sign);
        photo = (ImageView) findViewById(R.id.profile_photo);
        country_code = (TextView) findViewById(R.id.profile_country_code);

        CountryCodeUtils cc = new CountryCodeUtils(this);

        // Preselects the country from the device's local abbreviation; when the lookup returns -1
        // the label keeps its layout text.
        int index = cc.findIndexByAbbr(cc.getLocalCountryCodeAbbr());
        if ( index != -1 ) {
            country_code.setText(cc.countryCodeList[index]);
        }

        findViewById(R.id.profile_user_sign_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(UserInfoSettingActivity.this, getString(R.string.whats_up), null);

                final EditText tv = new EditText(UserInfoSettingActivity.this);
                tv.setMaxEms(30);
                tv.setEms(11);
                // Starts the editor empty when the label shows the not-set placeholder, so the
                // placeholder is never submitted as the user's text.
                tv.setText(sign.getText().equals(getString(R.string.not_set)) ? "" : sign.getText());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //指定填充父窗口
                tv.setLayoutParams(params); //绑定
                dialog.setInnerContentView(tv);
                dialog.show();
                dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!UserInfoSettingActivity.this.isFinishing() && dialog != null)
                            dialog.dismiss();

                        // The label and the controller's cached UserInfo are updated at once,
                        // before the request is sent; the request's callback ignores the reply.
                        sign.setText(tv.getText().toString());
                        UserInfo cachedInfo = UserInfoController.getInstance().getUserInfo();
                        if (cachedInfo != null) {
                            cachedInfo.setSign(sign.getText().toString());
                        }

                        new Request(getApplicationContext(), "update-user-info").set("User[sign]", tv.getText().toString()).send(new Request.RequestCallback() {
                            @Override
                            public void callback(JSONObject ret) {
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.profile_photo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder build = new AlertDialog.Builder(UserInfoSettingActivity.this);
                String[] items = {getString(R.string.take_new_photo), getString(R.string.select_photo_from_gallery)};
                build.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Position 0 is the first item, the camera; any other position opens a
                        // content picker limited to image MIME types.
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                break;
                            default:
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                startActivityForResult(intent, PICTURE_REQUEST_CODE);
                                break;
                        }
                    }
                });
                build.create().show();
            }
        });

        findViewById(R.id.profile_country_code_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryCodeUtils ccu = new CountryCodeUtils(UserInfoSettingActivity.this);
                ccu.buildSelectCountryCodeUI(new SelectCountryCodeCallback() {
                    @Override
                    public void run(String code, String abbr, String country) {
                        // Sends the dialing code but displays the country name; no callback is
                        // passed, so the label changes whatever the server replies.
                        Request rq = new Request(UserInfoSettingActivity.this, "update-user-info");
                        rq.set("User[country_code]", code);
                        rq.send(null);
                        country_code.setText(country);
                    }
                });
            }
        });

        // Shows whatever the controller has cached now, then listens for a later update; the
        // cached value may be null, which displayUserInfo tolerates.
        userInfo = UserInfoController.getInstance().getUserInfo();
        displayUserInfo();

        UserInfoController.getInstance().addObserver(observer);
    }

    /**
     * The username is always refreshed from preferences; sign and photo are only touched when
     * userInfo is non-null, and an empty sign shows the not-set placeholder.
     */
    private void displayUserInfo() {
        userName.setText(pref.getUsername());
        if ( userInfo != null ) {
            sign.setText(!TextUtils.isEmpty(userInfo.getSign()) ? userInfo.getSign() : getString(R.string.not_set));

            ContactUtils.displayContactPhoto(UserInfoSettingActivity.this, userInfo.getPhotoURL(), photo);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer so the controller stops calling back into this activity once it
        // is destroyed.
        UserInfoController.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results are ignored. A returned URI is resolved to a file path; with
        // no URI, a camera result falls back to the thumbnail Bitmap in the extras.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Bitmap bitmap = null;

            if (uri != null) {
                String imgPath = null;
                ContentResolver cr = getContentResolver();
                String[] projection = new String[] {MediaStore.Images.Media.DATA};
                Cursor cursor = cr.query(uri, projection, null, null, null);

                // On API levels above 18 a gallery pick can return a document URI rather than a
                // media URI, so its path is checked for a colon.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && requestCode == PICTURE_REQUEST_CODE) {
                    imgPath = uri.getPath();

                    // Document URIs carry the media id after the colon
                    if (!TextUtils.isEmpty(imgPath) && imgPath.contains(":")) {
                        // For a path ending in "image:42" the id is "42"; the first cursor is
                        // closed before being replaced by a query on the external images table for
                        // that _id.
                        String imgIndex = imgPath.split(":")[1];
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                "_id=?",
                                new String[] {imgIndex},
                                null);
                    }
                }

                // The first row's DATA column of whichever cursor remains overrides any path taken
                // from the URI; every branch closes the cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(projection[0]);
                    imgPath = cursor.getString(index);
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }

                // With no path found, bitmap stays null and nothing is uploaded.
                if (!TextUtils.isEmpty(imgPath)) {
                    bitmap = genBitmap(imgPath);
                }
            }
            else if (requestCode == CAMERA_REQUEST_CODE) {
                Object obj = data.getExtras().get("data");

                if (obj != null && obj instanceof Bitmap) {
                    bitmap = (Bitmap) obj;
                }
            }

            if (bitmap != null) {
                upload(bitmap);
            }
        }
    }

    /**
     * Decodes the file twice: first with inJustDecodeBounds to read only the size, then for real
     * with inSampleSize set to the larger of width/mWH and height/mWH. E.g. a 4000x3000 image with
     * mWH 180 gives 22 and 16, so it is decoded at about 1/22 of each side. An image smaller than
     * mWH gives 0, which BitmapFactory treats as no subsampling.
     */
    private Bitmap genBitmap(String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);

        int imageWidth = opts.outWidth;
        int imageHeight = opts.outHeight;
        int widthDiff = imageWidth / mWH;
        int heightDiff = imageHeight / mWH;

        int diff = widthDiff >= heightDiff ? widthDiff : heightDiff;

        opts.inSampleSize = diff;
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imgPath, opts);
    }

    /**
     * Shows a modal progress dialog, encodes the bitmap as lossless PNG (the quality argument does
     * not affect PNG) and sends it as Base64 text in User[photo]. The dialog is cancelled when any
     * reply arrives, including a null one.
     */
    private void upload(final Bitmap bitmap) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.show();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        try {
            // ByteArrayOutputStream keeps its bytes after close, so toByteArray below still
            // returns the image.
            baos.flush();
            baos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data = baos.toByteArray();
        // DEFAULT flags insert line breaks into the Base64 output.
        byte[] encodeData = Base64.encode(data, Base64.DEFAULT);

        String photoBase64Data = new String(encodeData);
        Request rq = new Request(getApplicationContext(), "update-user-info");
        rq.set("User[photo]", photoBase64Data).send(
                new Request.RequestCallback() {
                    @Override
                    public void callback(JSONObject ret) {
                        if(!UserInfoSettingActivity.this.isFinishing() && progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();

                        if (ret != null) {
                            BaseResult br = new BaseResult();

                            try {
                                br.initFromJSONObj(ret);

                                // Only a result code equal to HTTP 200 updates the preview; other
                                // codes and JSON parse errors leave the old photo and show no
                                // message.
                                if (br.getRetCode() == HttpURLConnection.HTTP_OK) {
                                    // View and toast work is posted to the main thread. The
                                    // observer is registered again before syncUserInfoFromServer,
                                    // so the refreshed info, including the server's photo URL,
                                    // gets displayed.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            photo.setImageBitmap(bitmap);
                                            photo.invalidate();
                                            Toast.makeText(getApplicationContext(), getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                                            UserInfoController.getInstance().addObserver(observer);
                                            UserInfoController.getInstance().syncUserInfoFromServer();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

}
