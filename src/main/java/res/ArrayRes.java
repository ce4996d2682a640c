/*
 * Gives the SDK code the app's R id of the policy URL array.
 */
package res;

import com.classic.wood.block.puzzle.games.R;

public final class ArrayRes {
    public static final int policyUrls = R.array.oxsdk_policy_urls;
}
