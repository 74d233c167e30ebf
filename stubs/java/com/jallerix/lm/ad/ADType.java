// Stand-in for the jallerix ad SDK (com.jallerix.lm.ad): ad position types.
package com.jallerix.lm.ad;

public class ADType {
    public static final int FULL_SCREEN = 1;
}
