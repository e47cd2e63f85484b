/*
 * Shows and edits the signed-in member's profile: avatar, name, address, phone number and
 * password. The profile comes from the launching intent, either as "infoBean" or built from
 * "USER_INFO"; if neither is there, it is fetched through userModel. Each row opens a sub-screen
 * with startActivityForResult, and onActivityResult sends the returned values to userModel. Every
 * userModel request shares responseListener, whose InfoResponseHandler routes answers by reqId to
 * handleSelfInfo or handleUpdate. The avatar passes through pick, compress, crop, upload and
 * profile update. The base-class hooks must call findViewById before setListener and processBiz,
 * because both use the views it stores.
 */
package com.ralvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import com.ralvodor.R;
import com.ralvodor.bean.Image;
import com.ralvodor.event.UserInfoEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.ImageUploader;
import com.ralvodor.http.ImageUploader.UploadListener;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.MemberUpdateParseBean;
import com.ralvodor.parseBean.SelfInfoParseBean;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.BitmapUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LocationUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ImageOptionsFactory;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlUtil;
import com.ralvodor.util.AddressUtil;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.v3.model.UserModel;
import com.ralvodor.view.dialog.ActionListDialog;
import com.ralvodor.view.dialog.ActionListDialog.ItemClickListener;
import com.imageloader.DisplayConfig;
import com.imageloader.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for every row and for the back button, and onClick dispatches
 * on the view id.
 */
public class UserSettingAct extends FrameBaseActivity {

    /**
     * These request codes are matched in onActivityResult. The address and phone screens use the
     * literal codes 888 and 1002 instead.
     */
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_CROP_IMAGE = 3;
    private static final int REQUEST_USERNAME = 100;

    private MemberInfoParseBean memberInfo;
    private UserInfoParseBean.InfoBean userInfo;
    private ActionListDialog avatarDialog;
    private ImageView avatarView;
    private RelativeLayout iconLayout;
    private RelativeLayout nameLayout;
    private TextView nameText;
    private TextView phoneText;
    private TextView backText;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private int province, city;
    private File cropFile;
    private View addressView;
    private View phoneView;
    private View passwordView;
    private View leftButton;
    private TextView titleText;
    private ImageLoader2 imageLoader;
    private DisplayConfig displayOptions;
    private Dialog loadingDialog;
    /**
     * Set after an upload succeeds and consumed in handleUpdate, so the success analytics event
     * fires once per avatar change and not for name or address updates.
     */
    private boolean avatarUploaded;
    /**
     * One callback object serves every userModel request, and InfoResponseHandler tells the
     * replies apart by reqId.
     */
    private HttpCallback responseListener = new InfoResponseHandler();
    private UserModel userModel = new UserModel();

    @Override
    public void onClick(View v) {
        // A single intent is created up front, and each branch sets its own target class and
        // extras.
        final Intent intent = new Intent();

        switch (v.getId()) {

            case R.id.img_avatar:
            case R.id.rel_userhome_icon:

                // 上传头像
                showAvatarDialog();
                break;

            case R.id.rel_userhome_name:

                // 编辑姓名
                if (memberInfo != null) {
                    intent.setClass(UserSettingAct.this, UserHomeNameAty.class);
                    // The current name is passed so the editor starts from it. The new name comes
                    // back under REQUEST_USERNAME with result code 999.
                    intent.putExtra("username", memberInfo.data.name);
                    intent.putExtra("backString", getString(R.string.usersetting_title));
                    startActivityForResult(intent, REQUEST_USERNAME);
                }

                break;

            case R.id.relAddressInfo:
                // The address cache is cleared before the province picker opens. That picker
                // returns result 999 with "pid" and "cid" under request 888.
                AddressUtil.clearCache(getApplicationContext());
                intent.setClass(UserSettingAct.this, AddressProvinceAct.class);
                intent.putExtra("infoBean", memberInfo);
                intent.putExtra("backString", getString(R.string.usersetting_title));
                startActivityForResult(intent, 888);
                break;
            case R.id.relUpdatePhone:
                intent.setClass(UserSettingAct.this, PhoneVerificationActivity.class);
                // The phone screen reports a new number through result code 1003 with a "phone"
                // extra. onActivityResult handles that for any request code.
                intent.putExtra("VERIFICATON_TYPE", 3);
                startActivityForResult(intent, 1002);
                break;
            case R.id.relPassword:
                intent.setClass(UserSettingAct.this, SettingChangePasswordActivity.class);
                intent.putExtra("backString", getString(R.string.usersetting_title));
                startActivity(intent);
                break;
            case R.id.navi_bar_leftbtn:
                // Posts a refresh event and returns memberInfo under result 1002, so the caller
                // gets the edited profile.
                EventBus.post(new UserInfoEvent());
                UserSettingAct.this.setResult(1002,new Intent().putExtra("infoBean",memberInfo));
                finish();
                break;

            default:
                break;
        }
    }

