/* Stand-in for the host platform's designer validation rule: id, rule type, description, level. */
package kd.bos.metadata.entity.validation;

import kd.bos.dataentity.entity.LocaleString;

public abstract class Validation {
    private String id;
    private String ruleType;
    private LocaleString description;
    private String levelId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
