// Stand-in for the Baidu Location SDK (LocationClientOption): only the scan span changes what the stand-in client does.
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;

    public void setOpenGps(boolean openGps) {}

    /**
     * Ignored here; the Baidu SDK converts fixes to this system.
     */
    public void setCoorType(String coorType) {}

    /** Milliseconds between reports; 0 or less reports once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
