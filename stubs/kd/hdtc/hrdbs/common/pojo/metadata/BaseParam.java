/* Replacement for a sibling product's POJO: the entity whose metadata is generated. */
package kd.hdtc.hrdbs.common.pojo.metadata;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;

public class BaseParam {
    private String metadataNumber;
    private String metadataName;
    private String parentId;
    private String modelType;
    private String bizUnitId;
    private String appId;
    private MetadataGenTypeEnum type;

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public void setMetadataNumber(String metadataNumber) {
        this.metadataNumber = metadataNumber;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getBizUnitId() {
        return bizUnitId;
    }

    public void setBizUnitId(String bizUnitId) {
        this.bizUnitId = bizUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public MetadataGenTypeEnum getType() {
        return type;
    }

    public void setType(MetadataGenTypeEnum type) {
        this.type = type;
    }
}
