/* Data-fix scenes: a scene, the data list it repairs and the list of its repair tasks. */
package kd.hdtc.hrbm.business.domain.datafix;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;

public interface IDFSceneDomainService {

    /** The scene, or null. */
    DynamicObject getInfoById(Long sceneId);

    /** The list of the scene's entity with the data-fix list plug-in, or null without scene or entity. */
    ListShowParameter getListShowParameterBySceneId(long sceneId);

    /** The repair-task list. */
    ListShowParameter getTaskListShowParameter();

    /** The repair tasks of a scene, or all tasks for scene 0, on a page fixed per root page and scene. */
    ListShowParameter getTaskListShowParameterByScene(String rootPageId, long sceneId, String sceneName);
}
