// Stand-in for com.google.android.gms.ads.RequestConfiguration (Google Mobile Ads SDK): the test
// devices and content rating that requests carry.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {

    private final List<String> testDeviceIds;
    private final String maxAdContentRating;

    private RequestConfiguration(List<String> testDeviceIds, String maxAdContentRating) {
        this.testDeviceIds = testDeviceIds;
        this.maxAdContentRating = maxAdContentRating;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setTestDeviceIds(testDeviceIds).setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();
        private String maxAdContentRating = "";

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds, maxAdContentRating);
        }
    }
}
