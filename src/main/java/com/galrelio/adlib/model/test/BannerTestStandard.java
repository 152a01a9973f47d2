/*
 * Carries the last and current impression, rule and update interval of a standard banner test as
 * nullable boxed fields with unchecked accessors, and defines equality, hashing and a text form
 * over all four of them.
 */
package com.galrelio.adlib.model.test;

public class BannerTestStandard {

    private Long lastImpression;
    private Long currentImpression;
    private Integer rule;
    private Long secondsToUpdate;

    public Long getLastImpression() {
        return lastImpression;
    }

    public void setLastImpression(Long lastImpression) {
        this.lastImpression = lastImpression;
    }

    public Long getCurrentImpression() {
        return currentImpression;
    }

    public void setCurrentImpression(Long currentImpression) {
        this.currentImpression = currentImpression;
    }

    public Integer getRule() {
        return rule;
    }

    public void setRule(Integer rule) {
        this.rule = rule;
    }

    public Long getSecondsToUpdate() {
        return secondsToUpdate;
    }

    public void setSecondsToUpdate(Long secondsToUpdate) {
        this.secondsToUpdate = secondsToUpdate;
    }

    @Override public boolean equals(Object o) {
        // Starts true and is cleared by the first mismatch, and later comparisons run only while
        // it is still true; a null or differently typed argument fails instanceof and returns
        // false before any cast.
        boolean equal = true;
        if (this == o) {
            equal = true;
        }

        if (!(o instanceof BannerTestStandard)) {
            equal = false;
        }

        if (equal) {

            BannerTestStandard that = (BannerTestStandard) o;

            // Fields match when both are null, or when both are non-null and equal by value.
            if (currentImpression != null ? !currentImpression.equals(that.currentImpression)
                : that.currentImpression != null) {
                equal = false;
            }
            if (equal) {

                if (lastImpression != null ? !lastImpression.equals(that.lastImpression)
                    : that.lastImpression != null) {
                    equal = false;
                }
            }
            if (equal) {

                if (rule != null ? !rule.equals(that.rule) : that.rule != null) {
                    equal = false;
                }
            }
            if (equal) {

                if (secondsToUpdate != null ? !secondsToUpdate.equals(that.secondsToUpdate)
                    : that.secondsToUpdate != null) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override public int hashCode() {
        // Combines the four fields in declaration order with multiplier 31, counting nulls as 0;
        // lastImpression 1 with the rest null gives 1, then 31, 961 and 29791.
        int result = lastImpression != null ? lastImpression.hashCode() : 0;
        result = 31 * result + (currentImpression != null ? currentImpression.hashCode() : 0);
        result = 31 * result + (rule != null ? rule.hashCode() : 0);
        result = 31 * result + (secondsToUpdate != null ? secondsToUpdate.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "BannerTestStandard{" + "lastImpression=" + lastImpression + ", currentImpression=" + currentImpression
            + ", rule=" + rule + ", secondsToUpdate=" + secondsToUpdate + '}';
    }
}
