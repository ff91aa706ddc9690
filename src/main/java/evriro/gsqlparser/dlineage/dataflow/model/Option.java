package evriro.gsqlparser.dlineage.dataflow.model;

import evriro.gsqlparser.EDbVendor;

/**
 * Settings of an analysis run: the database vendor.
 */
public class Option {

    /**
     * Null until setVendor is called.
     */
    private EDbVendor vendor;

    public EDbVendor getVendor() {
        return vendor;
    }

    public void setVendor(EDbVendor vendor) {
        this.vendor = vendor;
    }
}
