/*
 * Adjusts the show parameter of one tab of the recommended-configuration page; a function's
 * parameter rule names the implementing class.
 */
package kd.hdtc.hrbm.formplugin.web.handler.common;

import kd.bos.form.FormShowParameter;

public interface ISceneCardShowParameterHandler {
    void dealParameter(FormShowParameter parameter);
}
