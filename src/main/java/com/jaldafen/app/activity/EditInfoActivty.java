/*
 * Loads the avatar and phone from the stored login, then sends two kinds of request: code 1 saves
 * the trimmed nickname and code 2 uploads an avatar picked from the gallery. The picked image is
 * held in pickedHead and shown only after the upload succeeds; that success also writes a new
 * headImageKey, so loads using that key fetch the new picture.
 */
package com.jaldafen.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.util.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile: nickname and avatar, and logging out. A new avatar changes dolphinSPF
 * "headImageKey", the cache key the "me" tab loads the avatar with.
 */
public class EditInfoActivty extends BaseActivity {

    private LoginPreferences userSession;
    private EditText nicknameEdit;
    private ImageView headImageView;
    /**
     * Set when a picked image decodes, and shown in onResult on a code 2 success.
     */
    private Bitmap pickedHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        userSession = new LoginPreferences(this);

        headImageView = (ImageView) findViewById(R.id.edit_info_head);
        // The stored headImageKey is passed as the load's id, so a changed key gives the same URL
        // a new identity.
        ImageLoader.loadWithId(System.getProperty("app.avatar.url", "http://static-assets.example/app-avatar/") + userSession.getPhoneNumber() + ".jpg",
                headImageView, new PreferenceStore(this).getLong("headImageKey"));
        ((TextView) findViewById(R.id.edit_info_phone)).setText(userSession.getPhoneNumber());
        nicknameEdit = (EditText) findViewById(R.id.edit_info_nickname);
        nicknameEdit.setText(userSession.getNickName());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_info_head: // 相册选图
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        // Code 100 marks the gallery pick, checked in onActivityResult.
                        startActivityForResult(intent, 100);
                        break;
                    case R.id.edit_info_save:
                        saveNickname();
                        break;
                    case R.id.edit_info_logout:
                        // Only the stored login is cleared; no request is sent.
                        userSession.clearLogin();
                        finish();
                        break;
                }
            }
        };
        headImageView.setOnClickListener(clickListener);
        findViewById(R.id.edit_info_save).setOnClickListener(clickListener);
        findViewById(R.id.edit_info_logout).setOnClickListener(clickListener);
    }

    private void saveNickname() {
        String nickname = nicknameEdit.getText().toString().trim();
        // The text is trimmed first, so a nickname of only spaces is refused.
        if (TextUtils.isEmpty(nickname)) {
            showToast("请输入昵称");
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        ApiClient.request("app/userInfo/updateNickname", params, 1, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data ends here without a request.
        if (requestCode != 100 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Try-with-resources closes the stream even when decoding fails.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // decodeStream yields null for data it cannot decode and scaling null throws, which
            // the catch turns into the toast; a readable image is stretched to exactly 200 by 200
            // whatever its aspect.
            pickedHead = Bitmap.createScaledBitmap(image, 200, 200, true);
        } catch (Exception e) {
            showToast("图片读取失败");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pickedHead.compress(Bitmap.CompressFormat.JPEG, 90, out);
        showLoading();
        Map<String, String> params = new HashMap<>();
        // JPEG at quality 90, Base64 without line breaks so the parameter is one unbroken string.
        params.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        ApiClient.request("app/userInfo/uploadHeadImage", params, 2, this);
    }

    @Override
    public void onResult(ApiResponse response, int requestCode) {
        if (response.isFailed()) {
            showToast(response.getMessage());
        } else if (requestCode == 1) {
            userSession.setNickName(nicknameEdit.getText().toString().trim());
            showToast("昵称已修改");
        } else {
            // The current time gives a key no earlier load used.
            new PreferenceStore(this).setLong("headImageKey", System.currentTimeMillis());
            headImageView.setImageBitmap(pickedHead);
            showToast("头像已更新");
        }
    }
}
