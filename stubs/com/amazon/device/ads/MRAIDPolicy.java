// Stand-in for Amazon Publisher Services (not served).
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }
