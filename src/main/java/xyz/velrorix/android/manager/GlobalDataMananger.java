/*
 * Caches app-wide data in the global MMKV store: the province/city tree from the server, the
 * device id, per-key emoji positions and when the update dialog was last shown. The city tree is
 * stored as JSON, and province and city lookups parse it again on each call. checkAppUpdate checks
 * a forced-update rule before an optional one, and it shows a toast only when neither dialog opens
 * and the check is not silent. initDeviceId settles the id on a background executor, so
 * getDeviceId returns the default until that task writes.
 */
package xyz.velrorix.android.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.velrorix.lib.toast.ToastUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.AreaBean;
import xyz.velrorix.android.bean.VelrorixUpdateBean;
import xyz.velrorix.android.network.SilentBizCallback;
import xyz.velrorix.android.service.GlobalDataService;
import xyz.velrorix.android.service.response.CityListResponse;
import xyz.velrorix.android.service.response.VelrorixAppUpdateResponse;
import xyz.velrorix.android.ui.VelrorixUpdateAppDialogActivity;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.DeviceIdUtils;
import xyz.velrorix.android.util2.ExecutorHolder;
import xyz.velrorix.android.util2.JsonUtils;
import xyz.velrorix.android.util2.MmkvStoreFactory;
import xyz.velrorix.android.util2.StringUtils;

public class GlobalDataMananger {
  public static void initCities() {
    ServiceFactory.create(GlobalDataService.class)
        .initCities()
        .enqueue(new SilentBizCallback<CityListResponse>() {
          @Override public void onBizSuccess(CityListResponse response) {
            super.onBizSuccess(response);
            storeCachedCities(response.getData());
          }
        });
  }

  /**
   * Parses the cached JSON on each call; the TypeToken keeps the list's element type for Gson.
   */
  public static List<AreaBean> getCachedCities() {
    String cachedCityStr =
        MmkvStoreFactory.getGlobalStore().getString("global_cities", null);
    return JsonUtils.fromJson(
        cachedCityStr,
        new TypeToken<List<AreaBean>>() {
        }.getType()
    );
  }

  public static void storeCachedCities(List<AreaBean> cities) {
    MmkvStoreFactory.getGlobalStore().putString("global_cities", JsonUtils.toJson(cities));
  }

  public static void updateLastUpdateDialog() {
    MmkvStoreFactory.getGlobalStore().putLong("last_update_dialog", System.currentTimeMillis());
  }

  /**
   * interval is in days: an interval of 3 needs 3 × 86,400,000 = 259,200,000 ms since the last
   * recorded show. With nothing recorded lastShow is 0, so any small interval passes.
   */
  public static boolean shouldShowUpdateDialog(long interval) {
    long lastShow =
        MmkvStoreFactory.getGlobalStore().getLong("last_update_dialog", 0);
    return System.currentTimeMillis() - lastShow > interval * DateUtils.DAY_IN_MILLIS;
  }

  /**
   * Returns province names in cache order, or an empty list when nothing is cached.
   */
  public static List<String> getProvinceList() {
    List<AreaBean> cachedCities = getCachedCities();
    List<String> provinces = new ArrayList<>();
    if (cachedCities != null && cachedCities.size() > 0) {
      for (AreaBean areaBean : cachedCities) {
        provinces.add(areaBean.getName());
      }
    }
    return provinces;
  }

