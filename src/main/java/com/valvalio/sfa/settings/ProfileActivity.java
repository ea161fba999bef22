/*
 * Shows the signed-in user's name, grade and position, and email, taken from the UserData that
 * Globals keeps under the stored user id, and replaces the profile photo. The camera path creates
 * a temp file in the app's pictures folder and keeps its FileProvider URI in
 * Globals.ProfilePhotoUri, where onActivityResult finds it again. The gallery path uses the URI in
 * the returned data. Both paths reach doUserPhotoSend, which reads the whole image into memory and
 * uploads it as multipart together with user_id. The photo is shown, and FILE_URL updated, only
 * when the server answers resCd "0000".
 */
package com.valvalio.sfa.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.valvalio.sfa.R;
import com.valvalio.sfa.data.UserData;
import com.valvalio.sfa.property.Const;
import com.valvalio.sfa.property.Globals;
import com.valvalio.sfa.utils.PreferenceUtil;
import com.valvalio.sfa.utils.RetrofitSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's profile; a photo from the camera or the gallery is uploaded and shown.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_profile_photo;
    private TextView tv_profile_name, tv_profile_position, tv_profile_email;
    private Button btn_profile_camera, btn_profile_gallery, btn_profile_back;

    private Globals mGlobals;
    private PreferenceUtil mPreference;
    /**
     * Null when the map has no entry for the stored id. The labels then keep their layout
     * defaults, and a successful upload updates no FILE_URL.
     */
    private UserData mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGlobals = Globals.getInstance();
        if (mGlobals.platformType.equals("mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_profile);
        mPreference = PreferenceUtil.getInstance(this);

        iv_profile_photo = findViewById(R.id.iv_profile_photo);
        tv_profile_name = findViewById(R.id.tv_profile_name);
        tv_profile_position = findViewById(R.id.tv_profile_position);
        tv_profile_email = findViewById(R.id.tv_profile_email);
        btn_profile_camera = findViewById(R.id.btn_profile_camera);
        btn_profile_gallery = findViewById(R.id.btn_profile_gallery);
        btn_profile_back = findViewById(R.id.btn_profile_back);
        btn_profile_camera.setOnClickListener(this);
        btn_profile_gallery.setOnClickListener(this);
        btn_profile_back.setOnClickListener(this);

        mUser = mGlobals.getUserDataMap().get(mPreference.getUserId());
        if (mUser != null) {
            tv_profile_name.setText(mUser.getNAME());
            // For example, grade "Manager" and position "Sales" show as "Manager / Sales".
            tv_profile_position.setText(mUser.getJOB_GRADE() + " / " + mUser.getJOB_POSITION());
            tv_profile_email.setText(mUser.getEMAIL());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_profile_camera:
                try {
                    // createTempFile adds a unique number to the name, such as PROFILE_123.jpg.
                    // getUriForFile needs a "<package>.provider" authority that covers this
                    // folder. Any failure is only logged, so the tap then does nothing.
                    File photoFile = File.createTempFile("PROFILE_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    // Kept in Globals because the camera result carries no URI back, and
                    // onActivityResult must read the file that the camera wrote.
                    mGlobals.ProfilePhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mGlobals.ProfilePhotoUri);
                    // Lets the camera app write into this app's file through the content URI.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(cameraIntent, Const.CAMERA_RESULT_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_profile_gallery:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, Const.GALLERY_RESULT_CODE);
                break;
            case R.id.btn_profile_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks upload nothing. The camera's returned data is ignored, because the photo
        // was written to the saved URI.
        if (resultCode != RESULT_OK) return;
        if (requestCode == Const.CAMERA_RESULT_CODE) {
            doUserPhotoSend(mGlobals.ProfilePhotoUri);
        } else if (requestCode == Const.GALLERY_RESULT_CODE && data != null && data.getData() != null) {
            doUserPhotoSend(data.getData());
        }
    }

    private void doUserPhotoSend(Uri photoUri) {
        byte[] photo;
        // Reads the image in 8 KB chunks: a 20000-byte photo takes reads of 8192, 8192 and 3616
        // bytes, and then -1. Any read error, including a stream that cannot be opened, shows the
        // same network toast as a failed upload and sends nothing.
        try (InputStream in = getContentResolver().openInputStream(photoUri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            photo = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, RequestBody> params = new HashMap<>();
        // Uses OkHttp 3's create(MediaType, content) order. The user id goes as a plain-text form
        // field.
        params.put("user_id", RequestBody.create(MediaType.parse("text/plain"), mPreference.getUserId()));
        // The form field is named "file", with the fixed name profile.jpg and the type image/jpeg,
        // whatever format the gallery returned.
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "profile.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), photo));

        Call<JsonObject> call = RetrofitSingleton.getInstance().getService().doUserPhotoSend(params, Collections.singletonList(file));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject json = response.body();
                // Success needs a body, a resCd key and exactly "0000". Any other answer,
                // including an HTTP error with no body, goes to the same toast as a network
                // failure.
                if (json != null && json.has("resCd") && "0000".equals(json.get("resCd").getAsString())) {
                    // Shows the uploaded bytes decoded locally rather than downloading them again
                    // from FILE_URL.
                    iv_profile_photo.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
                    if (mUser != null && json.has("FILE_URL")) mUser.setFILE_URL(json.get("FILE_URL").getAsString());
                } else {
                    onFailure(call, new IllegalStateException("resCd"));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Toast.makeText(ProfileActivity.this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
