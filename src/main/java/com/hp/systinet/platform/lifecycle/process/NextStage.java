/*
 * Pairs a stage category with the kind of transition that gates the move to it. Equality and
 * hashing use the category's text and the transition, so instances can be kept in hash sets and
 * maps.
 */
package com.hp.systinet.platform.lifecycle.process;

import com.hp.systinet.repository.sdm.propertytypes.Category;

/**
 * A stage that may follow another, with the transition that leads to it.
 */
public class NextStage {

    /**
     * From the least to the most restrictive.
     */
    public enum StageTransition {
        ANYTIME, APPROVAL, APPROVAL_AND_COMPLIANCE
    }

    private Category category;

    private StageTransition transition;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public StageTransition getTransition() {
        return transition;
    }

    public void setTransition(StageTransition transition) {
        this.transition = transition;
    }

    /**
     * Categories are compared by their String.valueOf text, not by Category equality, so two null
     * categories match each other.
     */
    public boolean equals(Object other) {
        return other instanceof NextStage && String.valueOf(category).equals(String.valueOf(((NextStage) other).category))
                && transition == ((NextStage) other).transition;
    }

    /**
     * The hash uses only the category text, so it stays consistent with equals; next stages that
     * differ only in transition share a hash.
     */
    public int hashCode() {
        return String.valueOf(category).hashCode();
    }
}