  /**
   * Reconciles the id in device storage with the one in MMKV, using the device copy as the MMKV
   * default. If the device copy is empty but MMKV holds a value, that value is restored to the
   * device. The final id goes back into MMKV, and a new one is generated only when both are empty.
   * Any exception is logged and nothing is written to MMKV.
   */
  public static void initDeviceId() {
    ExecutorHolder.getCommonExecutor().execute(new Runnable() {
      @Override public void run() {
        try{
          MMKV kv = MmkvStoreFactory.getGlobalStore();
          String deviceId = DeviceIdUtils.readDeviceId(AppContextHolder.getContext());
          String storedId = kv.getString("key_device_id", deviceId);
          if (storedId != null) {
            if (StringUtils.isEmpty(deviceId) && !storedId.equals(deviceId)) {
              if (StringUtils.isEmpty(deviceId) && !StringUtils.isEmpty(storedId)) {
                // the stored id is written back to the device storage and kept
                DeviceIdUtils.saveDeviceId(storedId, AppContextHolder.getContext());
                deviceId = storedId;
              }
            }
          }
          kv.putString("key_device_id", StringUtils.isEmpty(deviceId) ? DeviceIdUtils
              .generateDeviceId(AppContextHolder.getContext()) : deviceId);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public static String getDeviceId() {
    return MmkvStoreFactory.getGlobalStore().getString("key_device_id", "");
  }

  /**
   * Returns the matching province's area list; an unknown province or an empty cache gives a new
   * empty list. The comparison calls equals on province, so it must not be null.
   */
  public static List<String> getCityList(String province) {
    List<AreaBean> cachedCities = getCachedCities();
    List<String> cities = new ArrayList<>();
    if (cachedCities != null && cachedCities.size() > 0) {
      AreaBean areaBean = null;
      for (AreaBean area : cachedCities) {
        if (province.equals(area.getName())) {
          areaBean = area;
          break;
        }
      }
      if (areaBean != null) {
        return areaBean.getAreas();
      }
    }
    return cities;
  }

  /**
   * Each caller key gets its own slot by appending a fixed suffix.
   */
  public static void setEmojiPosition(String key, int position) {
    MmkvStoreFactory.getGlobalStore().putInt(key + "EMOJI_POS", position)
        .commit();
  }

  public static int getEmojiPosition(String key) {
    return MmkvStoreFactory.getGlobalStore().getInt(key + "EMOJI_POS", 0);
  }

  /**
   * With ignoreNoUpdate true the check is silent: the optional dialog obeys its remind interval
   * and no toast appears.
   */
  public static void checkAppUpdate(final Context context, final boolean ignoreNoUpdate) {
    ServiceFactory.create(GlobalDataService.class)
        .getAppUpdate().enqueue(new SilentBizCallback<VelrorixAppUpdateResponse>() {
      @Override public void onBizSuccess(VelrorixAppUpdateResponse response) {
        super.onBizSuccess(response);
        VelrorixUpdateBean velrorixUpdateBean = response.getData();
        if (velrorixUpdateBean != null) {
          VelrorixUpdateBean.UpdateBean forceUpdate = velrorixUpdateBean.getForce_update();
          if (forceUpdate != null) {
            forceUpdate = velrorixUpdateBean.getForce_update();
            boolean needForceUpdate;
            // A positive alert_under_build means every build below it matches; otherwise only the
            // listed builds match. Example: a threshold of 120 with version 118 forces the dialog.
            if (forceUpdate.getAlert_under_build() > 0) {
              needForceUpdate =
                  getVersionCode() < forceUpdate.getAlert_under_build();
            } else {
              needForceUpdate =  forceUpdate.getAlert_builds()
                  .contains(getVersionCode());
            }

            if (needForceUpdate) {
              // Forced updates ignore the remind interval and return before the optional rule is
              // checked.
              VelrorixUpdateAppDialogActivity.start(
                  context,
                  forceUpdate.getTitle(),
                  forceUpdate.getBody(),
                  true,
                  velrorixUpdateBean.getUpdate_link()
              );
              return;
            }
          }
          VelrorixUpdateBean.UpdateBean update = velrorixUpdateBean.getUpdate();
          if (update != null) {
            boolean needUpdate;
            if (update.getAlert_under_build() > 0) {
              needUpdate = getVersionCode() < update.getAlert_under_build();
            } else {
              needUpdate = update.getAlert_builds().contains(getVersionCode());
            }
            // Only silent checks apply the remind interval; a user-triggered check shows the
            // dialog whenever the build rule matches.
            if (ignoreNoUpdate && !shouldShowUpdateDialog(update.getRemind_interval())) {
              needUpdate = false;
            }
            if (needUpdate) {
              VelrorixUpdateAppDialogActivity.start(
                  context,
                  update.getTitle(),
                  update.getBody(),
                  false,
                  velrorixUpdateBean.getUpdate_link()
              );
              return;
            }
          }

          // Reached only when no dialog opened; null data skips this as well, so nothing is shown
          // in that case.
          if (!ignoreNoUpdate) {
            ToastUtils.makeText(
                AppContextHolder.getContext(),
                "已经是最新版本"
            ).show();
          }
        }
      }
    });
  }

  /**
   * Returns 0 when the package lookup fails, which counts as below any positive alert_under_build.
   */
  private static long getVersionCode() {
    PackageManager pm = AppContextHolder.getContext().getPackageManager();
    try {
      PackageInfo pi = pm.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
      return pi.getLongVersionCode();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return 0;
  }
}
