/*
 * Abstract contract for one ad network: a subclass starts that network's SDK from the server's
 * extra settings and reports the SDK's version, name and class name. The three status lists
 * default to empty, so a network that declares no providers, activities or services overrides none
 * of them.
 */
package com.minovik.common.admore;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of each ad network's init manager: starts the network's SDK, and names the SDK and the
 * components it declares.
 */
public abstract class AMInitMediation {

    public abstract void initSDK(Context context, Map<String, Object> serverExtra);

    public abstract String getNetworkVersion();

    public abstract String getNetworkName();

    public abstract String getNetworkSDKClass();

    public List<String> getProviderStatus() {
        return Collections.emptyList();
    }

    public List<String> getActivityStatus() {
        return Collections.emptyList();
    }

    public List<String> getServiceStatus() {
        return Collections.emptyList();
    }
}
