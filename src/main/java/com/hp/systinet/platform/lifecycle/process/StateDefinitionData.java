package com.hp.systinet.platform.lifecycle.process;

/**
 * Base of the data a stage definition holds.
 */
public abstract class StateDefinitionData {

    /**
     * Database id; subclasses add the data of their own kind of stage.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
