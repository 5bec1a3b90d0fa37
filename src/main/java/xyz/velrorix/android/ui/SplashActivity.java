/*
 * Splash screen that lets the app run only after the camera and external-storage permissions are
 * granted. The boolean flag "splash_guide_v1" in the MMKV flags store picks the path. On first
 * runs the guide fragment is added and the permissions are requested, and granting them sets the
 * flag. On later runs, granting the permissions starts MainActivity and closes the splash. Denying
 * them on either path finishes the activity.
 */
package xyz.velrorix.android.ui;

import android.Manifest;
import android.os.Bundle;

import com.velrorix.lib.permission.PermissionCallback;
import com.velrorix.lib.permission.PermissionManager;
import com.tencent.mmkv.MMKV;

import java.util.List;

import xyz.velrorix.android.MainActivity;
import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.guide.GuideFragment;
import xyz.velrorix.android.util2.MmkvStoreFactory;

public class SplashActivity extends VelroRixBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_splash);

        final MMKV kv = MmkvStoreFactory.getFlagsStore();

        if(!kv.decodeBool("splash_guide_v1")){
            //没有同意引导页 需要显示引导页
            if (savedInstanceState == null) {
                // Added only on first creation; after recreation the fragment manager restores the
                // existing fragment, so adding it again would stack a second copy.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new GuideFragment()).commit();
            }
            PermissionManager.requestPermissions(SplashActivity.this, new PermissionCallback() {
                @Override
                public void onGranted(List<String> granted) {
                    // The flag is written only on grant, so after a denial the guide shows again
                    // on the next launch.
                    kv.encode("splash_guide_v1",true);
                }

                @Override
                public void onDenied(List<String> denied) {
                    //直接结束app 不让使用
                    finish();
                }
            },  Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            //同意过引导页 直接跳转主页
            PermissionManager.requestPermissions(SplashActivity.this, new PermissionCallback() {
                @Override
                public void onGranted(List<String> granted) {
                    MainActivity.start(SplashActivity.this);
                    // Finishing after starting the main screen keeps the splash out of the back
                    // stack.
                    SplashActivity.this.finish();
                }

                @Override
                public void onDenied(List<String> denied) {
                    //直接结束app 不让使用
                    finish();
                }
            }, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


}
