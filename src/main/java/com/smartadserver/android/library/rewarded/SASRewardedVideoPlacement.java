package com.smartadserver.android.library.rewarded;

import java.io.Serializable;
import java.util.Objects;

/**
 * The placement (site id, page id, format id and target) of a rewarded video ad. Placements with
 * the same values are equal, so one can be used as a map key, and it travels as an intent extra.
 */
public class SASRewardedVideoPlacement implements Serializable {

    private final int siteId;
    private final String pageId;
    private final int formatId;
    private final String target;

    public SASRewardedVideoPlacement(int siteId, String pageId, int formatId, String target) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.target = target;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getPageId() {
        return pageId;
    }

    public int getFormatId() {
        return formatId;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SASRewardedVideoPlacement)) {
            return false;
        }
        SASRewardedVideoPlacement other = (SASRewardedVideoPlacement) o;
        return siteId == other.siteId && formatId == other.formatId
                && Objects.equals(pageId, other.pageId) && Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(siteId, pageId, formatId, target);
    }
}
