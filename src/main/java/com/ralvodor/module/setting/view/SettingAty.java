/*
 * Builds a five-row text list whose tap positions map to actions through the ROW_ constants.
 * Password and feedback rows open other screens, and the cache row empties the internal and
 * external cache directories and reports the size freed. The logout row asks for confirmation
 * first, then clears the session, notifies listeners and returns to login. The row order in
 * findViewById and the constants must stay in step, or taps run the wrong action.
 */
package com.ralvodor.module.setting.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.SettingChangePasswordActivity;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.util.AppInitializer;
import com.ralvodor.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings: change the password, send feedback, clear the cache, the app's version, and sign
 * out.
 */
public class SettingAty extends SimpleTitleActivity {

    /**
     * These indices are list positions. Each must equal the order in which its row is added to
     * rows below.
     */
    private static final int ROW_PASSWORD = 0;
    private static final int ROW_FEEDBACK = 1;
    private static final int ROW_CACHE = 2;
    private static final int ROW_VERSION = 3;
    private static final int ROW_LOGOUT = 4;

    private ListView listView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_list);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.setting_title);
        listView = (ListView) findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.account_change_password_title));
        rows.add(getString(R.string.feedback_title));
        rows.add(getString(R.string.setting_clear_cache));
        // The version row embeds the package's versionName. It is blank when that name is missing
        // or cannot be read.
        rows.add(getString(R.string.setting_version, versionName()));
        rows.add(getString(R.string.setting_logout));
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_text_row, rows));
    }

    private String versionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case ROW_PASSWORD:
                        startActivity(new Intent(SettingAty.this, SettingChangePasswordActivity.class)
                                .putExtra("backString", getString(R.string.setting_title)));
                        break;
                    case ROW_FEEDBACK:
                        startActivity(new Intent(SettingAty.this, FeedbackAty.class));
                        break;
                    case ROW_CACHE:
                        clearCache();
                        break;
                    case ROW_LOGOUT:
                        confirmLogout();
                        break;
                    // The version row only shows information, so a tap on it, or on any unknown
                    // position, does nothing.
                    case ROW_VERSION:
                    default:
                        break;
                }
            }
        });
    }

    private void clearCache() {
        // The external cache dir can be null, for example when shared storage is unavailable. It
        // is only counted when present.
        long freed = delete(getCacheDir());
        if (getExternalCacheDir() != null) {
            freed += delete(getExternalCacheDir());
        }
        // Reports whole kilobytes by integer division. For example, 5000 bytes freed shows as 4,
        // and anything under 1024 bytes shows as 0.
        ToastUtil.show(this, getString(R.string.setting_cache_cleared, freed / 1024));
    }

    /** Deletes what is inside dir; returns the bytes freed. */
    private static long delete(File dir) {
        long size = 0;
        // A null dir, or one that cannot be listed, frees nothing and returns 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion first empties a subdirectory and adds its bytes. The delete below can
                // then remove the now-empty directory. The directory's own length is never
                // counted.
                size += delete(file);
            } else {
                size += file.length();
            }
            // The result of delete is ignored. A file that cannot be removed is still counted in
            // the returned size.
            file.delete();
        }
        return size;
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.setting_logout_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the session first, then posts LogoutEvent on the event bus for
                        // any listeners. After that it opens login and closes settings, so the
                        // user cannot go back into a signed-out settings screen.
                        AppInitializer.logout(SettingAty.this);
                        EventBus.post(new LogoutEvent());
                        LoginHelper.startLogin(SettingAty.this, -1);
                        finish();
                    }
                }).show();
    }
}
