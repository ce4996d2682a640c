package consent;

import android.app.Activity;

import ads.rewarded.RewardedAdListener;

import core.SdkCore;

import java.util.HashMap;

/**
 * Shared state for one ad unit. Subclasses decide readiness and perform the actual show.
 */
public abstract class BaseAdController {

    protected String placement;
    protected String statusMessage = "Ad is idle";
    protected final HashMap<String, String> extraParameters = new HashMap<>(2);
    protected Activity activity;
    protected String adFormat;
    protected String adUnit;
    protected String adUnitId;
    protected boolean loaded;
    protected long startTime;
    protected String adType;

    protected long showTime;
    protected long lastFailTime = 0L;
    public RewardedAdListener listener;
    protected boolean active;
    protected boolean loadFailed;
    protected boolean displayFailed;

    public BaseAdController(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * Checks the availability of Ad
     * @return true if Ad available to show otherwise false
     */
    abstract public boolean isAdReady();

    /**
     * If initialized, shows Ad. Otherwise defer showing Ad to right after initialization.
     */
    public void showAd(final String placement) {
        // Keywords are refreshed before every show attempt, whether it is deferred or not.
        TargetingManager.getInstance().refresh();
        if (SdkCore.getInstance().isInitialized()) {
            doShowAd(placement);
        } else {
            // Before SDK initialization the show is queued and runs after init, with the same
            // placement.
            SdkCore.getInstance().runWhenInitialized(activity, () -> runDeferredShow(placement));
        }
    }

    /**
     * Starts a load: records the placement and start time, marks the unit active and reports the
     * request.
     */
    public void loadAd(String placement) {
        this.placement = placement;
        startTime = System.currentTimeMillis();
        active = true;
        AdEvents.reportAdRequest(adFormat, adUnitId, placement);
    }

    /**
     * Keeps the status of a show attempt (null when it goes ahead) and reports it.
     */
    public void recordState(String placement, String status) {
        statusMessage = status;
        AdEvents.reportAdShow(adFormat, adUnitId, placement, status);
        resetFailTimer(placement, status);
    }

    /**
     * Shows Ad without a placement.
     */
    public void show() {
        showAd(null);
    }

    /**
     * Builds an error message appenging error reason and time interval between failures (if any).
     * @param extraError the reason for this Ad load error
     */
    public String buildErrorMessage(final String extraError) {
        // A null reason returns null and leaves the failure timer untouched.
        if (extraError == null) {
            return null;
        } else {
            String error = extraError + ", Reason: " + statusMessage;
            long now = System.currentTimeMillis();
            // append previous failed interval
            if (lastFailTime != 0L) {
                // The interval is in ms; failures 1500 ms apart append ", Failed interval: 1500".
                error += ", Failed interval: " + (now - lastFailTime);
            }
            lastFailTime = now;
            return error;
        }
    }

    /**
     * Resets the failure timer when no status message is given.
     */
    public void resetFailTimer(String placement, String statusMessage) {
        // Only a null status clears the timer, so the next failure message has no interval.
        if (statusMessage == null) {
            lastFailTime = 0L;
        }
    }

    public long elapsedSince(final long time) {
        return System.currentTimeMillis() - time;
    }

    private void runDeferredShow(final String placement) {
        doShowAd(placement);
    }

    /**
     * Concrete implementation is required.
     */
    public abstract void doShowAd(final String placement);
}