    private void showAvatarDialog() {

        // The dialog is built on first use and reused afterwards. addDialog hands it to the base
        // activity.
        if (avatarDialog == null) {
            final ArrayList<String> arr = new ArrayList<String>();
            // Item order fixes the positions handled below: 0 shows the large avatar, 1 changes
            // it.
            arr.add(getString(R.string.usersetting_big_avater));
            arr.add(getString(R.string.usersetting_change_avater));

            ItemClickListener listener = new ItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {

                    switch (position) {
                        case 0:
                            // 看大头像
                            if (memberInfo != null && memberInfo.data != null && !TextUtils.isEmpty(memberInfo.data.photo)) {
                                Intent intent = new Intent();
                                intent.setClass(UserSettingAct.this, BigImageActivity.class);
                                Bundle bundle = new Bundle();
                                // Plain ArrayList holding one URL, passed through putSerializable.
                                ArrayList<String> arrayList = new ArrayList<String>();
                                arrayList.add(memberInfo.data.photo);
                                bundle.putSerializable("pics", arrayList);
                                bundle.putInt("position", 0);
                                bundle.putBoolean("from", true);
                                intent.putExtras(bundle);
                                UserSettingAct.this.startActivity(intent);
                            }
                            break;
                        case 1:
                            // 从相册上传头像
                            pickImage();
                            break;

                        default:
                            break;
                    }
                }
            };

            avatarDialog = new ActionListDialog(this);
            avatarDialog.setItems(arr);
            avatarDialog.setOnItemClickListener(listener);
            addDialog(avatarDialog);
        }

