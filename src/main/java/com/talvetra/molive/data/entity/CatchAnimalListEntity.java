/*
 * Holds one caught animal, keyed by a user id and an animal id, with its own name and icon fields.
 * Nothing here ties these to an AnimalListEntity, so the two can differ.
 */
package com.talvetra.molive.data.entity;

/**
 * An animal a user has caught (catch_animal_list).
 */
public class CatchAnimalListEntity extends BaseEntity {

    private String userId;
    private String animalId;
    private String name;
    private String icon;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAnimalId() {
        return animalId;
    }

    public void setAnimalId(String animalId) {
        this.animalId = animalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
