package extension;

import android.app.Activity;
import android.content.Intent;

import game.sdk.helper.PlatformHelper;

/**
 * The game activity's extension, registered as a result handler; keeps the last result it got.
 */
public class ActivityExtension implements PlatformHelper {
    protected final Activity activity;
    public int lastRequestCode = -1;
    public int lastResultCode;
    public Intent lastData;

    public ActivityExtension(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastData = data;
    }
}
