/*
 * Stand-in for an HMS API (HMS Core links apps to Huawei's servers, which can't be reached here):
 * names a service an HuaweiApiClient is built for.
 */
package com.huawei.hms.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
