// Stand-in for the outside ad controller library's factory.
package com.appad.sdk.core.controller.api;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

public class AdControllerFactory {
    public static AdController create(Context context, AdInfo adInfo, String typeTag) {
        return new AdController(adInfo.getAppInfo().getKey() + "/" + typeTag);
    }
}
