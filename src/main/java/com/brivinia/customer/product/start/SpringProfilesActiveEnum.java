/*
 * Lists three fixed constants, dev, prod and test, whose name() strings stay lowercase.
 */
package com.brivinia.customer.product.start;

public enum SpringProfilesActiveEnum {
    dev,
    prod,
    test;

}
