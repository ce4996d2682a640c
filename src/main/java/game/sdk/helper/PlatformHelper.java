package game.sdk.helper;

import android.content.Intent;

/**
 * A handler of activity results, registered with SugarActivity.
 */
public interface PlatformHelper {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
