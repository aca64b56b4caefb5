/*
 * Stand-in for the ad service's SDK (see AdUnionTool): an ad request's slot.
 */
package com.liquid.union.sdk;

public class UnionAdSlot {
    int adCount = 1;

    public static class Builder {
        private final UnionAdSlot slot = new UnionAdSlot();

        /** The stand-in serves every slot alike. */
        public Builder setSlotId(long slotId) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        /** The stand-in's views size themselves. */
        public Builder setExpressViewSize(int width, int height) {
            return this;
        }

        /** The stand-in has one template. */
        public Builder setTemplate(int template) {
            return this;
        }

        public UnionAdSlot build() {
            return slot;
        }
    }
}
