/*
 * Shows the app's about screen. start or buildIntent opens it, onCreate inflates the layout, and
 * initViews wires up the back button, three clickable entries and a version label. The label joins
 * the package version name with a build number read from manifest meta-data. onClick sends the two
 * document entries to the in-app web page and the third to the shared update check.
 */
package xyz.velrorix.android.ui.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.manager.GlobalDataMananger;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.web.VelrorixWebActivity;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;

/**
 * @file：关于HeyChat 项目
 */
public class AboutActivity extends VelroRixBaseActivity implements View.OnClickListener {

    private VelroRixCommonTitleBar titleBar;
    private TextView versionTv;

    /**
     * Convenience launcher that uses the calling activity as the context for the intent.
     */
    public static void start(Activity base) {
        Intent intent = buildIntent(base);
        base.startActivity(intent);
    }

    public static Intent buildIntent(Activity base) {
        return new Intent(base, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.velrorix_layout_about);

        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBack(this);

        versionTv = findViewById(R.id.version_tv);

        findViewById(R.id.soft_right_velrorix_entrance).setOnClickListener(this);
        findViewById(R.id.privacy_velrorix_entrance).setOnClickListener(this);
        findViewById(R.id.check_velrorix_new_version).setOnClickListener(this);

        // With version name 1.4.2 and build meta-data 57, the label reads 版本：V1.4.2(57).
        versionTv.setText("版本：V" + getVersionName() + "(" + getJenkinsBuildNum() + ")");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; any other id does nothing.
        if (v.getId() == R.id.soft_right_velrorix_entrance) {
            VelrorixWebActivity.start(this, "http://static.example/agreement.html");

        } else if (v.getId() == R.id.privacy_velrorix_entrance) {
            VelrorixWebActivity.start(this, "http://static.example/privacy-guide.html");

        } else if (v.getId() == R.id.check_velrorix_new_version) {
            GlobalDataMananger.checkAppUpdate(this, false);
        }
    }

    /**
     * Reads the int meta-data entry under the key shown and turns it into text. If the package
     * lookup fails the result stays null, and string concatenation renders that as the word null.
     */
    private String getJenkinsBuildNum() {
        String value = null;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so an absent entry shows as (0) in the
            // label.
            value = String.valueOf(appInfo.metaData.getInt("JENKINS_BUILD_NUMBER"));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Falls back to an empty name if the package lookup fails, which gives a label such as
     * 版本：V(57).
     */
    private String getVersionName() {
        PackageManager manager = this.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

}
