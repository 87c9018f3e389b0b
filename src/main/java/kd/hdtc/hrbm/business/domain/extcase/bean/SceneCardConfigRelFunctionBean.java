/* A function (page) that a scene card recommends, with how to open it. */
package kd.hdtc.hrbm.business.domain.extcase.bean;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * A mutable holder with no checks. Names and recommendation text are LocaleString so they keep
 * every language, while pageNumber and paramRule are plain text.
 */
public class SceneCardConfigRelFunctionBean {
    private String pageNumber;
    private String paramRule;
    private LocaleString recommendDesc;
    private LocaleString functionName;
    /**
     * The setter stores the list it is given without copying it, so later changes by the caller
     * show through the getter.
     */
    private List<DynamicObject> relModelCardList;
    /**
     * A boxed Long, so it stays null until it is set.
     */
    private Long relCardId;

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getParamRule() {
        return paramRule;
    }

    public void setParamRule(String paramRule) {
        this.paramRule = paramRule;
    }

    public LocaleString getRecommendDesc() {
        return recommendDesc;
    }

    public void setRecommendDesc(LocaleString recommendDesc) {
        this.recommendDesc = recommendDesc;
    }

    public LocaleString getFunctionName() {
        return functionName;
    }

    public void setFunctionName(LocaleString functionName) {
        this.functionName = functionName;
    }

    public List<DynamicObject> getRelModelCardList() {
        return relModelCardList;
    }

    public void setRelModelCardList(List<DynamicObject> relModelCardList) {
        this.relModelCardList = relModelCardList;
    }

    public Long getRelCardId() {
        return relCardId;
    }

    public void setRelCardId(Long relCardId) {
        this.relCardId = relCardId;
    }
}
