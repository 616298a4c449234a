package com.hp.systinet.platform.lifecycle;

import com.hp.systinet.platform.lifecycle.process.GovernanceState;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.ArtifactType;

import java.util.ArrayList;
import java.util.List;

/**
 * A governance process: its ordered stages and the stage artifacts enter it in.
 */
public class GovernanceProcess {

    private Long id;

    private Uuid baseUuid;

    private String name;

    private ArtifactType primaryArtifactType;

    /**
     * Category of the initial stage; null until the process names one.
     */
    private Category initialStage;

    /**
     * The list order is the stage order; getState returns the first stage whose category matches.
     */
    private List<GovernanceState> states = new ArrayList<GovernanceState>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Uuid getBaseUuid() {
        return baseUuid;
    }

    public void setBaseUuid(Uuid baseUuid) {
        this.baseUuid = baseUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArtifactType getPrimaryArtifactType() {
        return primaryArtifactType;
    }

    public void setPrimaryArtifactType(ArtifactType primaryArtifactType) {
        this.primaryArtifactType = primaryArtifactType;
    }

    public Category getInitialStage() {
        return initialStage;
    }

    public void setInitialStage(Category initialStage) {
        this.initialStage = initialStage;
    }

    public List<GovernanceState> getStates() {
        return states;
    }

    public void setStates(List<GovernanceState> states) {
        this.states = states;
    }

    /**
     * @return the stage the process names as its initial one, or null
     */
    public GovernanceState getInitialState() {
        // With no initial stage named, no stage matches null and the result is null.
        return getState(initialStage);
    }

    /**
     * @return the stage of the category, or null when the process has none
     */
    public GovernanceState getState(Category category) {
        // Every stage must have a category, or this throws NullPointerException; a repeated
        // category hides the later stages that have it.
        for (GovernanceState state : states) {
            if (state.getState().equals(category)) {
                return state;
            }
        }
        return null;
    }
}
