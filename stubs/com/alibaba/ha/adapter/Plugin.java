// Stand-in for the monitoring SDK's plugin names, which no package registry serves.
package com.alibaba.ha.adapter;

public enum Plugin {
    bizErrorReporter,
    networkmonitor,
    watch
}
