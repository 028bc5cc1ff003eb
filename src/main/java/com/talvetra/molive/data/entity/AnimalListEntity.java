/*
 * Plain holder of an animal's id, name and icon as strings. The setters store values unchecked,
 * and unset fields read back as null.
 */
package com.talvetra.molive.data.entity;

/**
 * An animal of the live room's animal list (animal_list).
 */
public class AnimalListEntity extends BaseEntity {

    private String animalId;
    private String name;
    private String icon;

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
