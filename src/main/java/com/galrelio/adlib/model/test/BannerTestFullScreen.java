/*
 * Carries the impression counters, interaction limits, probability, full-screen flag and update
 * interval of one banner test as nullable boxed values, with plain accessors that do no checking.
 * Equality, hashing and the text form are all built from one shared set of fields, compared and
 * hashed null-safely. As a result, equal instances always share a hash code while their fields
 * stay unchanged.
 */
package com.galrelio.adlib.model.test;

public class BannerTestFullScreen {
    /**
     * Every field is a boxed type left null until its setter runs; equals and hashCode treat null
     * as a value of its own.
     */
    private Long lastImpression;
    private Long currentImpression;
    private Integer rule;
    private Integer maxInteractions;
    private Integer currentInteraction;
    /**
     * Probability is reached only through its accessors; equals, hashCode and toString all leave
     * it out, so two objects that differ only here compare equal.
     */
    private Integer probability;
    private Boolean isFullScreen;
    private Long secondsToUpdate;

    public Integer getProbability() {
        return probability;
    }

    public void setProbability(Integer probability) {
        this.probability = probability;
    }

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

    public Integer getMaxInteractions() {
        return maxInteractions;
    }

    public void setMaxInteractions(Integer maxInteractions) {
        this.maxInteractions = maxInteractions;
    }

    public Integer getCurrentInteraction() {
        return currentInteraction;
    }

    public void setCurrentInteraction(Integer currentInteraction) {
        this.currentInteraction = currentInteraction;
    }

    public Boolean getIsFullScreen() {
        return isFullScreen;
    }

    public void setIsFullScreen(Boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public Long getSecondsToUpdate() {
        return secondsToUpdate;
    }

    public void setSecondsToUpdate(Long secondsToUpdate) {
        this.secondsToUpdate = secondsToUpdate;
    }

    @Override public boolean equals(Object o) {
        // The flag starts true and is cleared by the first failed check; later checks run only
        // while it stays true, so comparison stops at the first mismatch.
        boolean equal = true;
        // The identity test leaves the flag as it already was, so a same-object call still walks
        // every field before returning true.
        if (this == o) {
            equal = true;
        }

        // A null argument fails instanceof, so equals(null) returns false and the cast below is
        // never reached.
        if (!(o instanceof BannerTestFullScreen)) {
            equal = false;
        }

        if (equal) {
            BannerTestFullScreen that = (BannerTestFullScreen) o;

            // Each field matches when both sides are null or both hold values that are equal by
            // value, so Long 5 matches another Long 5 even when they are distinct objects.
            if (currentImpression != null ? !currentImpression.equals(that.currentImpression)
                : that.currentImpression != null) {
                equal = false;
            }
            if (equal) {
                if (currentInteraction != null ? !currentInteraction.equals(that.currentInteraction)
                    : that.currentInteraction != null) {
                    equal = false;
                }
            }
            if (equal) {
                if (isFullScreen != null ? !isFullScreen.equals(that.isFullScreen) : that.isFullScreen != null) {
                    equal = false;
                }
            }
            if (equal) {
                if (lastImpression != null ? !lastImpression.equals(that.lastImpression)
                    : that.lastImpression != null) {
                    equal = false;
                }
            }
            if (equal) {
                if (maxInteractions != null ? !maxInteractions.equals(that.maxInteractions)
                    : that.maxInteractions != null) {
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
        // Folds the seven fields in declaration order as result = 31 * result + h, with a null
        // field counting as 0; lastImpression 2 with all others null gives 2, then 62, 1922,
        // 59582, 1847042, 57258302 and finally 1775007362.
        int result = lastImpression != null ? lastImpression.hashCode() : 0;
        // Int arithmetic wraps around on overflow without error, so large field hashes still
        // produce some int value.
        result = 31 * result + (currentImpression != null ? currentImpression.hashCode() : 0);
        result = 31 * result + (rule != null ? rule.hashCode() : 0);
        result = 31 * result + (maxInteractions != null ? maxInteractions.hashCode() : 0);
        result = 31 * result + (currentInteraction != null ? currentInteraction.hashCode() : 0);
        result = 31 * result + (isFullScreen != null ? isFullScreen.hashCode() : 0);
        result = 31 * result + (secondsToUpdate != null ? secondsToUpdate.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        // Prints the same seven fields that equals and hashCode use, and string concatenation
        // shows a null field as the word null.
        return "BannerTestFullScreen{" + "lastImpression=" + lastImpression + ", currentImpression="
            + currentImpression + ", rule=" + rule + ", maxInteractions=" + maxInteractions + ", currentInteraction="
            + currentInteraction + ", isFullScreen=" + isFullScreen + ", secondsToUpdate=" + secondsToUpdate + '}';
    }
}
