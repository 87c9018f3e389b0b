/* A scene card as the card panels show it. */
package kd.hdtc.hrbm.business.domain.extcase.bean;

/**
 * A plain holder of strings with no checks; the id is kept as text.
 */
public class SceneCardConfigBean {
    private String id;
    private String number;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Gives id:name; for example, a card with id 101 and name Onboarding prints
        // 101:Onboarding. A null field prints as null.
        return id + ":" + name;
    }
}
