/*
 * Base class for ad network adapters. internalLoad stores the caller's load listener and placement
 * id, then hands control to the subclass's loadCustomNetworkAd, which reports back through
 * mLoadListener. Subclasses supply readiness, expiry time, network name, SDK version and network
 * placement id. The base turns the expiry time into isExpired and reads eCPM from the AdSource
 * given through setAdSource. printInfo gathers all of these into one JSON log line.
 */
package com.minovik.common.admore;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.minovik.common.admore.beans.AdSource;
import com.minovik.common.admore.beans.AdSourceConf;
import com.minovik.common.admore.listener.AMCustomLoadListener;
import com.minovik.common.admore.listener.AMEventInterface;
import com.minovik.common.admore.util.AdmoreLogWarp;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AMBaseAdAdapter {
    private static final String TAG = "BaseAdapter";

    protected String placementId;
    protected AdSource adSource;
    protected AMEventInterface mDownloadListener;

    protected AMCustomLoadListener mLoadListener;

    private void cleanLoadListener() {
        this.mLoadListener = null;
    }

    /**
     * The listener and placement id are stored before loadCustomNetworkAd runs, so a subclass that
     * reports inside that call already sees them; final keeps this order for every subclass.
     */
    public final void internalLoad(Context context, AdSourceConf adSourceConfList, Map<String, Object> localExtras, String placementId, AMCustomLoadListener customLoadListener) {
        this.mLoadListener = customLoadListener;
        this.placementId = placementId;
        loadCustomNetworkAd(context, adSourceConfList, localExtras);
    }

    public void setAdDownloadListener(AMEventInterface downloadListener) {
        mDownloadListener = downloadListener;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public AdSource getAdSource() {
        return this.adSource;
    }

    public abstract void loadCustomNetworkAd(Context context, AdSourceConf adSourceConfList, Map<String, Object> localExtras);

    public abstract boolean isAdReady();

    public abstract void destroy();

    /**
     * Compares against SystemClock.elapsedRealtime, so getExpireTimestamp must use that time base
     * (milliseconds since boot), not wall-clock time; e.g. expiry 5000 and current 5001 gives
     * true, while equal values give false.
     */
    public boolean isExpired() {
        long current = SystemClock.elapsedRealtime();
        Log.d(TAG, "current " + current);
        Log.d(TAG, "expire timestamp " + getExpireTimestamp());
        return current > getExpireTimestamp();
    }

    /**
     * Returns VALUE_NO_ECPM (0) when no AdSource has been set; otherwise it returns the source
     * price as a double.
     */
    public double getECPM() {
        return null != this.adSource ? adSource.getPrice().doubleValue() : Constant.VALUE_NO_ECPM;
    }

    public abstract long getExpireTimestamp();

    public abstract String getNetworkName();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkPlacementId();

    /**
     * JSONException is caught and only printed, so one bad value (e.g. a non-finite eCPM) drops
     * the whole log line instead of propagating.
     */
    public void printInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("placementId", getNetworkPlacementId());
            info.put("networkName", getNetworkName());
            info.put("isReady", isAdReady());
            info.put("isExpired", isExpired());
            info.put("expire timestamp", getExpireTimestamp());
            info.put("ecpm", getECPM());
            info.put("adSource", adSource);
            AdmoreLogWarp.json(TAG, info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
