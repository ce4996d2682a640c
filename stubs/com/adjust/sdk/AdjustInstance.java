// Stand-in for Adjust's default instance (the Adjust SDK is not served): the attribution is
// null until one is set.
package com.adjust.sdk;

public class AdjustInstance {
    public AdjustAttribution attribution;

    public AdjustAttribution getAttribution() {
        return attribution;
    }
}
