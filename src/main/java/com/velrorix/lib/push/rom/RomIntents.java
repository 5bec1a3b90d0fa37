/*
 * Loads per-manufacturer settings-screen descriptions from a JSON asset once, keeps the entry for
 * this device's manufacturer plus a default entry, and turns the component list for a requested
 * kind into ready-to-start Intents. getIntents prefers the device entry and falls back to the
 * default entry when the device entry is missing or has no components for that kind.
 */
package com.velrorix.lib.push.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrorix.lib.pushpermission.util.PushPermissionLog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description: 各厂商 ROM 的权限设置页，配置见 assets/push_rom_intents.json
 */
public class RomIntents {
  private static final String CONFIG = "push_rom_intents.json";
  private static final String DEFAULT_MANUFACTURER = "default";
  private static final String PACKAGE_HOLDER = "{package}";

  public enum IntentKind {
    AUTO_START,
    NOTIFICATION,
    LOCK_CLEAN
  }

  /**
   * Set from the last JSON entry whose manufacturer matches Build.MANUFACTURER, ignoring case;
   * null when none matches.
   */
  private ModelInfo rom;
  private ModelInfo fallback;

  public RomIntents(Context context) {
    List<ModelInfo> models = Collections.emptyList();
    try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG), "UTF-8")) {
      models = new Gson().fromJson(reader, new TypeToken<List<ModelInfo>>() {}.getType());
    } catch (Exception e) {
      PushPermissionLog.error("RomIntents", "load " + CONFIG + " failed: " + e);
    }
    // If loading throws, models stays empty, both entries stay null and getIntents returns an
    // empty list; for duplicate manufacturers the later entry overwrites the earlier one.
    for (ModelInfo model : models) {
      if (DEFAULT_MANUFACTURER.equalsIgnoreCase(model.manufacturer)) {
        fallback = model;
      } else if (Build.MANUFACTURER.equalsIgnoreCase(model.manufacturer)) {
        rom = model;
      }
    }
  }

  public IntentSet getIntents(Context context, IntentKind kind) {
    IntentSet set = new IntentSet();
    set.label = kind.name();
    set.intents = new ArrayList<>();
    List<ModelInfo.ComponentInfo> components = componentsOf(rom, kind);
    if (components == null || components.isEmpty()) {
      components = componentsOf(fallback, kind);
    }
    // With neither entry covering the kind, the set keeps its empty list rather than null.
    if (components != null) {
      for (ModelInfo.ComponentInfo info : components) {
        set.intents.add(toIntent(context, info));
      }
    }
    return set;
  }

  private static List<ModelInfo.ComponentInfo> componentsOf(ModelInfo model, IntentKind kind) {
    if (model == null) {
      return null;
    }
    switch (kind) {
      case AUTO_START:
        return model.autoStart;
      case NOTIFICATION:
        return model.notification;
      default:
        // LOCK_CLEAN is the only kind that reaches default.
        return model.lockClean;
    }
  }

  private static Intent toIntent(Context context, ModelInfo.ComponentInfo info) {
    Intent intent = info.actionName != null ? new Intent(info.actionName) : new Intent();
    if (info.packageName != null && info.className != null) {
      intent.setComponent(new ComponentName(info.packageName, info.className));
    } else if (info.packageName != null) {
      intent.setPackage(info.packageName);
    }
    if (info.category != null) {
      intent.addCategory(info.category);
    }
    if (info.setPath != null) {
      // {package} is replaced by this app's package, e.g. package:{package} becomes
      // package:com.example.app.
      intent.setData(Uri.parse(info.setPath.replace(PACKAGE_HOLDER, context.getPackageName())));
    }
    // The single param goes before the params list, so when a name repeats, the list's value wins
    // as the later putExtra.
    List<ModelInfo.ParamType> params = new ArrayList<>();
    if (info.param != null) {
      params.add(info.param);
    }
    if (info.params != null) {
      params.addAll(info.params);
    }
    for (ModelInfo.ParamType param : params) {
      String value = param.value == null ? null : param.value.replace(PACKAGE_HOLDER, context.getPackageName());
      if ("int".equals(param.type)) {
        // An int param must hold a decimal number; a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        intent.putExtra(param.name, Integer.parseInt(value));
      } else {
        intent.putExtra(param.name, value);
      }
    }
    // NEW_TASK lets the intent be started from a non-Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }
}
