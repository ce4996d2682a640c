/*
 * Points the SDK code at the app's link colour resource.
 */
package res;

import com.classic.wood.block.puzzle.games.R;

public final class ColorRes {
    public static final int linkColor = R.color.oxsdk_link;
}