        avatarDialog.show();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_usersetting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.error("" + requestCode + " resultCode=" + resultCode);
        // Checked apart from the request-code chain below, so a phone result is applied whatever
        // request produced it.
        if (resultCode == 1003 && data != null) {
            String phone = data.getStringExtra("phone");
            phoneText.setText(phone);
        }
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == MediaSelectActivity.RESULT_SELECTED && data != null) {

            // 选中了图片
            ArrayList<Image> arr = data.getParcelableArrayListExtra("selectImages");
            // The picker was limited to one image, so only the first entry is used.
            if (arr != null && arr.size() > 0) {

                Uri uri = null;
                if (!TextUtils.isEmpty(arr.get(0).path)) {
                    // If compression returns a path, that copy is recorded in
                    // MediaPickerUtil.pickedPaths and cropped. Otherwise the original path is
                    // cropped.
                    String path = BitmapUtil.compressImage(arr.get(0).path, -1);
                    if (!TextUtils.isEmpty(path)) {
                        MediaPickerUtil.pickedPaths.add(path);
                        uri = UrlUtil.toUri(path);
                    } else {
                        uri = UrlUtil.toUri(arr.get(0).path);
                    }
                }
                // Asks for a 400 by 400 square crop. The cropped file comes back under
                // REQUEST_CROP_IMAGE.
                cropImage(uri, 400, 400, REQUEST_CROP_IMAGE);
            }
            // The selection is cleared whether or not an image was returned.
            MediaPickerUtil.clearSelection();
        } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == RESULT_OK && data != null) {
            // The crop result's data URI is a file path, which uploadAvatar decodes and uploads.
            uploadAvatar(data.getData());
        } else if (requestCode == 888 && resultCode == 999) {
            String pid = data.getStringExtra("pid");
            String cid = data.getStringExtra("cid");
            // The server reply goes to handleUpdate, which reads province and city back from the
            // response and displays them.
            userModel.updateAddress(pid, cid, responseListener);
        } else if (requestCode == REQUEST_USERNAME && resultCode == 999) {

            String username = data.getStringExtra("username");
            if (!TextUtils.isEmpty(username)) {
                // An empty name is ignored and no request is sent.
                userModel.updateUsername(username, responseListener);
            }
        }
    }

    /**
     * The cropped bitmap is shown at once, before the upload finishes. The progress dialog shown
     * here is dismissed when the upload fails, or once the profile update answers or fails.
     */
    private void uploadAvatar(Uri uri) {

        if (uri != null) {

            // The image is decoded from the URI's path, so it must be a local file URI.
            Bitmap img = BitmapFactory.decodeFile(uri.getPath());
            avatarView.setImageBitmap(img);
            ProgressDialogUtil.show(UserSettingAct.this, getString(R.string.uploading_image));

            // The file is uploaded by path. The trailing argument is passed as null.
            ImageUploader.getInstance().upload(uri.getPath(), new UploadListener() {

                @Override
                public void onSuccess(UploadImageParseBean data) {

                    // On success the temporary crop is removed and the returned URL is sent as a
                    // profile update. The progress dialog then closes in handleUpdate or in the
                    // update's failure branch.
                    if (data != null) {
                        deleteTempAvatar();
                        avatarUploaded = true;
                        String url = data.imageurl;
                        userModel.updatePhoto(url, responseListener);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    ProgressDialogUtil.dismiss();
                    ToastUtil.show(UserSettingAct.this, R.string.userinfo_setting_fail);
                }

                // Removes temp_avatar.jpg from the "CropImage" storage directory, and only when
                // that directory path is non-empty and the file exists.
                private void deleteTempAvatar() {
                    String path = StorageUtil.getDir("CropImage");
                    if (!TextUtils.isEmpty(path)) {
                        File f = new File(path, "temp_avatar.jpg");
                        if (f.exists()) {
                            f.delete();
                            LogUtil.debug((Object) ("删除缓存文件...f==" + f.getAbsolutePath()));
                        }
                    }
                }
            }, null);
        }
        // Runs even when uri is null, so no stale selection is left behind.
        MediaPickerUtil.clearSelection();
    }

    private void pickImage() {

        // Clearing first keeps an earlier selection from carrying into this pick.
        MediaPickerUtil.clearSelection();
        Intent intent = new Intent(getBaseContext(), MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void cropImage(Uri source, int outputX, int outputY, int requestCode) {

        // An aspect of 1:1 keeps the crop square. outputX and outputY set its pixel size.
        Intent intent = new Intent(this, CropImage.class);
        intent.setData(source);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);    //x、y方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);      //输出大小
        intent.putExtra("outputY", outputY);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void findViewById() {
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        iconLayout = (RelativeLayout) findViewById(R.id.rel_userhome_icon);
        nameLayout = (RelativeLayout) findViewById(R.id.rel_userhome_name);
        // nameText, addressText and phoneText are all the tv_right child of their own row.
        // Searching within each row gives three different views for the same id.
        nameText = (TextView) nameLayout.findViewById(R.id.tv_right);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        backText = (TextView) findViewById(R.id.text_back);
        addressView = findViewById(R.id.ly_address_info);
        phoneView = findViewById(R.id.relUpdatePhone);
        passwordView = findViewById(R.id.relPassword);
        addressLayout = (RelativeLayout) findViewById(R.id.relAddressInfo);
        // The address text is looked up inside ly_address_info, while clicks are taken on
        // relAddressInfo.
        addressText = (TextView) addressView.findViewById(R.id.tv_right);
        phoneText = (TextView) phoneView.findViewById(R.id.tv_right);
    }

    @Override
    public void onBackPressed() {
        // Gives the caller the same result as the navigation button, but posts no UserInfoEvent.
        setResult(1002,new Intent().putExtra("infoBean",memberInfo));
        finish();
    }

    @Override
    protected void setListener() {
        avatarView.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Records an analytics event each time the screen is set up.
        MobclickAgent.onEvent(this, "CLK_USERINFO_SELF");
        // Writes the label of each settings row.
        NetworkUtil.setHint(iconLayout, "", getString(R.string.userhome_icon), "");
        NetworkUtil.setHint(nameLayout, "", getString(R.string.userhome_name), "");
        NetworkUtil.setHint(addressView, "", getString(R.string.setting_address), "");
        NetworkUtil.setHint(phoneView, "", getString(R.string.setting_mobile), "");
        NetworkUtil.setHint(passwordView, "", getString(R.string.setting_password), "");
        addressText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        phoneText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.usersetting_title);
        imageLoader = ImageLoader2.getInstance();
        displayOptions = ImageOptionsFactory.getDefaultOptions();

        // The phone number shown comes from the stored "mobile" preference, not from memberInfo.
        phoneText.setText(SharedPrefs.get("mobile", ""));
        // "infoBean" takes priority. Otherwise five fields are copied from "USER_INFO", with
        // memberid turned into a string by concatenation.
        memberInfo = getIntent().getParcelableExtra("infoBean");
        if (memberInfo == null) {
            // 没有传入infoBean时, 用USER_INFO构造成员信息
            userInfo = (UserInfoParseBean.InfoBean) getIntent().getSerializableExtra("USER_INFO");
            if (userInfo != null) {
                memberInfo = new MemberInfoParseBean();
                memberInfo.data = new MemberInfoParseBean.Data();
                memberInfo.data.imid = userInfo.imid;
                memberInfo.data.name = userInfo.name;
                memberInfo.data.photo = userInfo.photo;
                memberInfo.data.mobile = userInfo.mobile;
                memberInfo.data.memberid = userInfo.memberid + "";
            }
        }

        // With a profile available it is shown at once. Otherwise the back label changes and the
        // profile is fetched, and the reply arrives in handleSelfInfo.
        if (memberInfo != null && memberInfo.data != null) {
            setUserInfo(memberInfo.data.name, memberInfo.data.photo);
        } else {
            backText.setText(R.string.classguide4);
            userModel.fetchSelfInfo(responseListener);
        }
        // The address always comes from preferences, whichever way the profile was obtained.
        refreshAddress();
    }

    public void setUserInfo(String name, String photo) {
        nameText.setText(name);
        // The avatar is requested as a thumbnail with size parameter 70.
        imageLoader.displayImage(ImageUrlUtil.getThumbUrl(photo, 70), avatarView, displayOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * province and city are stored indexes into the lists from LocationUtil, and -1 means unset.
     * For example, province 2 and city 0 display as the third province name, a space, then that
     * province's first city. With only the province set, its name appears alone. With both unset,
     * the text is left unchanged.
     */
    private void refreshAddress() {
        province = SharedPrefs.get("province", -1);
        city = SharedPrefs.get("city", -1);
        if (province != -1 && city != -1) {
            List<String> arrayList = LocationUtil.getProvinces(this);
            String provinceString = arrayList.get(province);
            List<String> ciertyList = LocationUtil.getCities(UserSettingAct.this, province);
            String cityString = ciertyList.get(city);
            if (!TextUtils.isEmpty(provinceString) && !TextUtils.isEmpty(cityString)) {
                addressText.setText(provinceString + " " + cityString);
            } else {
                // Empty names leave a single space in the field.
                addressText.setText("" + " " + "");
            }
        } else if (province != -1) {
            List<String> arrayList = LocationUtil.getProvinces(this);
            String provinceString = arrayList.get(province);
            if (!TextUtils.isEmpty(provinceString)) {
                addressText.setText(provinceString);
            } else {
                addressText.setText("");
            }
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    private void handleSelfInfo(SelfInfoParseBean data) {

        // A null reply is treated as error code -1 with a null message and passed to
        // HttpErrorHandler.
        int code = (data == null) ? -1 : data.errcode;
        String msg = (data == null) ? null : data.errmsg;
        if (code == 0) {
            // The server's profile replaces whatever came from the intent.
            memberInfo = data.getUserInfo();
            if (memberInfo.data != null) {
                setUserInfo(memberInfo.data.name, memberInfo.data.photo);
            }
        } else {
            HttpErrorHandler.handle(this, code, msg);
        }
    }

    /**
     * Applies a successful update to memberInfo and the views. It saves name and photo under three
     * preference keys and broadcasts a UserInfoEvent carrying both.
     */
    private void updateUserInfo(String name, String photo, int province, int city) {

        if (memberInfo != null && memberInfo.data != null) {
            memberInfo.data.name = name;
            memberInfo.data.photo = photo;
            setUserInfo(memberInfo.data.name, memberInfo.data.photo);
            SharedPrefs.put("userName", name);
            SharedPrefs.put("photo", photo);
            SharedPrefs.put("user_photo_temp", photo);
            EventBus.post(new UserInfoEvent(memberInfo.data.photo, memberInfo.data.name));
        }

        // Each value is stored in the field and also in a local copy used below.
        int p = this.province = province;
        int c = this.city = city;

        // Same display rules as refreshAddress, except that empty names become "" and the indexes
        // are written back to preferences, so a later refreshAddress shows the same address.
        if (p != -1 && c != -1) {
            List<String> arrayList = LocationUtil.getProvinces(this);
            String provinceString = arrayList.get(p);
            List<String> ciertyList = LocationUtil.getCities(UserSettingAct.this, p);
            String cityString = ciertyList.get(c);

            if (TextUtils.isEmpty(provinceString)) {
                provinceString = "";
            }
            if (TextUtils.isEmpty(cityString)) {
                cityString = "";
            }
            addressText.setText(provinceString + " " + cityString);
            SharedPrefs.put("province", province);
            SharedPrefs.put("city", city);
        } else if (province != -1) {
            List<String> arrayList = LocationUtil.getProvinces(this);
            String provinceString = arrayList.get(p);
            addressText.setText(provinceString);
            SharedPrefs.put("province", province);
            SharedPrefs.put("city", city);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the picker's cached files when the screen goes away.
        MediaPickerUtil.clearCache(this);
        super.onDestroy();
    }

    /**
     * Handles both userModel requests. reqId is the string-resource id that names the endpoint.
     */
    private class InfoResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int reqId, String data) {

            switch (reqId) {
                case R.string.parent_member_self:
                    SelfInfoParseBean info = JsonUtil.fromJson(data, SelfInfoParseBean.class);
                    handleSelfInfo(info);
                    break;
                case R.string.parent_member_update:
                    handleUpdate(JsonUtil.fromJson(data, MemberUpdateParseBean.class));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int reqId, Throwable t) {
            switch (reqId) {
                // Only update failures close the progress dialog and show a toast. A failed
                // self-info fetch leaves the screen as it is.
                case R.string.parent_member_update:
                    ProgressDialogUtil.dismiss();
                    ToastUtil.show(UserSettingAct.this, R.string.userinfo_setting_fail);
                    break;
                default:
                    break;
            }
        }

        private void handleUpdate(MemberUpdateParseBean data) {

            // The dialog closes first, whatever the outcome or a null reply.
            ProgressDialogUtil.dismiss();

            if (data != null) {
                if (data.errcode != 0) {
                    HttpErrorHandler.handle(UserSettingAct.this, data.errcode, data.errmsg);
                } else {
                    updateUserInfo(data.name, data.photo, data.province, data.city);
                    Toast.makeText(UserSettingAct.this, R.string.userinfo_setting_success, Toast.LENGTH_SHORT).show();

                    // Any crop file still held is deleted after a successful update.
                    if (cropFile != null)
                        cropFile.delete();

                    // Clearing the flag keeps later name or address updates from logging an avatar
                    // success.
                    if (avatarUploaded) {
                        avatarUploaded = false;
                        MobclickAgent.onEvent(UserSettingAct.this, "CLK_UPDATE_SELF_SUCCESS");
                    }
                }
            }
        }
    }
}
