/* Imports the data of preset data packages. */
package kd.hdtc.hrbm.business.domain.dataupgrade.dataimport.handler;

public class DataUpgradeImportHelper {
}
