// Stand-in for Adjust's attribution (the Adjust SDK is not served).
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String network;
    public String campaign;
}
