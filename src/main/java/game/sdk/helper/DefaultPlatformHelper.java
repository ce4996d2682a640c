package game.sdk.helper;

import android.content.Intent;

import com.teltano.sugar.SugarActivity;

/**
 * The activity's own platform helper; it takes no activity result of its own.
 */
public class DefaultPlatformHelper implements PlatformHelper {
    protected final SugarActivity activity;

    public DefaultPlatformHelper(SugarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
